/*
 * Keeps one process-wide list of live FTP connections, filled by the server as it accepts sockets
 * and emptied as each connection's run() ends. Every access to the list locks the list itself, and
 * once dispose() has set its flag, creating, looking up and closing all do nothing.
 */
package org.torvaria.pxftp;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXFtpConnectionManager {
  private static final Log LOG = LogFactory.getLog(PXFtpConnectionManager.class);
  
  private static PXFtpConnectionManager _instance;
  
  private List _connections
    = new ArrayList();
  
  private boolean _isDisposed;
  
  /**
   * Locks the class, the same lock dispose() takes to clear the instance, so a call after
   * dispose() gets a new manager.
   */
  public static synchronized PXFtpConnectionManager getInstance() {
    if (_instance == null)
        _instance = new PXFtpConnectionManager();
    return _instance;
  }
  
  public PXFtpConnection createConnection(Socket controlSocket) {
    PXFtpConnection createConnection = null;
    
    // Returns null for a disposed manager or a null socket; the server then closes the socket.
    if (!_isDisposed && controlSocket != null) {
        createConnection = new PXFtpConnection(controlSocket);
        
        synchronized (_connections) {
            _connections.add(createConnection);
        }
    }
    
    return createConnection;
  }
  
  /**
   * Linear search by session id that skips null entries and returns the first match.
   */
  private PXFtpConnection getConnection(String sessionId) {
    PXFtpConnection getConnection = null;
    
    if (!_isDisposed && sessionId != null) {
        synchronized (_connections) {
            for (Iterator aConnIterator = _connections.iterator(); aConnIterator.hasNext();) {
                PXFtpConnection aConnection = (PXFtpConnection) aConnIterator.next();
                if (aConnection != null) {
                    if (sessionId.equals(aConnection.getSessionId())) {
                        getConnection = aConnection;
                        break;
                    }
                }
            }
        }
    }
    
    return getConnection;
  }
  
  public void closeConnection(String sessionId) {
    if (!_isDisposed && sessionId != null) {
        PXFtpConnection aConnection = null;
        
        // Lookup and removal share one lock, so two closes of the same id cannot both find it;
        // getConnection locks the same list again, which Java's reentrant monitors allow, and
        // stop() runs after the lock is released.
        synchronized (_connections) {
            aConnection = getConnection(sessionId);
            if (aConnection != null) {
                _connections.remove(aConnection);
            }
        }
        
        if (aConnection != null) {
            aConnection.stop();
        }
    }
  }
  
  /**
   * Stops each connection but leaves it in the list; dispose() drops the whole list afterwards.
   */
  private void closeAllConnections() {
    synchronized (_connections) {
        for (Iterator aConnIterator = _connections.iterator(); aConnIterator.hasNext();) {
            PXFtpConnection aConnection = (PXFtpConnection) aConnIterator.next();
            if (aConnection != null) {
                aConnection.stop();
            }
        }
    }
  }
  
  /**
   * The flag is set first, so connections stopped here find closeConnection already disabled when
   * their run() ends. A server started again later gets a new manager.
   */
  public void dispose() {
    _isDisposed = true;
    synchronized (PXFtpConnectionManager.class) {
      if (_instance == this)
        _instance = null;
    }
    
    closeAllConnections();
    
    _connections = null;
  }
}
