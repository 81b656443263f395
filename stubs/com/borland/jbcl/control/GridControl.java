/* Stand-in for the vendor's JBCL GridControl: lists the rows of a DataSet, one line per row; selecting a line moves the data set's current row. */
package com.borland.jbcl.control;

import com.borland.dx.dataset.DataSet;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;

public class GridControl extends Panel {
  private static final String SEPARATOR = " | ";

  private final Label header = new Label();
  private final List list = new List();
  private DataSet dataSet;
  private boolean readOnly;

  public GridControl() {
    super(new BorderLayout());
    add(header, BorderLayout.NORTH);
    add(list, BorderLayout.CENTER);
    list.addItemListener(e -> {
      int index = list.getSelectedIndex();
      if (dataSet != null && index >= 0) {
        dataSet.goToRow(index);
      }
    });
  }

  public void setDataSet(DataSet dataSet) {
    this.dataSet = dataSet;
    list.removeAll();
    header.setText("");
    if (dataSet == null) {
      return;
    }
    if (!dataSet.isOpen()) {
      dataSet.open();
    }
    StringBuilder sb = new StringBuilder();
    for (int c = 0; c < dataSet.getColumnCount(); c++) {
      if (c > 0) {
        sb.append(SEPARATOR);
      }
      sb.append(dataSet.getColumnName(c));
    }
    header.setText(sb.toString());
    for (int r = 0; r < dataSet.getRowCount(); r++) {
      sb.setLength(0);
      for (int c = 0; c < dataSet.getColumnCount(); c++) {
        if (c > 0) {
          sb.append(SEPARATOR);
        }
        sb.append(dataSet.getString(r, c));
      }
      list.add(sb.toString());
    }
    if (dataSet.getRowCount() > 0) {
      list.select(0);
      dataSet.goToRow(0);
    }
  }

  /**
   * The flag is only stored, and this list cannot edit rows either way, whereas a JBCL GridControl
   * refuses edits only when it is read-only.
   */
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }
}
