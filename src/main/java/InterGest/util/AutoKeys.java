package InterGest.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * Un compteur par table et colonne, initialise par le max de la colonne dans la base.
 * Partage par le serveur, d'ou les methodes synchronisees.
 */
public class AutoKeys implements KeyProvider {
	private ObjectProvider provider;
	private Hashtable compteurs = new Hashtable();

	public AutoKeys(ObjectProvider op) {
		provider = op;
	}

	private long lireMax(Connection con, String table, String cle) throws Exception {
		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery("select max(" + cle + ") from " + table);
		long max = rs.next() ? rs.getLong(1) : 0;
		rs.close();
		st.close();
		compteurs.put(table + "." + cle, Long.valueOf(max));
		return max;
	}

	public synchronized long getNext(String table, String cle, int inc) throws Exception {
		Long courant = (Long) compteurs.get(table + "." + cle);
		if (courant == null) {
			Connection con = (Connection) provider.get();
			try {
				courant = Long.valueOf(lireMax(con, table, cle));
			} finally {
				provider.release(con);
			}
		}
		long suivant = courant.longValue() + inc;
		compteurs.put(table + "." + cle, Long.valueOf(suivant));
		return suivant;
	}

	/**
	 * Vrai si la cle est deja prise dans la table ; le compteur repart du max de la colonne.
	 */
	public synchronized boolean checkKey(String table, String cle, long key) throws Exception {
		Connection con = (Connection) provider.get();
		try {
			PreparedStatement ps = con.prepareStatement("select count(*) from " + table + " where " + cle + "=?");
			ps.setLong(1, key);
			ResultSet rs = ps.executeQuery();
			boolean prise = rs.next() && rs.getInt(1) > 0;
			rs.close();
			ps.close();
			lireMax(con, table, cle);
			return prise;
		} finally {
			provider.release(con);
		}
	}
}
