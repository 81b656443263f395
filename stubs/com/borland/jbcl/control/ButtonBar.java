/* Stand-in for the vendor's JBCL ButtonBar: a row of buttons, one per label; image settings are only recorded. */
package com.borland.jbcl.control;

import java.awt.AWTEventMulticaster;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionListener;

public class ButtonBar extends Panel {
  private String imageBase;
  private String[] imageNames;
  private int buttonType;
  private transient ActionListener listeners;

  public ButtonBar() {
    super(new GridLayout(1, 0));
  }

  public void setImageBase(String imageBase) {
    this.imageBase = imageBase;
  }

  public void setImageNames(String[] imageNames) {
    this.imageNames = imageNames;
  }

  public void setButtonType(int buttonType) {
    this.buttonType = buttonType;
  }

  /**
   * Buttons show only their text label, whatever the button type or image names; JBCL's ButtonBar
   * draws the images its button type asks for.
   */
  public void setLabels(String[] labels) {
    removeAll();
    for (String label : labels) {
      Button b = new Button(label);
      b.setActionCommand(label);
      b.addActionListener(e -> {
        ActionListener l = listeners;
        if (l != null) {
          l.actionPerformed(e);
        }
      });
      add(b);
    }
    validate();
  }

  public synchronized void addActionListener(ActionListener l) {
    listeners = AWTEventMulticaster.add(listeners, l);
  }
}
