/*
 * Stand-in for the server that commands the workstations (not rebuilt here): it answers the
 * workstations' UDP requests (RmiServerWrapper's protocol) from the real classes, closes the
 * sessions left open by an abnormal stop, writes the heartbeat, and opens its console window.
 * Stopping or alerting the clients is only printed.
 */
package InterGest.securite;

import general.factbase.FactClient;
import general.factbase.Factbase;
import general.factbase.FermeurDeSession;
import general.factbase.Marqueur;
import general.factbase.MyDateFormat;
import general.factbase.ReportControler;
import general.factbase.RmiServerWrapper;

import InterGest.util.AutoKeys;
import InterGest.util.DataDescriptor;
import InterGest.util.Horloger;
import InterGest.util.ObjectProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.sql.Connection;
import java.util.Date;
import java.util.StringTokenizer;

public class ReseauServeur implements Runnable {
	public static MyDateFormat df = new MyDateFormat();
	private static ReseauServeur serveur;
	private DatagramSocket socket;
	private DataDescriptor dd;
	private AutoKeys keys;
	private Factbase fb;

	public static ReseauServeur getReseauServeur() {
		return serveur;
	}

	public ReseauServeur(int port, DataDescriptor d, Factbase base) throws Exception {
		dd = d;
		fb = base;
		socket = new DatagramSocket(port);
		keys = new AutoKeys(new ObjectProvider() {
			public Object get() throws Exception {
				return dd.getConnection();
			}

			public void release(Object o) {
				try {
					((Connection) o).close();
				} catch (Exception e) {
				}
			}
		});
		Factbase.setKeyProvider(keys);
	}

	/**
	 * Repond a une demande d'un poste ; null quand il n'y a rien a repondre.
	 */
	String repondre(String demande) throws Exception {
		StringTokenizer st = new StringTokenizer(demande);
		String type = st.nextToken();
		if (type.equals(RmiServerWrapper.DATA))
			return RmiServerWrapper.DATA_RESPONSE + " " + dd.url + " " + dd.driver + " " + dd.login + " " + dd.passWord;
		if (type.equals(RmiServerWrapper.NEXT))
			return RmiServerWrapper.NEXT_RESPONSE + " "
					+ keys.getNext(st.nextToken(), st.nextToken(), Integer.parseInt(st.nextToken()));
		if (type.equals(RmiServerWrapper.CHECK))
			return RmiServerWrapper.CHECK_RESPONSE + " "
					+ (keys.checkKey(st.nextToken(), st.nextToken(), Long.parseLong(st.nextToken())) ? RmiServerWrapper.VRAI : "0");
		if (type.equals(RmiServerWrapper.SAUT))
			System.out.println("saut d'horloge signale par un poste : " + st.nextToken() + " ms");
		return null;
	}

	public void run() {
		while (!socket.isClosed()) {
			try {
				DatagramPacket dp = new DatagramPacket(new byte[1024], 1024);
				socket.receive(dp);
				String reponse = repondre(new String(dp.getData(), 0, dp.getLength()));
				if (reponse != null) {
					byte[] donnees = reponse.getBytes();
					socket.send(new DatagramPacket(donnees, donnees.length, dp.getAddress(), dp.getPort()));
				}
			} catch (Exception e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}

	public void stopAllClients() {
		System.out.println("arret demande a tous les clients");
	}

	public void alert(String message) {
		System.out.println("alerte envoyee aux clients : " + message);
	}

	/**
	 * Arret normal : enregistre, puis quitte.
	 */
	public void exit() throws Exception {
		fb.closeInfo(new Date().getTime(), 2);
		socket.close();
		System.exit(0);
	}

	/**
	 * Argument : le port UDP.
	 */
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		DataDescriptor d = ConfigParam.readParams().getDataDescriptor();
		Factbase base = new Factbase();
		base.setConnection(d.getConnection());
		base.setDataDescriptor(d);
		ReseauServeur rs = new ReseauServeur(port, d, base);
		serveur = rs;
		new FermeurDeSession(base, new Date()).run();
		Thread marqueur = new Thread(new Marqueur(base, new Horloger(new ReportControler())));
		marqueur.setDaemon(true);
		marqueur.start();
		new Thread(rs).start();
		FactClient console = new FactClient("Console du serveur");
		ReseauClient rc = new ReseauClient(console, "localhost", port);
		console.setReseauClient(rc);
		rc.requestServer();
		console.show();
	}
}
