/*
 * Runs the local billing client. The constructor wires the clock, database descriptor, key
 * provider and ClientFrame, then loads providers from the Factbase into a table keyed by code. A
 * NetControleur thread checks provider connectivity every 500 ms. On each change it starts a
 * ConnectionModifier, which calls the synchronized connectionModify and from there
 * connectionOpenned or connectionClosed. Opening selects currentProvider, opens both sessions,
 * starts a ControlThread and commits. ControlThread then updates elapsed time, consumption and
 * credit twice a second until connectionClosed calls finish. currentProvider, ct and workgroup are
 * shared across these threads.
 */
package general.factbase;

import InterGest.securite.ConfigParam;
import InterGest.securite.ReseauClient;
import InterGest.util.AutoKeys;
import InterGest.util.DataDescriptor;
import InterGest.util.Horloger;
import InterGest.util.Messager;
import InterGest.util.PasswordControler;
import InterGest.util.PasswordDialog;
import InterGest.util.db;

import java.awt.Toolkit;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;



public class PersonnalCounter extends ActiveSession implements PasswordControler{
	
	private Vector sessions;
	
	private NetControler controleur;
	private int nbProviders;
	private Hashtable providers;
	private Provider currentProvider;
	private boolean workgroup=false;
	private PasswordDialog pf;
	ClientFrame appliFrame;
	MessageDigest md;
	private ControlThread ct;
	/**
	 * The constructor sets this, so getCompter returns the most recently constructed instance, or
	 * null before any.
	 */
	private static PersonnalCounter myCompter;
	/**
	 * Holds the last Provider built by the constructor's loop. With exactly one provider, it
	 * becomes currentProvider.
	 */
	private Provider p;
	public static PersonnalCounter getCompter() {
		return myCompter;
	}
	
	public PersonnalCounter(){}
	public PersonnalCounter(String url,String login,String passWord, String driver) throws Exception{
		db.write("personnal");
			
			myCompter=this;
			setTimeProvider(new Horloger(new ReportControler()));
			
			setDataDescriptor(new DataDescriptor(url,login,passWord,driver));
			setKeyProvider(new AutoKeys(this));
        // workgroup still holds its initial false here, so the personal frame type is chosen and
        // no PasswordDialog is created.
        appliFrame=new ClientFrame(this);
          if (workgroup)appliFrame.setType(ClientFrame.WORKGROUP); 
          else appliFrame.setType(ClientFrame.PERSONNAL);
        if (workgroup) pf=new PasswordDialog(appliFrame,this);

        appliFrame.packs();
        createFactbase();
        fb.setDataDescriptor(getDataDescriptor());
        ResultSet provider=fb.getProvider();
        providers = new Hashtable();
       // A row whose Provider construction throws is skipped. A later row with the same code
       // replaces the earlier entry, so nbProviders counts distinct codes.
       while (provider.next()) {
	       try{
         p=new Provider(provider.getInt("code"),provider.getInt("codeGroupe"),provider.getString("libelle"),provider.getString("telephone"),provider.getString("login"),provider.getString("password"),provider.getString("adresse"));
      }
  	      catch (Exception e){continue;}
       providers.put(new Integer(p.code), p);
       }
       provider.close();
       nbProviders=providers.size();

       // With exactly one provider, its session opens at once. Otherwise currentProvider stays
       // null until connectionOpenned or setProvider(int) selects one.
       if (nbProviders == 1) {currentProvider = p;
       p.openSession(fb,this,this);}
       // This must come after providers is filled, because NetControleur's constructor takes its
       // first element.
       Thread t = new Thread(new NetControleur());
       t.start();
        // In personal mode the built-in system/manager account is verified and the menu is built
        // for user code 1.
        if (!workgroup) {super.verify("system","manager");appliFrame.createMenuBar(fb,1,1);appliFrame.editMask(false);}
        else appliFrame.editMask(true);
       db.write("fpersonnal");
		}
		


	public void stopClient() throws Exception{
		
	}
	/**
	 * Menus are built only after super.verify succeeds, so a failed login throws before the frame
	 * changes.
	 */
	public synchronized void verify(String login,String password) throws Exception{
		db.write("pverify");
		super.verify(login,password);
		long code=userConso.getUserCode();
		appliFrame.createMenuBar(fb,code,1);
		appliFrame.pack();
		appliFrame.editMask(false);
		db.write("fpverify");
	}
	public void openSession(int providerCode) throws Exception{
		
		
	}
	public void createConnexion(String teleph, String login,String password){
	}
	public void connectionClosed(Date temp) throws Exception{
		// The control thread is stopped first, so it no longer updates consumption while the
		// sessions are being closed.
		if (ct != null) ct.finish();
		closeSession(temp);		
		currentProvider.closeSession(temp);
		ct = null;
	}
	public void setProvider() throws  Exception{
		db.write("setProvider");
		int i=0;
		// Exactly one provider's mask must equal the local network address. If none match, or two
		// match (i = 2), currentProvider is reset to null and an exception is thrown.
		String ipAdress=ReseauClient.getNetworkAdress(InetAddress.getLocalHost().getHostAddress());
          	for (	Enumeration e = providers.elements(); e.hasMoreElements();) {
                	Provider p=(Provider)e.nextElement();
			if (ipAdress.compareTo(p.getMask())==0){
                        	i++;
                        	currentProvider=p;
                	}
        	}
        if (i!=1) {
                currentProvider=null;
                throw new Exception("ne peut determiner le provider");
        }
        else{
	       	db.write("fsetProvider");
        }


	}
	public void createConnexion() throws Exception{
		if (currentProvider!=null){
			currentProvider.createConnexion();
		}
	}


