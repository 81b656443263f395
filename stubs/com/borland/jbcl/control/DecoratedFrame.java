/* Stand-in for the vendor's JBCL DecoratedFrame: a Frame that disposes itself and exits the program on close, each switchable. */
package com.borland.jbcl.control;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DecoratedFrame extends Frame {
  private boolean exitOnClose = true;
  private boolean disposeOnClose = true;

  public DecoratedFrame() {
    this("");
  }

  public DecoratedFrame(String title) {
    super(title);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        if (disposeOnClose) {
          dispose();
        }
        if (exitOnClose) {
          System.exit(0);
        }
      }
    });
  }

  public void setExitOnClose(boolean exitOnClose) {
    this.exitOnClose = exitOnClose;
  }

  public void setDisposeOnClose(boolean disposeOnClose) {
    this.disposeOnClose = disposeOnClose;
  }
}
