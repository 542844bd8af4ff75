/*
 * Serves one FTP control connection on its own thread: run() asks the delegate whether to accept
 * the socket, sends a 220 greeting, then reads the control stream line by line and passes each
 * non-empty line to service(). service() calls the handler method named do plus the request's
 * command. The command handler is built with this object, whose public getters expose the lazily
 * made status, data connection, session id and stored user. validateUsername stores the user the
 * delegate returns and validatePassword checks against that stored user, so the username step must
 * come first. However the loop ends, run() asks the manager to close its session, which calls
 * stop() unless the manager was disposed.
 */
package org.torvaria.pxftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXObjectUtility;
import org.torvaria.pxfoundation.PXStreamUtility;
import org.torvaria.pxfoundation.PXUUIDHexGenerator;

public class PXFtpConnection implements Runnable {
  private static final Log LOG = LogFactory.getLog(PXFtpConnection.class);
  
  /**
   * stop() closes this socket and then sets it to null.
   */
  private Socket _controlSocket;
  private PXFtpDataConnection _dataConnection;
  private PXFtpStatus _status;
  private PXFtpConnectionDelegate _delegate;
  private PXFtpUser _user;
  /**
   * Made on first use by getSessionId(); the manager finds connections by this value.
   */
  private String _sessionId;
  /**
   * Set by stop(), possibly from another thread; run() checks it only after a command, so while
   * run() waits in readLine it is the socket close in stop() that ends the wait.
   */
  private boolean _shouldStop;
  
  public PXFtpConnection(Socket controlSocket) {
    super();
    
    _controlSocket = controlSocket;
  }
  
  /**
   * Lazily generated, so the id stays the same for the life of the connection, including the call
   * in run()'s finally block that removes it from the manager.
   */
  public String getSessionId() {
    if (_sessionId == null)
        _sessionId = PXUUIDHexGenerator.getDefaultGenerator().generate();
    return _sessionId;
  }
  
  public Socket getControlSocket() {
    return _controlSocket;
  }
  
  public PXFtpStatus getStatus() throws IOException {
    if (_status == null)
        _status = new PXFtpStatus();
    return _status;
  }
  
  public PXFtpDataConnection getDataConnection() {
    if (_dataConnection == null)
        _dataConnection = new PXFtpDataConnection();
    return _dataConnection;
  }
  
  public PXFtpConnectionDelegate getDelegate() {
    return _delegate;
  }
  
  public void setDelegate(PXFtpConnectionDelegate delegate) {
    _delegate = delegate;
  }
  
  /**
   * The delegate's answer replaces any earlier user, even when it is null, so an unknown name
   * clears a user found before; a null name leaves the stored user unchanged and returns false.
   */
  public boolean validateUsername(String userName) {
    boolean result = false;
    
    if (userName != null) {
        // ask a delegate to convert the username to a PXFtpUser
        PXFtpConnectionDelegate aDelegate = getDelegate();
        if ((_user = aDelegate.getUser(userName,
                _controlSocket)) != null) {
            result = true;
        }
    }
    
    return result;
  }
  
  /**
   * Returns false until validateUsername has stored a user; the real check is that user's
   * authenticate method.
   */
  public boolean validatePassword(String password) {
    boolean result = false;
    
    if (password != null && _user != null) {
        result = _user.authenticate(password);
    }
    
    return result;
  }
  
  public PXFtpUser getUser() {
    return _user;
  }
  
  /**
   * Needs both a stored user and that user's own logged-in state, so a name that was found but
   * never authenticated counts as logged out.
   */
  public boolean isLoggedIn() {
    boolean result = false;
    
    if (_user != null && _user.isLoggedIn()) {
        result = true;
    }
    
    return result;
  }
  
