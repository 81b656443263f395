package general.factbase;

import InterGest.util.AutoKeys;
import InterGest.util.DataDescriptor;
import InterGest.util.ObjectProvider;

import java.io.FileReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.RunScript;

/**
 * La base des tests : H2 en memoire, refaite a partir du fichier SQL livre.
 */
class Base {
	static final DataDescriptor DD = new DataDescriptor("jdbc:h2:mem:factbase;DB_CLOSE_DELAY=-1", "sa", "", "org.h2.Driver");

	static final AutoKeys CLES = new AutoKeys(new ObjectProvider() {
		public Object get() throws Exception {
			return DD.getConnection();
		}

		public void release(Object o) {
		}
	});

	static {
		Factbase.setKeyProvider(CLES);
	}

	/** Vide et recharge la base, et rend une Factbase branchee dessus. */
	static Factbase nouvelle() throws Exception {
		Connection con = DD.getConnection();
		Statement st = con.createStatement();
		st.execute("DROP ALL OBJECTS");
		st.close();
		RunScript.execute(con, new FileReader("src/main/resources/factbase.sql"));
		Factbase fb = new Factbase();
		fb.setConnection(con);
		fb.setDataDescriptor(DD);
		return fb;
	}

	/** Attend jusqu'a 20 s que la requete rende la valeur attendue. */
	static void attendre(Factbase fb, String requete, double attendu) throws Exception {
		for (int i = 0; i < 200 && valeur(fb, requete) != attendu; i++)
			Thread.sleep(100);
		org.junit.Assert.assertEquals(requete, attendu, valeur(fb, requete), 0.0001);
	}

	static double valeur(Factbase fb, String requete) throws Exception {
		ResultSet rs = fb.queryTable(requete);
		rs.next();
		double d = rs.getDouble(1);
		rs.close();
		return d;
	}
}
