/*
 * Builds a 400×300 login window with a login field, a password field, a label and a button, all
 * placed by one GridBagLayout inside the JFrame content pane. The constructor enables window
 * events, so closing the window reaches processWindowEvent and ends the whole JVM. Enter in either
 * text field, or a press of the button, is routed through an anonymous listener to a
 * package-private handler method.
 */
package general.factbase;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class LoginWindowFrame extends JFrame {
  JPanel contentPane;
  TextField loginText = new TextField();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  Label label1 = new Label();
  TextField passwordText = new TextField();
  Button button1 = new Button();
  public LoginWindowFrame() {
    // Without this mask, processWindowEvent would not receive window events unless a
    // WindowListener were registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try  {
      // Any exception from jbInit is printed and swallowed, so the constructor never throws, but
      // the frame may then be only partly built.
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception  {
    contentPane = (JPanel)this.getContentPane();
    contentPane.setLayout(gridBagLayout1);
    this.setSize(new Dimension(400, 300));
    this.setTitle("Login");
    loginText.setColumns(2);
    loginText.setText("textField2");
    loginText.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        loginText_actionPerformed(e);
      }
    });
    label1.setText("label1");
    passwordText.setText("textField1");
    passwordText.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        passwordText_actionPerformed(e);
      }
    });
    button1.setLabel("button1");
    button1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button1_actionPerformed(e);
      }
    });
    // Only the relative grid order matters, because empty rows and columns collapse. The label
    // sits at column 59 and spans rows 59–61. The button shares row 59 in column 60, with login in
    // row 60 and password in row 61, all in column 60.
    contentPane.add(label1,          new GridBagConstraints(59, 59, 1, 3, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, -4, 0, 4), 0, 0));
    // ipadx 110 widens the field well past its 2-column width, and ipady -2 makes it slightly
    // shorter. Its weights of 1.0 give this cell all the extra space when the window is resized.
    contentPane.add(loginText,         new GridBagConstraints(60, 60, 1, 1, 1.0, 1.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 46, 15, 56), 110, -2));
    contentPane.add(passwordText,      new GridBagConstraints(60, 61, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(15, 0, 71, 8), 107, -2));
    contentPane.add(button1,        new GridBagConstraints(60, 59, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  }
  protected void processWindowEvent(WindowEvent e) {
    // The superclass runs first, so any registered window listeners see WINDOW_CLOSING before the
    // JVM exits.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      System.exit(0);
    }
  }
  void loginText_actionPerformed(ActionEvent e) {
  }

  void passwordText_actionPerformed(ActionEvent e) {
  }

  void button1_actionPerformed(ActionEvent e) {
  }
}
