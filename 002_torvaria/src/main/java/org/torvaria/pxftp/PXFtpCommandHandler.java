/*
 * Answers the control-connection commands of one session, each doXXX writing its reply through
 * reply(), which fills a text from the connection's status table. Commands that touch files first
 * pass isLoggedIn, which itself answers 530 when needed, then resolve paths through the logged-in
 * user's virtual directory. PORT or PASV prepares the connection's data channel; LIST, NLST, RETR
 * and STOR then go through transfer, which answers 150, copies, disposes the channel and answers
 * 226 or 426. RNFR and RNTO share _renameFrom, so RNTO works only right after a successful RNFR.
 */
package org.torvaria.pxftp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXDateUtility;
import org.torvaria.pxfoundation.PXStreamUtility;

/**
 * The commands of one session: method doXXX serves command XXX. Every command but USER, PASS,
 * QUIT, SYST, NOOP and TYPE needs a logged-in user. A failing data transfer is answered, and the
 * session goes on.
 */
public class PXFtpCommandHandler
{
  private static final Log LOG = LogFactory.getLog(PXFtpCommandHandler.class);

  /**
   * Line ending of each listing line sent over the data channel.
   */
  private static final String LINE_END = "\r\n";

  private PXFtpConnection _connection;
  /**
   * Raw argument of the last successful RNFR, or null; RNTO consumes it.
   */
  private String _renameFrom;

  public PXFtpCommandHandler(PXFtpConnection connection) {
    _connection = connection;
  }

  /**
   * The result of validateUsername is not looked at here; the reply is 331 in every case.
   */
  void doUSER(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    _connection.validateUsername(request.getArgument());
    reply(writer, 331, null);
  }

  void doPASS(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    reply(writer, _connection.validatePassword(request.getArgument()) ? 230 : 530, null);
  }

  void doQUIT(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    // The 221 is written before stop, so the client receives it before the session ends.
    reply(writer, 221, null);
    _connection.stop();
  }

  void doSYST(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    reply(writer, 215, null);
  }

  void doNOOP(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    reply(writer, 200, null);
  }

  /**
   * Every transfer is binary.
   */
  void doTYPE(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    reply(writer, 200, null);
  }

  void doPWD(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    if (isLoggedIn(writer)) {
      reply(writer, 257, getDirectory().getCurrentDirectory());
    }
  }

  void doCWD(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    if (isLoggedIn(writer)) {
      reply(writer, getDirectory().changeDirectory(request.getArgument()) ? 250 : 550, null);
    }
  }

  void doCDUP(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    if (isLoggedIn(writer)) {
      // Going up from the root resolves outside it, so getFile gives null and the reply is 550.
      reply(writer, getDirectory().changeDirectory("..") ? 250 : 550, null);
    }
  }

  /**
   * "h1,h2,h3,h4,p1,p2": the client's address for the next transfer.
   */
  void doPORT(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    if (isLoggedIn(writer)) {
      try {
        String[] someParts = request.getArgument().split(",");
        InetAddress anAddress = InetAddress.getByName(someParts[0] + "." + someParts[1] + "." + someParts[2] + "." + someParts[3]);
        int aPort = Integer.parseInt(someParts[4].trim()) * 256 + Integer.parseInt(someParts[5].trim());
        // Setting the active address disposes any passive port opened earlier.
        _connection.getDataConnection().setActiveAddress(new InetSocketAddress(anAddress, aPort));
        reply(writer, 200, null);
      } catch (Exception anException) {
        reply(writer, 501, null);
      }
    }
  }

  void doPASV(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    if (isLoggedIn(writer)) {
      InetAddress anAddress = _connection.getControlSocket().getLocalAddress();
      // Binds a free port on the address the client already reached, after disposing any earlier
      // channel.
      int aPort = _connection.getDataConnection().openPassive(anAddress);
      byte[] someBytes = anAddress.getAddress();
      // The & 0xff turns Java's signed bytes into 0..255; port 5001 is sent as 19,137, which PORT
      // arithmetic reverses.
      String anAddressText = (someBytes[0] & 0xff) + "," + (someBytes[1] & 0xff) + "," + (someBytes[2] & 0xff) + ","
        + (someBytes[3] & 0xff) + "," + (aPort / 256) + "," + (aPort % 256);
      reply(writer, 227, anAddressText);
    }
  }

  void doLIST(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    sendListing(request, writer, true);
  }

  void doNLST(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    sendListing(request, writer, false);
  }

  void doRETR(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    if (isLoggedIn(writer)) {
      File aFile = getDirectory().getFile(request.getArgument());
      // Null means the path leads outside the root; directories are refused too.
      if ((aFile == null) || !aFile.isFile()) {
        reply(writer, 550, null);
        return;
      }
      // Closed in the finally even when transfer answers 425 without sending anything.
      InputStream anInputStream = new FileInputStream(aFile);
      try {
        transfer(writer, anInputStream, null);
      } finally {
        anInputStream.close();
      }
    }
  }

  void doSTOR(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    if (isLoggedIn(writer)) {
      File aFile = getDirectory().getFile(request.getArgument());
      // 553 covers a path outside the root, a directory, or a user without write permission.
      if ((aFile == null) || aFile.isDirectory() || !getDirectory().hasWritePermission()) {
        reply(writer, 553, null);
        return;
      }
      OutputStream anOutputStream = new FileOutputStream(aFile);
      try {
        transfer(writer, null, anOutputStream);
      } finally {
        anOutputStream.close();
      }
    }
  }

