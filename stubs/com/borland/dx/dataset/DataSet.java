/* Stand-in for the vendor's DataExpress DataSet: rows kept in memory after open, with a current row. */
package com.borland.dx.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet {
  private String[] columnNames = new String[0];
  private List<Object[]> rows = Collections.emptyList();
  private int currentRow;
  private boolean open;

  public abstract void open();

  /** Stores the rows read by open(); the current row becomes row 0. */
  protected void setData(String[] columnNames, List<Object[]> rows) {
    this.columnNames = columnNames.clone();
    this.rows = Collections.unmodifiableList(new ArrayList<>(rows));
    this.currentRow = 0;
    this.open = true;
  }

  public boolean isOpen() {
    return open;
  }

  public int getRowCount() {
    return rows.size();
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  public String getString(int row, int column) {
    Object value = rows.get(row)[column];
    return value == null ? "" : value.toString();
  }

  public void goToRow(int row) {
    if (row < 0 || row >= rows.size()) {
      throw new IndexOutOfBoundsException("row " + row + " of " + rows.size());
    }
    currentRow = row;
  }

  public int getInt(String column) {
    if (currentRow >= rows.size()) {
      throw new IllegalStateException("no current row");
    }
    for (int c = 0; c < columnNames.length; c++) {
      if (columnNames[c].equalsIgnoreCase(column)) {
        Object value = rows.get(currentRow)[c];
        if (value == null) {
          return 0;
        }
        if (value instanceof Number) {
          return ((Number) value).intValue();
        }
        return Integer.parseInt(value.toString().trim());
      }
    }
    throw new IllegalArgumentException("no column " + column);
  }
}