	/**
	 * The first provider whose code matches becomes current and opens its session. An unknown code
	 * changes nothing.
	 */
	public void setProvider(int pcode) throws Exception
	{
		Enumeration e = providers.elements();
		while (e.hasMoreElements()) {
                	Provider ptemp = (Provider) e.nextElement();
			if (ptemp.code == pcode) {
				currentProvider = ptemp;
				ptemp.openSession(fb,this,this);
			        return;
			}
		}	
	}
	public void connectionOpenned(Date temp){
			try {
    			// If automatic selection fails, this thread polls every 5 s and shows a prompt
    			// until another caller, such as setProvider(int), sets currentProvider.
    			if (currentProvider==null)setProvider();
    	        }
    		catch (Exception e11) {
    			while (currentProvider == null) {
					try{
    						Thread.sleep(5000);
    						if (currentProvider == null) Messager.showSmallMessage("Probleme","veuillez specifier le provider",1,15000);
    						}
					catch (Exception e) {}
    			}
    		}

		// The user and provider sessions and the control thread are started inside one
		// transaction. Any failure rolls it back and tells the user the connection is not billed.
		try {
			openSession(temp);
			currentProvider.openSession(temp);
			ct = new ControlThread(this);
			ct.start();	
			fb.commit();
		}

		catch (Exception e) {
	       		   try{	
		   		fb.rollback();
		   	}
		   	   	catch (Exception e1) {}	

   			 Messager.showSmallMessage("Probleme",e.getMessage()+" la connexion n'est pas facturee",1,15000);

		}	
	 }
	
	static class ControlThread extends Thread {
		
		boolean actif;
		volatile boolean finboucle; 
		private final PersonnalCounter owner;
		ControlThread(PersonnalCounter owner) { this.owner=owner;}
		public void run(){
			actif=true;
			// credit starts from the user's current balance and is replaced by each updateConso
			// result.
			double credit=owner.userConso.credit;
			int nbechecs=0;
			boolean brake=false;
			double montant=0;
			Date debd=owner.getTime();
			// Elapsed time is measured from this start. For example, a read of 90 000 ms later
			// shows 1.5 minutes to the user.
			long debtemps=debd.getTime();
			while (actif) { 
				try {
					Thread.sleep(500);
					debd=owner.getTime();
					long currtemps=debd.getTime();
					owner.appliFrame.notifyUserTime(currtemps-debtemps);
					// finboucle is false only while a pass is updating, and finish waits on it.
					finboucle=false;				
					Date date=owner.getTime();
					montant=owner.currentProvider.updateConso(date);
					// The provider amount is always recorded. Under a non-PROVIDER regime, the
					// user's amount is recomputed with getMontant and credit is updated from the
					// user's own tariff.
					if (owner.userRegime.getTypeRegime()!=Regim.PROVIDER){
							montant=owner.getMontant(date);
							credit=owner.updateConso(owner.workgroup);
				}
 					else credit=owner.updateConso(montant);
					// Beeps on every 500 ms pass while the workgroup credit is below 100.
					if (owner.workgroup && credit<100) {
						Toolkit.getDefaultToolkit().beep();
					}
					if (owner.currentProvider.consumed()) {
						finboucle=true;
						break;
					}
					owner.notifyUser(credit);
					// When credit runs out, a refreshed credit is fetched. The loop stops once the
					// current amount reaches it.
					if (owner.workgroup && credit<=0)	{	
						credit=owner.updateCredit();
						System.out.println("nouveau credit "+credit);
						if (montant>=credit) actif=false;
					}
					nbechecs=0;
        		        finboucle=true;
				}catch (Exception e) { nbechecs++;finboucle=true; 
		
				// nbechecs counts consecutive failures and resets to 0 after any good pass. After
				// 100 failures, at least 50 s of 500 ms waits, the loop ends and the user session
				// is closed.
				if (nbechecs==100) break;}
			}
			try{
				finboucle=true;
				if (nbechecs==100) owner.closeSession(owner.getTime());
			}
			catch (Exception e){}	
		}
		/**
		 * Clears actif, then waits in 100 ms steps until the current pass is not mid-update before
		 * stopping the thread.
		 */
		void finish(){
			actif=false;
			while(!finboucle)
				try{sleep(100);}catch(InterruptedException e){}
			stop();	
		}
	}

	

