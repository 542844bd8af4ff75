package org.torvaria.pxftp;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * The reply lines of the server, by code, from PXFtpStatus.properties; "{0}" and on are filled from
 * the arguments.
 */
public class PXFtpStatus
{
  private static final String REPLY_END = "\r\n";

  private Properties _texts = new Properties();

  public PXFtpStatus() throws IOException {
    InputStream anInputStream = PXFtpStatus.class.getResourceAsStream("PXFtpStatus.properties");
    try {
      _texts.load(anInputStream);
    } finally {
      anInputStream.close();
    }
  }

  /**
   * The complete reply line "<code> <text>", with its line end.
   */
  public String getResponse(int code, PXFtpRequest request, Object[] arguments) {
    String aText = _texts.getProperty(Integer.toString(code), "");
    aText = MessageFormat.format(aText, (arguments == null) ? new Object[0] : arguments);
    return code + " " + aText + REPLY_END;
  }
}