  public void run() {
    InetAddress aClientAddress = _controlSocket.getInetAddress();
    String aMessage = new StringBuffer()
        .append("Handling new request from ")
        .append(aClientAddress.getHostAddress())
        .toString();
    LOG.info(aMessage);
    
    BufferedReader aControlReader = null;
    PXFtpWriter aControlWriter = null;
    
    try {
        PXFtpStatus stat = getStatus();
        PXFtpCommandHandler aCommandHandler = new PXFtpCommandHandler(this);
        PXFtpConnectionDelegate aDelegate = getDelegate();
        
        aControlReader = new BufferedReader(
            new InputStreamReader(_controlSocket.getInputStream())
        );
        aControlWriter = new PXFtpWriter(_controlSocket);
        
        // A refused connection gets one 530 reply and never enters the loop; the finally block
        // still closes the streams and the session.
        if (aDelegate.acceptConnection(_controlSocket)) {
            aControlWriter.write(getStatus().getResponse(220, null, null));
        
            for (;;) {
                String aCommandLine = aControlReader.readLine();
                
                // A null line means the client closed its side of the control stream.
                if (aCommandLine == null) {
                    break;
                }
                
                // Blank lines get no reply at all.
                if (!aCommandLine.equals("")) {
                    PXFtpRequest req = new PXFtpRequest(aCommandLine);
                    service(req, aControlWriter, aCommandHandler, stat);
                }
                
                // Checked after each command, so a stop() that happened during it ends the loop
                // before the next read.
                if (_shouldStop) {
                    break;
                }
            }
        } else {
            //connection rejected
            aControlWriter.write(stat.getResponse(530, null, null));
        }
        
    } catch (Exception anException) {
        // Any exception, including an IOException passed up from service(), ends the session here.
        LOG.info(anException);
        
    } finally {
        PXStreamUtility.close(aControlReader);
        PXStreamUtility.close(aControlWriter);
        
        PXFtpConnectionManager theManager = PXFtpConnectionManager.getInstance();
        theManager.closeConnection(getSessionId());
    }
  }
  
  /**
   * Maps the outcome to a reply: for a command USER it calls doUSER(request, controlWriter); a
   * command XYZ with no doXYZ gets 502; a handler that throws gets 500, and the loop goes on
   * unless the cause was an IOException.
   */
  private static void service(PXFtpRequest request,
                              PXFtpWriter controlWriter,
                              PXFtpCommandHandler commandHandler,
                              PXFtpStatus status) throws IOException
  {
    try {
        // dispatch to the handler's "do<COMMAND>" method
        String aMethodName = new StringBuffer()
            .append("do")
            .append(request.getCommand())
            .toString();
        
        PXObjectUtility.invokeTargetMethod(
            aMethodName,
            new Object[]{request, controlWriter},
            commandHandler
        );
        
    } catch (NoSuchMethodException ex) {
        controlWriter.write(status.getResponse(502, request, null));
    } catch (InvocationTargetException anException) {
        // The 500 reply is written before the rethrow, so the client still sees a reply when an
        // I/O failure then ends the session.
        controlWriter.write(status.getResponse(500, request, null));
        
        Throwable aTargetException = anException.getTargetException();
        if (aTargetException instanceof IOException) {
          throw (IOException) aTargetException;
        } else {
          LOG.warn((String) null, anException);
        }
    } catch (Exception anException) {
        controlWriter.write(status.getResponse(500, request, null));
        
        if (anException instanceof IOException) {
          throw (IOException) anException;
        } else {
          LOG.warn((String) null, anException);
        }
    }
  }
  
  /**
   * Disposes and drops the data connection and closes the control socket; a second call finds both
   * fields null and does nothing more.
   */
  public void stop() {
    // this flag ends the command loop in run()
    _shouldStop = true;
    
    if (_dataConnection != null) {
        _dataConnection.dispose();
        _dataConnection = null;
    }
    
    if (_controlSocket != null) {
    try {
        _controlSocket.close();
    } catch (Exception anException) {
        LOG.warn((String) null, anException);
    }
    _controlSocket = null;
    }
  }
}
