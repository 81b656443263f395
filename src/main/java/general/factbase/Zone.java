/*
 * A billing zone tied to a Regime. It finds the SousZone that contains a value y and caches the
 * last one it found.
 */
package general.factbase;

import java.io.Serializable;

public class Zone implements Serializable {
	private int code;
	private SousZone lastSousZone;  /* derniere sous-zone trouvee, pour eviter les aller-retours a la base */
	private Regime regime;
	private boolean newSousZone;
	String libelle;
	String description;
	
	public Zone(int code, Regime rg){
		this.code=code;
		regime=rg;
		// The placeholder SousZone has fin -1, so the first lookup always goes to the base.
		this.lastSousZone=new SousZone();
	}
	
	public Zone(Regime rg){
		code=-1;
		regime=rg;
		this.lastSousZone=new SousZone();
	}
	
	public int getCode() {
		return code;
	}
	
	public int getRegime(){
		return regime.getCode();
	}
	
	public SousZone getSousZone(int y) throws Exception{
		if (lastSousZone.getDebut()<=y && lastSousZone.getFin()>y){
			newSousZone=false;
			return lastSousZone;
		} else {
			// On a miss, the zone fetches through the regime's base, links the result back to
			// itself, and flags it as new.
			lastSousZone=regime.getBase().getSousZone(code,y);
			lastSousZone.setZone(this);
			newSousZone=true;
			return lastSousZone;			
		}
	}
	
}
