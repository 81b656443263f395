package general.factbase;

import java.io.Serializable;
import java.util.Date;

/**
 * Class qui decrit les methodes communes a tous les regimes,il ne s'agit pas 
 * de toutes les methodes des regimes mais des methodes qui peuvent etre
 * rapatriees
 */

public abstract class Regim implements Serializable{
  
  protected Regim(){}
  protected int code;/*code du regime*/
  public static final int trancheAncienne=0;
  public String libelle;
  public String description;
  public int typeRegime;
  protected int puissance;
  protected int typeTranche;
  
  public static int GLOBAL=0;
  public static int SESSION=1;
  public static final int CAUTION=3;
  public static int PROVIDER=5;
  public int getTypeRegime()
  {return typeRegime;}
  public void setTypeRegime(int type)
  {typeRegime=type;}
  public static int DERNIER=2;
  public int getTypeTranche()
  {return typeTranche;}
  public int getCode(){return code;}
  public int getPuissance()
  {return puissance;}
  public abstract UF getUf(long conso,Date date) throws Exception;
  /**
   * retourne l'unite de facturation en fonction de la consommation et de la date 
   * a laquelle on calcule les frais 
   * <B>important:</B> les methodes de cet classe sont considere comme la 
   * base de la  facturation.La seule qui peut faire une consommation dans
   * une table de la base de donnees
   * je ne peux pas permettre de faire une consommation a partir d'une instance de
   * UF qui est retournee car le passage au reseau le cas echeant, rendra plus
   * complexe l'implantation des regimes 
   */
  public UF getUf(long conso) throws Exception
  {Date date=new Date();
   return getUf(conso,date);
  }
  public double getMontant(Date debut, Date fin, long consoInit) throws Exception {
    double montant = 0.0;
    if (fin.before(debut)) 
    { throw new FactException("la fin precede le debut");}
    UF uf = getUf(consoInit, debut);
    try 
    {montant += uf.getMontant(fin);}//n'inclut pas la consommation precedent debut 
    catch (FactException e) 
    {montant += uf.getLastMontant();
     montant += getMontant(uf.getFin(), fin, consoInit + uf.duree());
    }
    return montant;
  }

}
