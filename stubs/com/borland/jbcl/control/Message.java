/* Stand-in for the vendor's JBCL Message: a modal dialog showing a text and a set of buttons, returning the pressed button's bit. */
package com.borland.jbcl.control;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Message {
  public static final int OK = 1;
  public static final int YES = 2;
  public static final int NO = 4;
  public static final int CANCEL = 8;

  private static final int[] BITS = {OK, YES, NO, CANCEL};
  private static final String[] LABELS = {"OK", "Oui", "Non", "Annuler"};

  private final Frame owner;
  private final String title;
  private final String message;
  private int buttonSet = OK;
  private int result;

  public Message(Frame owner, String title, String message) {
    this.owner = owner;
    this.title = title;
    this.message = message;
  }

  public void setButtonSet(int buttonSet) {
    this.buttonSet = buttonSet;
  }

  public void show() {
    result = 0;
    Dialog dialog = new Dialog(owner, title, true);
    dialog.setLayout(new BorderLayout());

    Panel text = new Panel(new GridLayout(0, 1));
    String body = message == null ? "" : message;
    for (String line : body.split("\n", -1)) {
      text.add(new Label(line));
    }
    dialog.add(text, BorderLayout.CENTER);

    Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
    int set = (buttonSet & (OK | YES | NO | CANCEL)) == 0 ? OK : buttonSet;
    for (int i = 0; i < BITS.length; i++) {
      if ((set & BITS[i]) != 0) {
        int bit = BITS[i];
        Button b = new Button(LABELS[i]);
        b.addActionListener(e -> {
          result = bit;
          dialog.dispose();
        });
        buttons.add(b);
      }
    }
    dialog.add(buttons, BorderLayout.SOUTH);

    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        dialog.dispose();
      }
    });
    dialog.pack();
    dialog.setLocationRelativeTo(owner);
    dialog.setVisible(true);
  }

  public int getResult() {
    return result;
  }
}
