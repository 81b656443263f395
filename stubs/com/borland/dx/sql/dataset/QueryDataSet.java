/* Stand-in for the vendor's DataExpress QueryDataSet: open() runs the query through JDBC and keeps all rows in memory. */
package com.borland.dx.sql.dataset;

import com.borland.dx.dataset.DataSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class QueryDataSet extends DataSet {
  private QueryDescriptor query;

  public QueryDataSet() {
  }

  public void setQuery(QueryDescriptor query) {
    this.query = query;
  }

  @Override
  public void open() {
    if (query == null || query.database == null) {
      throw new IllegalStateException("no query set");
    }
    try {
      Connection connection = query.database.getJdbcConnection();
      // The query's parameterRow, executeOnOpen and loadOption are never read; DataExpress binds
      // the parameter row to the query's parameters, while this stub sends the SQL text unchanged
      // through a plain Statement.
      try (Statement st = connection.createStatement();
           ResultSet rs = st.executeQuery(query.query)) {
        ResultSetMetaData md = rs.getMetaData();
        int count = md.getColumnCount();
        String[] names = new String[count];
        for (int c = 0; c < count; c++) {
          names[c] = md.getColumnLabel(c + 1);
        }
        List<Object[]> rows = new ArrayList<>();
        while (rs.next()) {
          Object[] row = new Object[count];
          for (int c = 0; c < count; c++) {
            row[c] = rs.getObject(c + 1);
          }
          rows.add(row);
        }
        setData(names, rows);
      }
    } catch (SQLException e) {
      throw new RuntimeException("query failed: " + e.getMessage(), e);
    }
  }
}
