package org.torvaria.pxftp;

/**
 * One command line of the control connection: the command, upper-cased, and its argument.
 */
public class PXFtpRequest
{
  private String _command;
  private String _argument;

  public PXFtpRequest(String line) {
    String aLine = line.trim();
    int aSpace = aLine.indexOf(' ');
    _command = ((aSpace < 0) ? aLine : aLine.substring(0, aSpace)).toUpperCase();
    _argument = (aSpace < 0) ? null : aLine.substring(aSpace + 1).trim();
  }

  public String getCommand() {
    return _command;
  }

  public String getArgument() {
    return _argument;
  }

  /**
   * Hides the password, a web session id.
   */
  public String toString() {
    return _command + ("PASS".equals(_command) ? " ****" : ((_argument == null) ? "" : " " + _argument));
  }
}
