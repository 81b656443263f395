package general.factbase;

import InterGest.securite.ReseauServeur;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;

public class FermeurDeSession implements Runnable{
	/**
	 * Static, so every constructor call replaces the Factbase and date for all instances.
	 */
	static Factbase fb;
	static Date date;
	public FermeurDeSession(Factbase f,java.util.Date dat){
		fb=f;
		date=dat;
	}
	public static void setFactbase(Factbase f){
		fb=f;
	}
	public static void setDate(java.util.Date dat){
		date=dat;
	}
	public void run(){
		try {
			long finia=fb.getBreakInfo();
			// The state is updated even when no break is recorded.
			fb.updateInfoState(9);
			// -1 means there is no abnormal stop to report.
			if (finia==-1)return;
			Date fin = new Date(finia);
			fb.createEvent(-1,3,-1,ReseauServeur.df.format(fin),"arret anormal du serveur");
			//cree l'evenement dans le journal pour indiquer l'arret anormal
			ResultSet rs = fb.getAllActiveSession();
			// Every active session is closed at the time of the break, not the restart time.
			while (rs.next()){
				int codeSession=rs.getInt(1);
				reportSession(codeSession,rs.getInt(2),(long)rs.getDouble(3),fin.getTime(),rs.getString(4),rs.getLong(5));
			}
			rs.close();
			fb.closeReportConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void reportSession(int codeSession,int codeUser,long debut,
			long fin,String host,long consoDebut)throws Exception{	
	
		//methode appelée qui ferme la session dans le cas du redemmarrage du serveur suite 
		//a un crash.
		Consommation conso=fb.getUserConso(codeUser);
		Regime regime=fb.getRegime(conso.getRegime());
		regime.setRegimeProvider(fb);
		Vector regimes=new Vector(1);
		regimes.addElement(regime);
		// la partie deja ecrite (tempsConso depuis le debut) est rendue avant de facturer le tout
		Session s=new Session(codeUser,new Date(debut),new Date(debut+1000*(conso.tempsConso-consoDebut)),regimes,consoDebut);
		conso.credit+=s.getLastMontant();
		s.setFin(new Date(fin));
		conso.credit-=s.getLastMontant();
		conso.tempsConso=consoDebut+s.getDuree()/1000;
		s.userConso=conso;
		s.code=codeSession;
		fb.closeSession(s);
	}
}
