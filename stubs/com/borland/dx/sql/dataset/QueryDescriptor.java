/* Stand-in for the vendor's DataExpress QueryDescriptor: a database and the SQL query to run on it. */
package com.borland.dx.sql.dataset;

public class QueryDescriptor {
  final Database database;
  final String query;
  final Object parameterRow;
  final boolean executeOnOpen;
  final int loadOption;

  public QueryDescriptor(Database database, String query, Object parameterRow,
                         boolean executeOnOpen, int loadOption) {
    this.database = database;
    this.query = query;
    this.parameterRow = parameterRow;
    this.executeOnOpen = executeOnOpen;
    this.loadOption = loadOption;
  }
}
