package general.factbase;

import java.util.Calendar;

/** Base qui stocke les regimes definis par defaut*/

public interface RegimeProvider {
	  public Tranche getTranche(int code,long conso) throws Exception;
	  public int getCodeZone(int code,Calendar c) throws Exception;
	  public UF ufParams(UF uf) throws Exception;
	  public SousZone getSousZone(int codeZone,int minutes) throws Exception;
}
