/*
 * Holds one user's consumption period on a workstation and bills it by summing the amounts from
 * its list of Regime objects. setFin records the end date and caches the summed amount in montant,
 * which getLastMontant then returns; newMontant and getNewMontant both go through setFin first.
 * Regimes whose tranche type is Regim.trancheAncienne are billed starting from the prior
 * consumption conso, the others from zero. printToFile serializes the whole session to a file.
 */
package general.factbase;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class Session implements Serializable {
	/*
	 * Une 'session' utilisateur : periode de consommation d'un utilisateur sur un
	 * poste, facturee selon une liste de regimes
	 */
	public long code;
	private long codeUtilisateur;
	private Date debut;
	private Date fin;
	private Vector regimes;
	private int regime;
	private int poste; /* CODE du poste de travail utilise */
	private double montant;
	/**
	 * Prior consumption; getDureeTotale adds the session duration in whole seconds to it.
	 */
	private long conso;
	private String host;
	public Consommation userConso;

	public Session(Vector regimes, long debutConso) {
		this.regimes = regimes;
		this.conso = debutConso;
		this.debut = new Date();
		// Start and end are equal, so getDuree is zero and montant stays 0 until setFin is called.
		this.fin = debut;
	}

	public Session(Vector regimes, long debutConso, Date debut) {
		this.regimes = regimes;
		this.conso = debutConso;
		this.debut = debut;
		this.fin = debut;
	}

	public void setDebut(Date deb) {
		debut = deb;
	}

	public void setMachine(int codeposte) {
		poste = codeposte;
	}

	public void setMachine(String mach) {
		host = mach;
	}

	public int getMachine() {
		return poste;
	}

	public long getDebut() {
		return debut.getTime();
	}

	public long getFin() {
		return fin.getTime();
	}

	public int getRegime() {
		return regime;
	}

	public long getUserCode() {
		return codeUtilisateur;
	}

	public void setUserCode(long userCode) {
		codeUtilisateur = userCode;
	}

	public Session() {
	}

	/**
	 * setFin runs last because getMontant needs debut, regimes and conso to be set already.
	 */
	public Session(long userId, Date debut, Date fin, Vector reg, long conso) throws Exception {
		this.debut = debut;
		codeUtilisateur = userId;
		regimes = reg;
		montant = 0;
		this.conso = conso;
		setFin(fin);
	}

	public long getDureeTotale() {
		// Integer division truncates: conso 120 with a duration of 30500 ms gives 120 + 30 = 150.
		return conso + getDuree() / 1000;
	}

	public double getMontant(Date fin) throws Exception {
		double montant = 0;
		for (int i = 0; i < regimes.size(); i++) {
			Regime r = (Regime) regimes.elementAt(i);
			// Only tranche-type regimes of the old kind carry the previous consumption forward;
			// the others start counting at 0.
			if (r.getTypeTranche() == Regim.trancheAncienne)
				montant += r.getMontant(debut, fin, conso);
			else
				montant += r.getMontant(debut, fin, 0L);
		}
		return montant;
	}

	double getLastConsumedMontant() {
		double montant = 0;
		for (int i = 0; i < regimes.size(); i++) {
			Regime r = (Regime) regimes.elementAt(i);
			montant += r.getLastConsumedMontant();
		}
		return montant;
	}

	/* serialise la session dans un fichier nomme par l'instant de debut */
	public void printToFile() throws Exception {
		// The file name is the start instant in milliseconds, so the name depends only on debut.
		FileOutputStream fos = new FileOutputStream(Long.toString(debut.getTime()));
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(this);
		oos.close();
	}

	/*
	 * set the "end" field of the session and recompute the amount
	 */

	public void setFin(Date fin) throws Exception {
		this.fin = fin;
		// Every end update recomputes the amount over all regimes, from debut to the new end.
		montant = getMontant(fin);
	}

	public double getLastMontant() {
		return montant;
	}

	/* marque la fin de la session */
	public double newMontant() throws Exception {
		setFin(new Date());
		return montant;
	}

	/* marque la fin de la session */
	public double getNewMontant(Date fin) throws Exception {
		setFin(fin);
		return montant;
	}

	public long getDuree() {
		return fin.getTime() - debut.getTime();
	}
}
