package general.factbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import InterGest.util.Horloger;

import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.junit.Test;

/**
 * Les regles de facturation sur lesquelles reposent les compteurs.
 */
public class RegimeTest {

	private static Date aujourdhui(int h, int m, int s) {
		Calendar c = new GregorianCalendar();
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, s);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	@Test
	public void montantSelonLaSousZoneEtSonUF() throws Exception {
		Factbase fb = Base.nouvelle();
		Statement st = fb.con.createStatement();
		// la nuit (avant 10 h) a 1 la seconde, la journee a 0.1 : la minute 600 est de jour
		st.execute("update SOUSZONE set fin=600 where code=1");
		st.execute("insert into SOUSZONE values (2, 'jour', '', 600, 1440, 1)");
		st.execute("update UF set cout=1 where code=1");
		st.execute("insert into UF values (2, 2, 1, 0, 0.1)");
		Regime r = fb.getRegime(1);
		r.setRegimeProvider(fb);
		Vector regimes = new Vector();
		regimes.addElement(r);
		Session s = new Session(2, aujourdhui(9, 59, 50), aujourdhui(10, 0, 10), regimes, 0);
		assertEquals(10 * 1 + 10 * 0.1, s.getLastMontant(), 0.0001);
		assertEquals(20, s.getDureeTotale());
	}

	@Test
	public void unitesEntameesDues() throws Exception {
		Factbase fb = Base.nouvelle();
		Statement st = fb.con.createStatement();
		// des unites de 60 s a 5, la nuit (avant 10 h) comme la journee
		st.execute("update UF set largeur=60, cout=5 where code=1");
		st.execute("update SOUSZONE set fin=600 where code=1");
		st.execute("insert into SOUSZONE values (2, 'jour', '', 600, 1440, 1)");
		st.execute("insert into UF values (2, 2, 1, 60, 5)");
		Regime r = fb.getRegime(1);
		r.setRegimeProvider(fb);
		Date debut = aujourdhui(12, 0, 0);
		// 61 s entament deux unites de 60 s
		assertEquals(10, r.getMontant(debut, new Date(debut.getTime() + 61000), 0), 0.0001);
		try {
			r.getMontant(debut, new Date(debut.getTime() - 1000), 0);
			fail();
		} catch (FactException e) {
			assertEquals("la fin precede le debut", e.getMessage());
		}
		// une UF de nuit de 90 s doit deux unites, les 30 s du jour une
		r.init();
		assertEquals(15, r.getMontant(aujourdhui(9, 58, 30), aujourdhui(10, 0, 30), 0), 0.0001);
	}

	@Test
	public void laTrancheSuivanteSuitLaConsommationAcquise() throws Exception {
		Factbase fb = Base.nouvelle();
		Statement st = fb.con.createStatement();
		// les deux premieres minutes de consommation a 0.1 la seconde, la suite a 1
		st.execute("update TRANCHE set fin=2 where code=1");
		st.execute("insert into TRANCHE values (2, 'suite', '', 2, 1000000, 1)");
		st.execute("insert into UF values (2, 1, 2, 0, 1)");
		Regime r = fb.getRegime(1);
		r.setRegimeProvider(fb);
		Date debut = aujourdhui(12, 0, 0);
		// 100 s deja consommees : 20 s a 0.1, puis 40 s a 1
		assertEquals(20 * 0.1 + 40 * 1, r.getMontant(debut, new Date(debut.getTime() + 60000), 100), 0.0001);
	}

	@Test
	public void regimeACautionFactureLaCautionPuisLaSuite() throws Exception {
		Factbase fb = Base.nouvelle();
		Statement st = fb.con.createStatement();
		// la premiere minute est la caution (une unite de 60 s a 5), la suite a 0.1 la seconde
		st.execute("update REGIME set typetranche=" + Regim.CAUTION + " where code=1");
		st.execute("update TRANCHE set fin=1 where code=1");
		st.execute("insert into TRANCHE values (2, 'suite', '', 1, 1000000, 1)");
		st.execute("update UF set largeur=60, cout=5 where code=1");
		st.execute("insert into UF values (2, 1, 2, 0, 0.1)");
		Regime r = fb.getRegime(1);
		r.setRegimeProvider(fb);
		long maintenant = new Date().getTime();
		// ouverte il y a 30 s et close dans 60 s : la caution, puis 30 s a 0.1
		assertEquals(5 + 30 * 0.1, r.getMontant(new Date(maintenant - 30000), new Date(maintenant + 60000), 0), 0.01);
	}

	@Test
	public void tranchesEtSousZonesDemiOuvertes() throws Exception {
		Factbase fb = Base.nouvelle();
		fb.con.createStatement().execute("insert into TRANCHE values (2, 'suite', '', 1000000, 2000000, 1)");
		assertEquals(1, fb.getTranche(1, 999999).getCode());
		assertEquals(2, fb.getTranche(1, 1000000).getCode());
		assertEquals(1, fb.getSousZone(1, 1439).getCode());
		try {
			fb.getSousZone(1, 1440);
			fail();
		} catch (FactException e) {
			assertEquals("Sous zone non trouve", e.getMessage());
		}
	}

	@Test
	public void utilisateurSansConsommationRefuse() throws Exception {
		Factbase fb = Base.nouvelle();
		fb.con.createStatement().execute("delete from CONSOMMATION where codeutilisateur=2");
		ActiveSession as = new ActiveSession(fb, Base.CLES, new Horloger(new ReportControler()));
		try {
			as.verify("client", "client");
			fail();
		} catch (FactException e) {
			assertEquals("Consommation non trouve", e.getMessage());
		}
	}
}
