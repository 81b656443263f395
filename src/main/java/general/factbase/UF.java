package general.factbase;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/*
 * cette classe calcule le montant de la consommation dans une unite de facturation.
 la sous-zone, la tranche, la largeur de l'UF, son cout, la
 date et l'heure de debut et la date de fin permettent d'evaluer le montant de la consommation.
 L'UF s'arrete a la fin de la tranche ou de la sous-zone, selon ce qui arrive en premier.
 */

public class UF implements Serializable {

	private SousZone zone; /* la sous-zone */
	private Tranche tranche; /* la tranche temps */
	private int largeur; /* en secondes */
	private double cout;
	private Date debut;
	private Date fin;
	String params;

	public void setParams(String par) {
		this.params = par;
	}

	public String getParams() {
		return params;
	}

	public UF() {
	}

	public UF(SousZone szone, Tranche stranche, int largeur, double cout, Calendar c, long conso, int puissance)
			throws Exception {
		/* c est la date et heure de début */
		/* on dimensionne uf */
		long duree;
		System.out.println("dans le constructeur d'UF");
		// Both calls throw if conso or the time falls outside the tranche or sub-zone. Both
		// results are in seconds.
		long tempsRest = stranche.getReste(conso, puissance);

		long zonRest = szone.getReste(c);
		// Tranche 150 s left and zone 30 s left give duree 30, so the UF ends at the first
		// boundary.
		if (tempsRest < zonRest)
			duree = tempsRest;
		else
			duree = zonRest;
		this.debut = c.getTime();
		fin = new Date(duree * 1000 + debut.getTime());

		zone = szone;

		tranche = stranche;
		this.largeur = largeur;
		this.cout = cout;
	}

	/*
	 * l'interface principale elle calcule la facture pour la consommation
	 * realisee jusqua l'instant "date". Elle leve une exception si l'on est a la
	 * fin de l'uf
	 */
	public double getMontant(Date date) throws Exception {
		long tempo = date.getTime() - debut.getTime();
		double temps = (double) tempo / 1000;
		// Both values are in ms. A date before debut gives a negative tempo and is caught by the
		// next test.
		if (tempo >= duree()) {
			throw new FactException("UF epuisee");
		}
		if (date.before(debut)) {
			throw new FactException("UF non commencee");
		}
		// Any started unit is billed. largeur 60 with 61 s gives 2 units and 120 s gives exactly
		// 2. largeur 0 bills per second without rounding.
		if (largeur != 0) {
			temps /= largeur;
			/* toute unite entamee est due */
			return ((long) temps + ((temps - (long) temps) != 0 ? 1 : 0)) * cout;
		} else
			return temps * cout;
	}

	public long duree() {
		return fin.getTime() - debut.getTime();
	}

	public Date getFin() {
		return fin;
	}

	/* a la fin de l'uf */
	public double getLastMontant() {
		// Uses the full length of the UF, not a given date. Any started unit is due, as in getMontant.
		long tempo = fin.getTime() - debut.getTime();
		double temps = (double) tempo / 1000;
		if (largeur != 0)
			return Math.ceil(temps / largeur) * cout;
		else
			return temps * cout;
	}

	public void print() {
		StringBuffer bf = new StringBuffer();
		bf.append(" uf:  debut ").append(debut.toString()).append(" fin ").append(fin.toString()).append(" cout ")
				.append(cout).append(" largeur ").append(largeur).append(" szon ").append(getSousZone())
				.append(" tran ").append(getTranche());
		System.out.println(bf.toString());
	}

	public int getSousZone() {
		return zone.getCode();
	}

	public int getTranche() {
		return tranche.getCode();
	}

	public int getLargeur() {
		return largeur;
	}

	public void setLargeur(int larg) {
		largeur = larg;
	}

	public void setCout(double co) {
		cout = co;
	}

	public double getCout() {
		return cout;
	}
}
