/*
 * Lets the server's owner refuse connections and map login names to users.
 */
package org.torvaria.pxftp;

import java.net.Socket;

public interface PXFtpConnectionDelegate {
  public boolean acceptConnection(Socket controlSocket);
  
  public PXFtpUser getUser(String userName, Socket controlSocket);
}
