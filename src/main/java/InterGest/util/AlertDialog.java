/*
 * A non-modal dialog where the server side types an alert; Envoyer passes the text to the
 * ReseauServeur given through setServer, then closes the dialog.
 */
package InterGest.util;

import InterGest.securite.ReseauServeur;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Saisie d'une alerte que le serveur envoie aux clients.
 */
public class AlertDialog extends Dialog {
	private ReseauServeur serveur;
	TextField texte = new TextField(40);

	public AlertDialog(Frame owner) {
		super(owner, "Alerter les clients", false);
		add(texte, BorderLayout.CENTER);
		Button envoyer = new Button("Envoyer");
		add(envoyer, BorderLayout.SOUTH);
		envoyer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// serveur stays null until setServer is called, so setServer must come before
				// Envoyer is pressed.
				serveur.alert(texte.getText());
				dispose();
			}
		});
		pack();
	}

	public void setServer(ReseauServeur rs) {
		serveur = rs;
	}
}
