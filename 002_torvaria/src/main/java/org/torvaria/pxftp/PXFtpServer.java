/*
 * Runs an FTP listener on a background thread: startServer() starts the thread once, run() opens
 * the server socket and accepts clients in a loop, and each accepted socket gets a
 * PXFtpConnection, registered with the connection manager, that runs on a thread of its own with
 * this server's delegate. stopServer() clears the thread field, closes the server socket so a
 * blocked accept fails, and disposes the manager, which stops every open connection.
 */
package org.torvaria.pxftp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXObjectUtility;

public class PXFtpServer implements Runnable {
  private static final Log LOG = LogFactory.getLog(PXFtpServer.class);
  
  private static final String DEFAULT_SERVER_NAME = "PXFTP";
  private static final int DEFAULT_PORT = 21;
  private static final int LISTENING_QUEUE_DEPTH = 10;
  
  private String _serverName = DEFAULT_SERVER_NAME;
  private int _port = DEFAULT_PORT;
  
  private Thread _serverThread;
  private ServerSocket _serverSocket;
  
  private PXFtpConnectionDelegate _connectionDelegate;
  
  /**
   * A null name or a port of zero or less keeps the defaults, PXFTP and 21.
   */
  public PXFtpServer(String serverName,
                     PXFtpConnectionDelegate connectionDelegate,
                     int port) {
    if (serverName != null) {
        _serverName = serverName;
    }
    
    if (port > 0) {
        _port = port;
    }
    
    _connectionDelegate = connectionDelegate;
  }
  
  /**
   * Starts one listener however often it is called; the socket is opened later on that thread, so
   * a bind failure is logged in run() rather than thrown here.
   */
  public synchronized void startServer() throws IOException {
    if (_serverThread == null) {
        String aThreadName = PXObjectUtility.getUnqualifiedClassName(this);
        _serverThread = new Thread(this, aThreadName);
        _serverThread.start();
        LOG.info(new StringBuffer()
            .append("started ftp server '")
            .append(_serverName)
            .append("'")
            .toString());
    }
  }
  
  /**
   * The thread field is cleared before the socket is closed, so when the closed socket makes
   * accept() fail, the loop sees isStopped() and exits.
   */
  public synchronized void stopServer() {
    if (_serverThread != null) {
        _serverThread.interrupt();
        _serverThread = null;
    }
    
    if (_serverSocket != null) {
       try {
           _serverSocket.close();
        } catch (IOException ignore) {
       } finally {
           _serverSocket = null;
       }
    }
    
    PXFtpConnectionManager.getInstance().dispose();
  }
  
  public boolean isStopped() {
    return (_serverThread == null);
  }
  
  public PXFtpConnectionDelegate getConnectionDelegate() {
    return _connectionDelegate;
  }
  
    public int getPort() {
        return _port;
    }
  
    public void run() {
        try {
            // Up to 10 clients can wait to be accepted before new attempts are refused.
            _serverSocket = new ServerSocket(_port, LISTENING_QUEUE_DEPTH);
    
            while (true) {
                try {
                    // accept() blocks; a failure on one client is logged and the loop goes on.
                    Socket aControlSocket = _serverSocket.accept();
                    service(aControlSocket);
    
                } catch (Exception anException) {
                    LOG.info(anException.getMessage());
                    
                } finally {
                    // A stop takes effect only once a blocked accept returns or fails.
                    if (isStopped()) {
                        break;
                    }
                }	
            }

        } catch (Exception anException) {
            // Reached when the socket cannot be opened, such as a port already in use; the thread
            // then ends with nothing listening.
            LOG.warn((String) null, anException);
        }
    }
  
  private void service(Socket controlSocket) throws IOException {
    PXFtpConnectionManager theConnectionManager
        = PXFtpConnectionManager.getInstance();
    PXFtpConnection aConnection
        = theConnectionManager.createConnection(controlSocket);
    // A disposed manager makes no connection, and the socket is closed at once.
    if (aConnection == null) {
      controlSocket.close();
      return;
    }
    
    PXFtpConnectionDelegate aConnectionDelegate = getConnectionDelegate();
    // The delegate is set before the thread starts, since run() uses it at once.
    aConnection.setDelegate(aConnectionDelegate);
    
    Thread aConnectionThread = new Thread(aConnection);
    aConnectionThread.start();
  }
}
