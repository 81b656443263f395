/*
 * Describes a time window from debut inclusive to fin exclusive that belongs to a Zone, and
 * computes the seconds left before the window closes.
 */
package general.factbase;

import InterGest.util.Horloge;

import java.io.Serializable;
import java.util.Calendar;

/*
 * represente une zone d'utilisation ayant un tarif particulier (par exemple la
 * nuit)
 */

public class SousZone implements Serializable {

	private int code;
	private int debut;
	private int fin;
	private Zone zone;
	public String libelle;
	public String description;

	public SousZone(int cod, int deb, int fi, Zone zone) {
		code = cod;
		debut = deb;
		fin = fi;
		this.zone = zone;
	}

	public void setZone(Zone sz) {
		zone = sz;
	}

	public SousZone() {
		// With fin at -1 the window is empty, so Zone's range check always misses it.
		fin = -1;
	}

	public int getCode() {
		return code;
	}

	public int getZone() {
		return zone.getCode();
	}

	public int getFin() {
		return fin;
	}

	public int getDebut() {
		return debut;
	}

	public int getReste(Calendar c) throws FactException {
		int tps = Horloge.getMinutesOfDay(c);
		// Example: tps 1410, fin 1440 and seconds-of-day 84615 give 86400 - 84615 = 1785.
		if (tps >= debut && tps < fin)
			return fin * 60 - Horloge.getSecondsOfDay(c);
		else
			throw new FactException("ne correspond pas a la zone");
	}
}
