/*
 * Builds a small notification dialog in a DecoratedFrame that asks when the user wants to be
 * warned. It offers a Temps/Argent checkbox and a Valeur text field. OK parses the value as an int
 * and hands it, together with the checkbox state, to the Preventer given at construction, then
 * closes. Cancel only closes. setMessage replaces the top prompt text.
 */
package general.factbase;

import com.borland.jbcl.control.BevelPanel;
import com.borland.jbcl.control.DecoratedFrame;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;

public class NotificationFrame extends DecoratedFrame {
  Label label1 = new Label();
  BevelPanel bevelPanel1 = new BevelPanel();
  BevelPanel bevelPanel2 = new BevelPanel();
  GridLayout gridLayout1 = new GridLayout();
  Label label2 = new Label();
  Checkbox checkbox1 = new Checkbox();
  Label label3 = new Label();
  TextField textField1 = new TextField();
  GridLayout gridLayout2 = new GridLayout();
  Button btnOk = new Button();
  Button btnCancel = new Button();
	Preventer master;
  /**
   * This constructor leaves master null. Only the Preventer constructor gives btnOk a target.
   */
  public NotificationFrame() {
    try  {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
	public NotificationFrame(Preventer p) {
    try  {
			master=p;
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception  {
    // Closing this frame must not end the application, because it is a secondary window.
    this.setExitOnClose(false);
    this.setSize(new Dimension(408, 282));
    label1.setText("A quel moment voulez-vous etre pr\u00e9venu?");
    bevelPanel2.setLayout(gridLayout2);
    bevelPanel1.setLayout(gridLayout1);
    gridLayout1.setColumns(2);
    label2.setText("Temps/Argent");
    label3.setText("Valeur");
    btnOk.setLabel("OK");
    btnOk.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnOk_actionPerformed(e);
      }
    });
    btnCancel.setLabel("Cancel");
    btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    });
    // gridLayout1 is 2×2, so label2 and checkbox1 fill the first row and label3 and textField1 the
    // second.
    gridLayout1.setRows(2);
    this.add(label1, BorderLayout.NORTH);
    this.add(bevelPanel1, BorderLayout.CENTER);
    bevelPanel1.add(label2, null);
    bevelPanel1.add(checkbox1, null);
    bevelPanel1.add(label3, null);
    bevelPanel1.add(textField1, null);
    this.add(bevelPanel2, BorderLayout.SOUTH);
    bevelPanel2.add(btnOk, null);
    bevelPanel2.add(btnCancel, null);
    // When rows is nonzero, GridLayout derives the column count from the number of components: 2
    // buttons in 1 row give 2 columns, and the setColumns(1) value is ignored.
    gridLayout2.setRows(1);
    gridLayout2.setColumns(1);
  }
  void setMessage(String message)
  {
    label1.setText(message);
  }

  void btnOk_actionPerformed(ActionEvent e) {
		try {
			// A non-numeric value, for example "abc", makes parseInt throw. The catch then returns
			// early, so the frame stays open for a correction.
			master.prevent(checkbox1.getState(),Integer.parseInt(textField1.getText()));
		}
		catch (Exception e1){return;}
    this.dispose();
  }

  void btnCancel_actionPerformed(ActionEvent e) {
    this.dispose();
  }

}
