package InterGest.util;

import com.borland.jbcl.control.DecoratedFrame;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Button;
import java.awt.Component;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Fenetre de connexion : login, mot de passe, OK et Cancel, passes au controleur.
 * Le masque occupe les ordonnees 70 a 150, hors des places des sous-classes.
 */
public class PasswordFrame extends DecoratedFrame {
	protected PasswordControler client;
	private XYLayout xYLayout = new XYLayout();
	private Label labelLogin = new Label("Login");
	private Label labelPassword = new Label("Mot de passe");
	private TextField login = new TextField(15);
	private TextField password = new TextField(15);
	private Button ok = new Button("OK");
	private Button cancel = new Button("Cancel");

	public PasswordFrame() {
		this(null);
	}

	public PasswordFrame(PasswordControler pc) {
		this(pc, "Connexion");
	}

	public PasswordFrame(PasswordControler pc, String title) {
		super(title);
		client = pc;
		// la hauteur laisse la place du bandeau publicitaire des sous-classes (y 158 a 260)
		xYLayout.setHeight(270);
		setLayout(xYLayout);
		password.setEchoChar('*');
		add(labelLogin, new XYConstraints(15, 75, 90, -1));
		add(login, new XYConstraints(110, 75, 150, -1));
		add(labelPassword, new XYConstraints(15, 110, 90, -1));
		add(password, new XYConstraints(110, 110, 150, -1));
		add(ok, new XYConstraints(280, 75, 80, -1));
		add(cancel, new XYConstraints(280, 110, 80, -1));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					verify(login.getText(), password.getText());
					password.setText("");
				} catch (Exception ex) {
					Messager.showSmallMessage("Refus", ex.getMessage(), 1);
				}
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				client.cancel();
			}
		});
	}

	public void verify(String login, String password) throws Exception {
		client.verify(login, password);
	}

	public void packs() {
		pack();
	}

	/**
	 * Montre et rend utilisable le masque (vrai) ou le cache (faux) ; la fenetre est visible
	 * apres l'un ou l'autre.
	 */
	public void editMask(boolean edit) {
		Component[] champs = {labelLogin, labelPassword, login, password, ok, cancel};
		for (int i = 0; i < champs.length; i++)
			champs[i].setVisible(edit);
		login.setEditable(edit);
		password.setEditable(edit);
		validate();
		setVisible(true);
	}

	public void disableOk() {
		ok.setEnabled(false);
	}

	public void enableOk() {
		ok.setEnabled(true);
	}
}
