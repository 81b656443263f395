/* Stand-in for the vendor's DataExpress Database: opens (once) and returns the JDBC connection described by its ConnectionDescriptor. */
package com.borland.dx.sql.dataset;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Database {
  private ConnectionDescriptor descriptor;
  private Connection connection;

  public Database() {
  }

  public void setConnection(ConnectionDescriptor descriptor) {
    this.descriptor = descriptor;
    this.connection = null;
  }

  public synchronized Connection getJdbcConnection() throws SQLException {
    if (descriptor == null) {
      throw new SQLException("no connection descriptor set");
    }
    if (connection == null || connection.isClosed()) {
      if (descriptor.driver != null && !descriptor.driver.isEmpty()) {
        try {
          Class.forName(descriptor.driver);
        } catch (ClassNotFoundException e) {
          throw new SQLException("driver not found: " + descriptor.driver, e);
        }
      }
      connection = DriverManager.getConnection(descriptor.url, descriptor.user, descriptor.password);
    }
    return connection;
  }
}
