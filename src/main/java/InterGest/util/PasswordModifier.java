/*
 * A modal dialog for changing a password. The old and new entries go to
 * PasswordControler.changePassword; on success the dialog closes, and on an exception its message
 * shows in a Refus window while both fields keep their text.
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
 * Changement du mot de passe : l'ancien et le nouveau, passes au controleur.
 */
public class PasswordModifier extends Dialog {
	private PasswordControler client;
	TextField ancien = new TextField(15);
	TextField nouveau = new TextField(15);

	public PasswordModifier(Frame owner, PasswordControler pc) {
		super(owner, "Changer le mot de passe", true);
		client = pc;
		setLayout(new GridLayout(3, 2));
		// Both fields echo '*' so neither password is shown.
		ancien.setEchoChar('*');
		nouveau.setEchoChar('*');
		add(new Label("Ancien mot de passe"));
		add(ancien);
		add(new Label("Nouveau mot de passe"));
		add(nouveau);
		Button ok = new Button("OK");
		Button annuler = new Button("Annuler");
		add(ok);
		add(annuler);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					client.changePassword(ancien.getText(), nouveau.getText());
					dispose();
				} catch (Exception ex) {
					Messager.showSmallMessage("Refus", ex.getMessage(), 1);
				}
			}
		});
		annuler.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Annuler only closes the dialog; unlike PasswordDialog's Cancel, it does not
				// notify the controller.
				dispose();
			}
		});
		pack();
	}
}
