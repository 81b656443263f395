package InterGest.securite;

import general.factbase.FactClient;
import general.factbase.RmiServerWrapper;

import java.net.InetAddress;

/**
 * Cote reseau du poste : trouve le serveur et le donne au client. Son main demarre un poste.
 */
public class ReseauClient {
	private FactClient client;
	private String serveur;
	private int port;

	public ReseauClient(FactClient fc, String serveur, int port) {
		client = fc;
		this.serveur = serveur;
		this.port = port;
	}

	/**
	 * L'adresse du reseau : l'adresse donnee, son dernier octet a 0.
	 */
	public static String getNetworkAdress(String ip) throws Exception {
		byte[] adresse = InetAddress.getByName(ip).getAddress();
		adresse[adresse.length - 1] = 0;
		return InetAddress.getByAddress(adresse).getHostAddress();
	}

	/**
	 * Redemande le serveur jusqu'a ce qu'il reponde.
	 */
	public void requestServer() {
		while (true) {
			RmiServerWrapper rsw = null;
			try {
				rsw = new RmiServerWrapper(port, serveur);
				client.setServer(rsw);
				return;
			} catch (Exception e) {
				if (rsw != null)
					rsw.close();
				System.out.println("serveur " + serveur + ":" + port + " injoignable, nouvel essai");
			}
		}
	}

	/**
	 * Arguments : l'hote du serveur et son port UDP.
	 */
	public static void main(String[] args) throws Exception {
		FactClient fc = new FactClient("Poste client");
		ReseauClient rc = new ReseauClient(fc, args[0], Integer.parseInt(args[1]));
		fc.setReseauClient(rc);
		rc.requestServer();
		fc.show();
	}
}
