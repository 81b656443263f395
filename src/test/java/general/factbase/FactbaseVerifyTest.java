/*
 * Checks that Factbase.verify logs in an account and returns its menu bar with the user's code,
 * status, credit and regime. It also checks that a menu whose parent is missing is skipped both by
 * verify and by ClientFrame.createMenuBar, and that every connection opened along the way is
 * closed.
 */
package general.factbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import InterGest.util.SerializableMenuBar;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FactbaseVerifyTest {

	@Test
	public void verifyRendLaBarreDeMenuDuCompte() throws Exception {
		Factbase fb = Base.nouvelle();
		// The "system" account is user 1, an administrator whose credit is 10000.
		SerializableMenuBar smb = fb.verify("system", "manager");
		assertEquals(1, smb.getUserCode());
		assertEquals(Utilisateur.ADMIN, smb.getUserStatut());
		assertEquals(10000, smb.getUserConso().credit, 0.001);
		assertEquals(1, smb.getUserRegime().getCode());
		assertEquals("Navigation", smb.getMenu(0).getLabel());
		assertEquals("Horloge", smb.getMenu(0).getItem(0).getLabel());
	}

	@Test(timeout = 20000)
	public void unMenuAuPereManquantEstLaisseDeCote() throws Exception {
		final List<Connection> ouvertes = new ArrayList<Connection>();
		// The subclass records each connection that createConnection opens, so the end of the test
		// can check that all of them were closed.
		Factbase fb = new Factbase() {
			public Connection createConnection() throws Exception {
				Connection c = super.createConnection();
				ouvertes.add(c);
				return c;
			}
		};
		// Reuses the connection and descriptor of a fresh test base, so the subclass works on the
		// same data.
		fb.setConnection(Base.nouvelle().con);
		fb.setDataDescriptor(Base.DD);
		// l'item 4 est sous le menu 9, dont le pere 8 n'existe pas
		fb.con.createStatement().execute("insert into MENU values (9, 'Outils', 8, 0), (4, 'Orphelin', 9, 1)");
		SerializableMenuBar smb = fb.verify("system", "manager");
		// The orphan menu 9 and its item are dropped, so only the Navigation menu with its single
		// item remains.
		assertEquals(1, smb.getMenuCount());
		assertEquals(1, smb.getMenu(0).getItemCount());
		ClientFrame cf = new ClientFrame();
		// createMenuBar builds the bar from the same rows and must drop the orphan in the same
		// way.
		cf.createMenuBar(fb, 1, 1);
		assertEquals(1, cf.getMenuBar().getMenuCount());
		cf.dispose();
		// Covers the connections opened by both verify and createMenuBar.
		for (Connection c : ouvertes)
			assertTrue(c.isClosed());
	}
}
