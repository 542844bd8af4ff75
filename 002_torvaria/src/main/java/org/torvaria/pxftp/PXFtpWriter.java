/*
 * Writes text to a socket's output stream with the platform default charset and flushes after
 * every write, so each FTP reply is sent at once without the caller flushing.
 */
package org.torvaria.pxftp;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXFtpWriter extends Writer {
  private static final Log LOG = LogFactory.getLog(PXFtpWriter.class);
  
  private OutputStreamWriter mOriginalWriter;
  
  public PXFtpWriter(Socket soc) throws IOException {
    // One writer per socket; two writers on the same socket would interleave their bytes.
    mOriginalWriter = new OutputStreamWriter(soc.getOutputStream());
  }
  
  public void write(char[] cbuf) throws IOException {
    mOriginalWriter.write(cbuf);
    mOriginalWriter.flush();
  }
  public void write(char[] cbuf, int off, int len) throws IOException {
    mOriginalWriter.write(cbuf, off, len);
    mOriginalWriter.flush();
  }
  public void write(int c) throws IOException {
    mOriginalWriter.write(c);
    mOriginalWriter.flush();
  }
  
  public void write(String text) throws IOException {
    mOriginalWriter.write(text);
    mOriginalWriter.flush();
  }

  public void write(String text, int off, int len) throws IOException {
    mOriginalWriter.write(text, off, len);
    mOriginalWriter.flush();
  }
  /**
   * Closing the socket's output stream also closes the socket, so run()'s finally block ends the
   * connection here.
   */
  public void close() throws IOException {
    mOriginalWriter.close();
  }
  public void flush() throws IOException {
    mOriginalWriter.flush();
  }
}
