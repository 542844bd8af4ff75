package org.torvaria.pxftp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The data channel of a session: passive (the client connects to a port the server opened, PASV)
 * or active (the server connects to the client's address, PORT), opened for each transfer.
 */
public class PXFtpDataConnection
{
  private static final Log LOG = LogFactory.getLog(PXFtpDataConnection.class);

  private static final int CONNECT_TIMEOUT_MILLIS = 30000;

  private ServerSocket _passiveSocket;
  private InetSocketAddress _activeAddress;
  private Socket _socket;

  /**
   * Opens a passive port on the address and returns it.
   */
  public synchronized int openPassive(InetAddress address) throws IOException {
    dispose();
    _passiveSocket = new ServerSocket(0, 1, address);
    _passiveSocket.setSoTimeout(CONNECT_TIMEOUT_MILLIS);
    return _passiveSocket.getLocalPort();
  }

  public synchronized void setActiveAddress(InetSocketAddress address) {
    dispose();
    _activeAddress = address;
  }

  public synchronized boolean isReady() {
    return (_passiveSocket != null) || (_activeAddress != null);
  }

  /**
   * The socket of the next transfer.
   */
  public Socket open() throws IOException {
    ServerSocket aPassiveSocket;
    InetSocketAddress anActiveAddress;
    synchronized (this) {
      aPassiveSocket = _passiveSocket;
      anActiveAddress = _activeAddress;
    }
    Socket aSocket;
    if (aPassiveSocket != null) {
      aSocket = aPassiveSocket.accept();
    } else if (anActiveAddress != null) {
      aSocket = new Socket();
      aSocket.connect(anActiveAddress, CONNECT_TIMEOUT_MILLIS);
    } else {
      throw new IOException("no data connection");
    }
    synchronized (this) {
      _socket = aSocket;
    }
    return aSocket;
  }

  /**
   * Ends the transfer, or the session's channel; a passive port is not used again.
   */
  public synchronized void dispose() {
    closeQuietly(_socket);
    _socket = null;
    closeQuietly(_passiveSocket);
    _passiveSocket = null;
    _activeAddress = null;
  }

  private static void closeQuietly(Object socket) {
    try {
      if (socket instanceof Socket) {
        ((Socket)socket).close();
      } else if (socket instanceof ServerSocket) {
        ((ServerSocket)socket).close();
      }
    } catch (IOException anException) {
      LOG.debug(null, anException);
    }
  }
}
