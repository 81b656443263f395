/*
 * A modal login dialog that passes the login and password to a PasswordControler. It closes only
 * when verify returns; on an exception, the message appears in a small Refus window and the dialog
 * stays open for another try.
 */
package InterGest.util;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Le masque de connexion dans une boite de dialogue.
 */
public class PasswordDialog extends Dialog {
	private PasswordControler client;
	TextField login = new TextField(15);
	TextField password = new TextField(15);

	public PasswordDialog(Frame owner, PasswordControler pc) {
		super(owner, "Connexion", true);
		client = pc;
		// Three rows of two cells: the login pair, the password pair, then OK and Cancel.
		setLayout(new GridLayout(3, 2));
		password.setEchoChar('*');
		add(new Label("Login"));
		add(login);
		add(new Label("Mot de passe"));
		add(password);
		Button ok = new Button("OK");
		Button cancel = new Button("Cancel");
		add(ok);
		add(cancel);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					client.verify(login.getText(), password.getText());
					dispose();
				} catch (Exception ex) {
					Messager.showSmallMessage("Refus", ex.getMessage(), 1);
				}
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
				// Cancel disposes of the dialog before notifying the controller.
				client.cancel();
			}
		});
		pack();
	}
}