  void doSIZE(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    if (isLoggedIn(writer)) {
      File aFile = getDirectory().getFile(request.getArgument());
      boolean isFile = (aFile != null) && aFile.isFile();
      // The size is the file's length in bytes.
      reply(writer, isFile ? 213 : 550, isFile ? Long.toString(aFile.length()) : null);
    }
  }

  void doDELE(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    if (isLoggedIn(writer)) {
      reply(writer, getDirectory().delete(request.getArgument()) ? 250 : 550, null);
    }
  }

  void doRMD(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    // Shares DELE's handling, since File.delete also removes a directory, but only an empty one.
    doDELE(request, writer);
  }

  void doMKD(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    if (isLoggedIn(writer)) {
      boolean isMade = getDirectory().makeDirectory(request.getArgument());
      // The 257 text is the new directory's path as the client sees it, e.g. "/trip/new".
      reply(writer, isMade ? 257 : 550, isMade ? getDirectory().getVirtualPath(getDirectory().getFile(request.getArgument())) : null);
    }
  }

  void doRNFR(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    if (isLoggedIn(writer)) {
      File aFile = getDirectory().getFile(request.getArgument());
      // Only the argument is kept, so RNTO resolves it again against whatever the current
      // directory is then.
      _renameFrom = ((aFile != null) && aFile.exists()) ? request.getArgument() : null;
      reply(writer, (_renameFrom != null) ? 350 : 550, null);
    }
  }

  void doRNTO(PXFtpRequest request, PXFtpWriter writer) throws IOException {
    if (isLoggedIn(writer)) {
      // RNTO without a successful RNFR before it answers 503.
      if (_renameFrom == null) {
        reply(writer, 503, null);
        return;
      }
      reply(writer, getDirectory().rename(_renameFrom, request.getArgument()) ? 250 : 553, null);
      // Cleared whether or not the rename succeeded, so each RNTO needs its own RNFR.
      _renameFrom = null;
    }
  }

  /**
   * The listing of the argument: "ls -l" lines, or with isLong false the names alone.
   */
  private void sendListing(PXFtpRequest request, PXFtpWriter writer, boolean isLong) throws IOException {
    if (isLoggedIn(writer)) {
      // Null, for a missing path or one outside the root, still sends an empty listing through
      // transfer.
      File[] someFiles = getDirectory().getFiles(request.getArgument());
      StringBuffer aListing = new StringBuffer();
      for (int i = 0; (someFiles != null) && (i < someFiles.length); i++) {
        if (isLong) {
          // Permissions, link count, owner and group are fixed texts; directories show size 0.
          aListing.append(someFiles[i].isDirectory() ? "drwxr-xr-x" : "-rw-r--r--")
            .append(" 1 owner group ").append(someFiles[i].isDirectory() ? 0 : someFiles[i].length())
            .append(' ').append(PXDateUtility.getUnixDate(new Date(someFiles[i].lastModified()))).append(' ');
        }
        aListing.append(someFiles[i].getName()).append(LINE_END);
      }
      transfer(writer, new ByteArrayInputStream(aListing.toString().getBytes("UTF-8")), null);
    }
  }

  /**
   * Sends the input, or receives into the output, over the data channel.
   */
  private void transfer(PXFtpWriter writer, InputStream input, OutputStream output) throws IOException {
    PXFtpDataConnection aDataConnection = _connection.getDataConnection();
    // With neither PORT nor PASV since the last transfer, the reply is 425 and nothing is sent.
    if (!aDataConnection.isReady()) {
      reply(writer, 425, null);
      return;
    }
    reply(writer, 150, null);
    // Stays 226 unless the copy throws; a failure is answered 426 and the session continues.
    int aCode = 226;
    try {
      Socket aSocket = aDataConnection.open();
      if (input != null) {
        OutputStream aSocketOutput = aSocket.getOutputStream();
        PXStreamUtility.copy(input, aSocketOutput);
        // Flushed before the finally disposes, and so closes, the socket.
        aSocketOutput.flush();
      } else {
        PXStreamUtility.copy(aSocket.getInputStream(), output);
      }
    } catch (IOException anException) {
      LOG.info("transfer failed: " + anException);
      aCode = 426;
    } finally {
      // Disposing also drops the passive port and the active address, so each transfer needs a
      // fresh PORT or PASV.
      aDataConnection.dispose();
    }
    reply(writer, aCode, null);
  }

  private boolean isLoggedIn(PXFtpWriter writer) throws IOException {
    if (!_connection.isLoggedIn()) {
      reply(writer, 530, null);
    }
    // Callers only branch on the result; the 530 reply has already been written.
    return _connection.isLoggedIn();
  }

  private PXVirtualDirectory getDirectory() {
    // Called only after isLoggedIn has passed.
    return _connection.getUser().getDirectory();
  }

  private void reply(PXFtpWriter writer, int code, String argument) throws IOException {
    // A single argument fills "{0}" of the reply text; no request is passed.
    writer.write(_connection.getStatus().getResponse(code, null, (argument == null) ? null : new Object[] {argument}));
  }
}