	private void notifyUser(double d) {
		
		// In personal mode the value is shown negated.
		if (workgroup) appliFrame.notifyUser(d);
		else appliFrame.notifyUser(-d);
	}



	public void quit(){
		// In workgroup mode, quit does nothing. Otherwise the control thread is stopped before the
		// JVM exits.
		if (workgroup) return;
		if (ct != null) ct.finish();
		System.exit(0);
	}



	public void cancel() {
		try{
			if (workgroup) return;
			else {	
				System.exit(0);
		}
		}
		catch (Exception e){
			Messager.showSmallMessage("Problème","Problème à la sortie",1,15000);
		}
	}



	public void changePassword(String lastPassword, String newPassword) throws Exception{

	// The SHA digest bytes are turned into a String with UTF-8, to match the form stored in
	// digestPassword. The new password is saved only when the trimmed old one hashes to that same
	// value.
	MessageDigest md = MessageDigest.getInstance("SHA");
	md.update(lastPassword.trim().getBytes("UTF-8"));
	String digest=new String(md.digest(),"UTF-8");
	md.reset();
	if (super.digestPassword.compareTo(digest) != 0 )throw new Exception("l'ancien mot de passe n'est pas correct");
	md.update(newPassword.trim().getBytes("UTF-8"));
	digest=new String(md.digest(),"UTF-8");
	md.reset();
	fb.modifyPassword(userConso.getUserCode(),digest);
}


  /**
   * synchronized, so open and close calls from separate ConnectionModifier threads run one at a
   * time.
   */
  public synchronized void connectionModify(Date date,boolean bol) throws Exception{
      if (bol) connectionOpenned(date);
      else connectionClosed(date);
  }
     /**
      * Every 500 ms, this loop checks the first provider, then the others, and acts only on
      * changes of the connected flag. Each change is handed to a new thread, so the loop does not
      * block on session or database work.
      */
     class NetControleur implements Runnable{
	private boolean connected=false;
	private Provider firstProvider;
	NetControleur(){
		Enumeration e=providers.elements();
		if (e.hasMoreElements()) firstProvider=(Provider)e.nextElement();
	}
        public void run(){

                boolean bol=false;
                db.write("debut controle");
                while (true){
                        try {
                                Thread.sleep(500);
                        }
                        catch (Exception e){}
                        // decon is taken before the check, so a disconnection is dated at the
                        // start of the poll that found it.
                        Date decon=getTime();
                        if (firstProvider!=null) bol=firstProvider.isConnected();
                        Date con=getTime();
                        if (!bol){
                                for (Enumeration e=providers.elements();e.hasMoreElements();){
                                                Provider temp=(Provider)e.nextElement();
                                                bol=temp.isConnected();
                                                if (bol){
                                                        con=getTime();
                                                        break;
                                                }


                                }
                        }
                        if (bol && !connected) {
                                db.write("connecte");
                                connected=true;
                                Thread t = new Thread(new ConnectionModifier(con,true));
                                t.start();
                        }
                        else if (!bol && connected) {
                                db.write("deconnecte");
                                connected=false;
                                Thread t= new Thread(new ConnectionModifier(decon,false));
                                t.start();
                        }

                }
        }
  }




        class ConnectionModifier implements Runnable{
        Date d;
        boolean type;
        ConnectionModifier(Date date,boolean bool){
                d=date;
                type=bool;
        }
        public void run(){
                 try {
                        connectionModify(d,type);
                }
                 catch (Exception e){
                 Messager.showSmallMessage("Probleme","ce programme a rencontre des problemes lors de l'enregistrement de la session",1);}

        }

}
	
	

	/**
	 * A look-and-feel failure is ignored. Any error while reading the configuration or building
	 * the counter is printed and reported in a message box.
	 */
	public static void main(String[] args) throws Exception{
	
	String url="";
	String login="";
	String password="";
	String driver="";
	db.write("main");
        try {

		UIManager.setLookAndFeel(new MetalLookAndFeel());

        }

        catch(Exception e) {

        }


	try {
		ConfigParam cp=ConfigParam.readParams();
		if (cp.isValid()) System.out.println("config correcte");
		else throw new Exception("config incorrecte");
			DataDescriptor dat=cp.getDataDescriptor();
		    new PersonnalCounter(dat.url,dat.login,dat.passWord,dat.driver);
		}
	catch (Exception e) {
			System.out.println(e.getMessage());
			Messager.showSmallMessage("Erreur"," configuration mal faite",1);
            System.out.println("probleme de CREATION OBJET RMI DU SERVEUR");
                e.printStackTrace();
}
    }
}
