package general.factbase;

import InterGest.util.Horloge;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**<P>Class qui constitue les regimes pre-definis.</P>
 * <P>Un regime peut etre global,par poste(Midas) ou par contrat.Il se reference
 * par un code (Ce code ne doit ^etre negatif). Il correspond a  une facon de definir
 * le prix d'une unite durant le temps.()definition des tranches,des SousZones et
 * des zones).</P>
 * <P>Cela revient a utiliser une meme methode pour le calcul du cout de
 * l'intervalle de temps commencant par le debut de la premiere zone et 
 * finissant par la fin de la derniere zone.On sait toujours les limites du 
 * l'intervalle ainsi defini.</P>
 * <P>Un utilisateur dans un contexte donne est oblige de recharger une nouvelle
 * fois et de refaire un select de la table des unites de facturation,
 * a la fin de cet intervalle.En attendant il continue a utiliser l'intervalle 
 * en cours afin surtout de ne pas avoir a charger les donnees d'un  autre contexte 
 * (Donnees de type UF plus les limites et les coefficients (période en minutes et
 * tranche de type horaire)</P>
 * <P>On definit deux types de regime:le regime de niveau une ou
 * tranches vis-a-vis de la consommation et un regime de niveau deux
 * (allant chercher les differentes tranches de niveau 1)</P>
 * */

public class Regime extends Regim implements Facturateur,Serializable{

  public static final int trancheAncienne=0;
  private int zone;
  private Zone lastDay;
  private Tranche lastTranche;
  private SousZone lastSousZone;
  private boolean trancheChange=false;
  private UF lastUf;
  private transient RegimeProvider fb;
  private double lastMontant;
  private long lastConso;
  private boolean sousZoneChange=false;
  private UF cautUf;
  private double derCout;
  
  public void setRegimeProvider(RegimeProvider rp)
  {fb=rp;}
  /**
   * constructeur par defaut
   */
  public Regime() {}    


  /**
   * Objet qui decide combien ^tre facture
   * @param code le code du regime
   * @param puiss la puissance de l'unite de facturation
   * @param fb la base qui stocke les instances de regimes
   */

  public  Regime(int code,int puiss,RegimeProvider fb,int typeTranc)
  {this.fb=fb;
   this.code=code;
   puissance=puiss;
   lastDay=new Zone(this);
   lastTranche=new Tranche(this);
   zone=-1;
   typeTranche=typeTranc;
   lastConso=0;lastMontant=0;
  }
  
  public Regime(int code,int puiss,int typeRegime,int typeTranc,RegimeProvider fb)
  {this(code,puiss,fb,typeTranc);
   this.typeRegime=typeRegime;
  }


  private Zone getZone(Calendar c) throws Exception
  {int day=c.get(Calendar.DAY_OF_YEAR);    

   if(zone==day)return lastDay;
   lastDay=new Zone(fb.getCodeZone(code,c),this);

   zone=day;
   return lastDay;
  }

  public  RegimeProvider getBase()
  {return fb;}

  private Tranche getTranche(long conso) throws Exception
  {try{lastTranche.getReste(conso,puissance);
       trancheChange=false;
       return lastTranche;
      }
      catch(FactException e)
    
      {
       long x=conso/puissance;
       lastTranche=fb.getTranche(code,x); 
      
       lastTranche.setRegime(this);
       trancheChange=true;
       return lastTranche;
      }
  }

  public UF getUf(long conso,Date date) throws Exception{
    
   Calendar c =new GregorianCalendar();
   c.setTime(date);
   System.out.println("je calcule la zone");   
   Zone x=getZone(c);
   System.out.println("je calcule la sous zone");   
   SousZone sz=x.getSousZone(Horloge.getMinutesOfDay(c));
   System.out.println("je calcule la tranche");   
   Tranche y= getTranche(conso);
   lastSousZone=sz;
   lastUf=new UF(sz,y,1,1.0,c,conso,puissance);
   UF tempuf=fb.ufParams(lastUf); 
   tempuf.print();
   lastUf.setCout(tempuf.getCout());
   lastUf.setLargeur(tempuf.getLargeur());
   return lastUf;
  }
  
  public UF getUf(long conso) throws Exception


  {Date date=new Date();
   return getUf(conso,date);

  }

  
  public double getMontant(Date debut,Date fin,long consoInit) throws Exception{
   
   if(fin.before(debut))throw new FactException("la fin precede le debut");
   if( typeTranche ==CAUTION &&cautUf==null)
   {  cautUf=getUf(0,new Date());  
      lastUf=null;
   }
   if(lastUf==null)
   {lastUf=getUf(consoInit,debut); 
    if(typeTranche==DERNIER )
    {derCout=lastUf.getCout()*consoInit; 
    }
   }
   while(lastUf.getFin().before(fin))
   {lastMontant+=lastUf.getLastMontant();
    lastConso+=lastUf.duree()/1000;
    getUf(consoInit+lastConso,lastUf.getFin());

   }
   if(typeTranche==DERNIER )
   return ((fin.getTime()-debut.getTime()+consoInit)*lastUf.getCout()-derCout)/1000;
   else if(typeTranche==CAUTION)
   {if(consoInit==0)
    {if(lastConso!=0)
     return cautUf.getCout()+
            (fin.getTime()-debut.getTime()-cautUf.duree())*lastUf.getCout()/1000;
     else
     return cautUf.getCout();
    }
    else if(lastConso!=0)
            return      (fin.getTime()-debut.getTime()-cautUf.duree())*lastUf.getCout()/1000;
   else return 0;
   }
   else
   return lastMontant+lastUf.getMontant(fin);

   
  }

  public void init()
  {
   lastUf=null;lastMontant=0;lastConso=0;cautUf=null;
  }
  double getLastConsumedMontant()
  {if(lastUf==null)
   return 0;
   return (lastUf.getLargeur()!=0)?lastUf.getCout():0;
  }

  
 

}
