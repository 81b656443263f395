/* Stand-in for the vendor's DataExpress ConnectionDescriptor: the JDBC URL, user, password and driver class of a connection. */
package com.borland.dx.sql.dataset;

public class ConnectionDescriptor {
  final String url;
  final String user;
  final String password;
  final boolean promptPassword;
  final String driver;

  public ConnectionDescriptor(String url, String user, String password,
                              boolean promptPassword, String driver) {
    this.url = url;
    this.user = user;
    this.password = password;
    this.promptPassword = promptPassword;
    this.driver = driver;
  }
}
