/*
 * Describes an FTP account: its name, password check, login state and directory.
 */
package org.torvaria.pxftp;

public interface PXFtpUser {
  public String getUserName();
  
  public boolean authenticate(String password);
  
  public boolean isLoggedIn();
  
  public PXVirtualDirectory getDirectory();
}
