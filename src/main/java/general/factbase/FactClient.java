/*
 * Manages one billed user session on a workstation against a billing database, reached either
 * through a local Factbase connection or a remote RmtInterServer. A login (verify or lastverify)
 * loads the user's consumption and tariff regime, obtains a session code, records an active
 * session and starts a ControlThread. That thread meters the running amount every half second,
 * writes consumption back every updateTime milliseconds and ends the session when the credit is
 * exceeded. Ending the session always goes through closeSession, which the thread itself runs last
 * to archive the Session and rebuild the window. Most data calls prefer the local Factbase and use
 * the remote server when getFactbase returns null.
 */
package general.factbase;

import InterGest.securite.ReseauClient;
import InterGest.securite.RmtInterServer;
import InterGest.util.Crypteur;
import InterGest.util.DataDescriptor;
import InterGest.util.FactBean;
import InterGest.util.Horloger;
import InterGest.util.KeyProvider;
import InterGest.util.LocalKeyProvider;
import InterGest.util.MemoryManager;
import InterGest.util.Messager;
import InterGest.util.PasswordControler;
import InterGest.util.PasswordDialog;
import InterGest.util.SerializableMenuBar;
import InterGest.util.TimeControler;
import InterGest.util.TimeProvider;
import InterGest.util.db;

import java.awt.Toolkit;
import java.net.InetAddress;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class FactClient implements PasswordControler,KeyProvider,TimeControler,RegimeProvider {
	private FactBean bean=FactBean.getFactBean();
  /**
   * Number of consecutive failed loop iterations after which ControlThread ends the session; a
   * successful periodic write resets the count.
   */
  public static int maxEchecs=3;
  ReseauClient myrc;

  /**
   * Interval between consumption writes, in milliseconds: 180*1000 is three minutes.
   */
  public static int updateTime=180*1000;
  /**
   * Host code stamped on the Session; verify only sets it when a local Factbase is available,
   * otherwise it keeps its previous value.
   */
  private int codeHost;

  PasswordDialog pf;

  /**
   * setReseauClient
   *
   * @param rc ReseauClient
   */
  public void setReseauClient(ReseauClient rc){
    myrc=rc;
  }


	public static String advertMessage="Bienvenue!";

  /**
   * Built by setKeyProvider as a LocalKeyProvider around the given provider; the constructor
   * passes this client.
   */
  KeyProvider keys;
	ClientFrame appliFrame;
  MessageDigest md;
  RmtInterServer fs;
  Factbase fb;
  Consommation userConso;
  Regime userRegime;
	int codeSession;
	/**
	 * Non-null from login until closeSession's teardown finishes; stopClient polls for it to
	 * become null.
	 */
	private volatile ControlThread ct;
	private static FactClient myClient;
	/**
	 * Static so other classes can read the logged-in user through getUserCode; both login paths
	 * reset it to -1 first, so a failed login leaves -1.
	 */
	private static int codeUtili;
  private static int userStatus;

  private String digestPassword;

	public void setKeyProvider(KeyProvider key){
		keys=new LocalKeyProvider(key);
	}

	private void setMyClient(FactClient fc){
		myClient=fc;
	}

	public static FactClient getClient(){
		return myClient;
	}

  public static int getUserCode(){
    return codeUtili;
  }

  public static int getUserStatus(){
    return userStatus;
  }


  protected static DataDescriptor dd;

  private TimeProvider timeProvider;

  public static DataDescriptor getDataDescriptor(){
    return dd;
  }

  private String host;

	private Session s;
  private Vector regimes=new Vector(1);
	/**
	 * Consumed time and credit as loaded at login, the baselines from which updateConso derives
	 * the current values.
	 */
	private long consoInit;
	private double creditInit;
	/**
	 * True while a session runs; ControlThread loops on it, and clearing it is how any caller ends
	 * the session.
	 */
	private boolean sessionOpenned;
	private String title;

  private MemoryManager myMemManager;

	/**
	 * Registers itself as the static client first. Any failure is shown as a warning and rethrown.
	 */
	public FactClient(String title) throws Exception{
    try{
       myMemManager=new MemoryManager();
       myMemManager.start();
      setMyClient(this);
      setTimeProvider(new Horloger(this));
      setKeyProvider(this);
      this.title=title;
    ecris("creation de l'appliFrame");
    appliFrame=new ClientFrame(this,title);
    appliFrame.packs();
    	// Local host name, passed when creating the active session and used to look up codeHost.
    	host=InetAddress.getLocalHost().getHostName();
    }
    catch(Exception e){
			Messager.showSmallMessage("Avertissement","Probleme de demarrage",1);
			throw e;
    }
  }


  void ecris(String st){
    System.out.println(st);
  }

  /**
   * The mask is enabled only when the frame is hidden; the advert starts in either case.
   */
  public void show(){
    if(!appliFrame.isVisible())
    appliFrame.editMask(true);
    appliFrame.startAdvert(advertMessage);
  }

  /**
   * requestServer
   */
  void requestServer(){
  	ecris("req "+myrc);
  	myrc.requestServer();
  }

  public void close(){
  	try{
      if(ct!=null) closeSession();
    }
    catch(Exception e){
    }
    try{
      fs.close();
    }
    catch(Exception e){
    }
    if(appliFrame!=null) appliFrame.close();
    
  }

  public void setTimeProvider(TimeProvider tp){
    timeProvider=tp;
  }


	//
	//Actions sur le server principal
	//
  public void setServer(RmtInterServer server) throws RemoteException{
    // The data descriptor is read from the server here and later supplies the connection for
    // createFactbase, so this must run before any local Factbase is built.
    fs=server;
    dd=fs.getDataDescriptor();
    db.write(""+dd);

    try{
               // Requests one SESSION key through the key provider; failures are printed and do
               // not stop setServer.
               keys.getNext("SESSION","code",1);
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
  }

  public void cancel(){

  }

  /**
   * Tries the local Factbase first and falls back to the server when getFactbase returns null.
   */
  private SerializableMenuBar getMenuBar(String login,String password)throws
			Exception{
  	Factbase fa=getFactbase();
    try{
      return fa!=null ? fa.verify(login,password)
  						 : fs.verify(login,password);
    }
    catch(ConnectException ce){
   	 // After asking for a new server, the same call is retried; each further ConnectException
   	 // repeats this.
   	 requestServer();
      return getMenuBar(login,password);
    }
  }

  private Object vMonitor=new Object();

  /**
   * Remote-driven login; returns at once if a session is already open, and serialises concurrent
   * attempts on vMonitor.
   */
  public void verify(String login,String password) throws Exception {
    if(sessionOpenned) return;
    codeUtili= -1;
    userStatus= -1;
    password=password.trim();
    // Only the digest is kept, so changePassword can check the old password without storing it in
    // clear.
    String digest=Crypteur.digest(password);
    digestPassword=digest;
		long comi;
    comi=System.currentTimeMillis();
		synchronized(vMonitor){
			try{

				Factbase fa=getFactbase();
				// A failure to find the host code is ignored and codeHost stays as it was.
				if(fa!=null) try{ codeHost=fa.getHostCode(host); }catch(FactException fe){}
				SerializableMenuBar menuBar=getMenuBar(login,password);
			  appliFrame.setCreatedMenuBar(menuBar);
			  userConso=menuBar.getUserConso();
			  userRegime=menuBar.getUserRegime();
              System.out.println("codreg "+userRegime.getCode());
              System.out.println("codut "+userConso.getUserCode());
			  userRegime.setRegimeProvider(this); // maj automatique
				consoInit=userConso.tempsConso;
				creditInit=userConso.credit;
				//on recupere une cle
				ecris("getnetxsession");
				Date dateur=timeProvider.getTime();
		  long tempdebuts=dateur.getTime();
                // Taking the larger of the SESSION and SESSIONACTIVE keys gives a code not below
                // any code already used for an active session; for example keys 120 and 125 give
                // 125.
                codeSession=(int)keys.getNext("SESSION","code",1);
                //pour fiabiliser les codes de session
                        int codeActSession=(int)keys.getNext("SESSIONACTIVE","code",1);
                        codeSession=(codeSession>=codeActSession)?codeSession:codeActSession;
                System.out.println("codesession "+codeSession);
		  long tempdebutss=dateur.getTime();
		  ecris("figetnetxsession");
		  System.out.println(System.currentTimeMillis()-comi);
		 System.out.println("tempcle ="+(tempdebutss-tempdebuts));
		  long tempdebut=dateur.getTime();
		  // Registers the active session with the start time read once above, through the local
		  // base when present or the server otherwise.
		  ecris("createactive");
		  if(fa!=null)
		    fa.createActiveSession(codeSession,userConso.getUserCode(),host,tempdebut);
		  else{
		    fs.createActiveSession(codeSession,userConso.getUserCode(),host,tempdebut);
		  }
		  ecris("ficreact");
		  regimes=new Vector(1);
		  regimes.addElement(userRegime);
		  //on cree le thread de control
		  ct=new ControlThread(this);
			// User code and status are published only after the active session exists, so a
			// failure before this leaves them at -1.
			codeUtili=menuBar.getUserCode();
			userStatus=menuBar.getUserStatut();
                  System.out.println(System.currentTimeMillis()-comi);
                  comi=System.currentTimeMillis();
			bean.setUserStatus(userStatus);
                 System.out.println("tstat ="+(System.currentTimeMillis()-comi));
                 comi=System.currentTimeMillis();
		appliFrame.editMask(false);
		// The flag is set before ct.start so the control loop does not exit at once; the thread
		// sets it again on start.
		sessionOpenned=true;
        appliFrame.stopAdvert();
			ct.start();
                System.out.println("tmask="+(System.currentTimeMillis()-comi));
			}
			catch(RemoteException re){
			  try{
			    // The server's underlying cause is rethrown when it is an Exception; otherwise the
			    // ClassCastException leads to rethrowing the RemoteException itself.
			    throw (Exception)re.detail;
			  }
			  catch(ClassCastException ecce){
			    throw re;
			  }
			}
			catch(Exception eb){
				// Any other failure releases the local base, which only closes it when releasable
				// is true.
				releaseBase();
				throw eb;
			}
		}
		}
  /**
   * Login that checks the credentials on the server for the menu bar, then repeats the checks and
   * builds the session against the local Factbase.
   */
  public void lastverify(String login,String password) throws Exception {
	if(sessionOpenned) return;
	synchronized(vMonitor){
	  try{
	  // A remote failure here propagates before any local state is reset.
	  appliFrame.setMenuBar(fs.verify(login,password));

	  }
	  catch(RemoteException re){
		throw re;
	  }
      if(!sessionOpenned){

      codeUtili= -1;
      userStatus= -1;
      password=password.trim();
      String digest=Crypteur.digest(password);
      digestPassword=digest;

				// fb is created lazily; dd must already be set by setServer.
				if(fb==null)
			    createFactbase();
				long comi=System.currentTimeMillis();
	      // The user is matched on login and password digest; no row means wrong credentials,
	      // handled by the final else.
	      ResultSet rs=fb.getUser(login,digest);
        if(rs.next()){
						long code=rs.getInt("code");
            int statut=rs.getInt("statut");
            // Each refusal closes the result set before throwing.
            if(statut==Utilisateur.SUSPENDU){
              rs.close();
            	throw new FactException("utilisateur suspendu");
           }
          // Administrators may open several sessions; other users are refused while a session is
          // open under their account.
          if(statut!=Utilisateur.ADMIN&&fb.checkSessionOuverte(code)){
              rs.close();
              throw new FactException("Session deja ouverte sous votre compte");
          }
          int cogroup=rs.getInt("codegroupe");
          rs.close();
          userConso=fb.getUserConso(code);
          // A credit of zero or less refuses the login.
          if(userConso.credit<=0)
            throw new FactException("credit epuise");
          else{
           consoInit=userConso.tempsConso;
           creditInit=userConso.credit;
					 userRegime=fb.getRegime(userConso.getRegime());
				//on recupere une cle
				Date dateur=timeProvider.getTime();
	                                System.out.println(System.currentTimeMillis()-comi);
		long tempdebuts=dateur.getTime();
         // Unlike verify, the code comes only from the SESSION key.
         codeSession=(int)getNext("SESSION","code",1);
        long tempdebutss=dateur.getTime();
		System.out.println("tempcle ="+(tempdebutss-tempdebuts));
				// Menu creation is retried once after closeMenu; a second failure refuses the login.
				// fb is dropped only when the second closeMenu also fails.
				try{
					appliFrame.createMenuBar(fb,code,cogroup);
				}
				catch(Exception e){
					e.printStackTrace();
					try{

						fb.closeMenu();
					}
					catch(Exception exxe){
						exxe.printStackTrace();
					}
					try{
					appliFrame.createMenuBar(fb,code,cogroup);
					}catch(Exception exp){
						try{
							fb.closeMenu();
						}catch(Exception exxe){
							exxe.printStackTrace();
							fb=null;
							throw new FactException("Creation de menu "+
													"Echou\u00e9e, essayez \u00e0 nouveau");
						}
						throw new FactException("Creation de menu "+
												"Echou\u00e9e, essayez \u00e0 nouveau");
					}
				}
				long tempdebut=dateur.getTime();
 				// Up to five attempts; if all fail, only stack traces are printed and the login
 				// continues.
 				for(int i=0;i<5;i++){
					try{
						fb.createActiveSession(codeSession,userConso.getUserCode(),host,tempdebut);
					}
					catch(Exception e){
						e.printStackTrace();
						continue;
					}
					break;
				}
				regimes=new Vector(1);
	  	    regimes.addElement(userRegime);
				//on cree le thread de control
				ct=new ControlThread(this);
                  System.out.println("on cree la fentre du client");
         comi=System.currentTimeMillis();
                  System.out.println(System.currentTimeMillis()-comi);
                  comi=System.currentTimeMillis();
                 appliFrame.packs();
		codeUtili=(int)code;
        userStatus=statut;

		System.out.println(System.currentTimeMillis()-comi);
		comi=System.currentTimeMillis();			
		bean.setUserStatus(statut);
		System.out.println("tstat ="+(System.currentTimeMillis()-comi));
		comi=System.currentTimeMillis();			
                  appliFrame.editMask(false);
      sessionOpenned=true;
			ct.start();//le start de ControlThread lance son run()
                         System.out.println("tmask="+(System.currentTimeMillis()-comi));
    }
  }
  else{
    rs.close();
    throw new FactException("parametres incorrects");
                }
    }
	}
  }

  /**
   * Needs digestPassword from a prior login; the new digest is stored only after the base accepts
   * it.
   */
  public synchronized void changePassword(String lastPassword,String newPassword) throws Exception {
  	try{
  		Factbase fa=getFactbase();
			String digest=Crypteur.digest(lastPassword.trim());
        if(digestPassword.compareTo(digest)!=0)
          throw new Exception("l'ancien mot de passe n'est pas correct");
        digest=Crypteur.digest(newPassword.trim());
        if(fa!=null)
          fa.modifyPassword(userConso.getUserCode(),digest);
        else fs.modifyPassword(userConso.getUserCode(),digest);
        digestPassword=digest;
      }
      catch(ConnectException ce){
			requestServer();
        changePassword(lastPassword,newPassword);
      }
  }

  /**
   * The new Factbase is fully configured before being assigned, so fb never refers to a half-built
   * instance.
   */
  private void createFactbase() throws Exception {
    Factbase temp=new Factbase();
    temp.setKeyProvider(keys);
    temp.setConnection(dd.getConnection());
    temp.setDataDescriptor(dd);

    fb=temp;
  }

  /**
   * When true, getFactbase rebuilds a closed or missing local base; when false, a missing fb makes
   * callers use the server.
   */
  public static boolean localbase=true;
  public static boolean releasable=false;

  /**
   * A null fb makes isClosed throw, which sends control to the catch that rebuilds the base.
   */
  Factbase getFactbase() throws Exception {
  	try{
    	if(localbase&&fb.isClosed()) createFactbase();
    }catch(Exception ex){
			if(localbase) createFactbase();
    }finally{
    	// A return in finally discards any exception from createFactbase, so callers get fb as it
    	// stands, possibly null.
    	return fb;
    }
  }

  /**
   * Closing and dropping the local base happens only when releasable is true; otherwise the
   * connection stays open for reuse.
   */
  public void releaseBase() throws Exception  {
    if(fb==null) return;
  	if(releasable){
    	fb.closeConnection();
      fb=null;
    }
  }


	/**
	 * Credit value last written to the base; the next write sends it so the base can detect
	 * changes made meanwhile.
	 */
	double lastUpdatedMontant=0;

  /**
   * Applies to creditInit only the change in stored credit since the last write: last written 50,
   * stored now 80, adds 30.
   */
  public double updateCredit() throws Exception {
  	try{
			Factbase fa=getFactbase();
			Consommation userState=fa!=null ? fa.getUserConso(userConso.getUserCode())
							: fs.getUserConso(userConso.getUserCode());
			creditInit+=userState.credit-lastUpdatedMontant;
    	return creditInit;
    }

    catch(ConnectException ce){

     	requestServer();
      return updateCredit();

    }
  }

  /**
   * Uses the local Factbase directly, so it needs getFactbase to return a non-null base.
   */
  public int majConso(double dum,long dut) throws Exception {
  	try{
			Factbase fa=getFactbase();
    	return fa.majConso(userConso.getUserCode(),dum,dut);
    }
    catch(ConnectException ce){
			requestServer();
      return majConso(dum,dut);
    }
  }

  /**
   * Writes the remaining credit and total duration together with the previously written values.
   */
  public void majConso(double reste,long duree,double lastUpdatedMontant,long lastUpdatedTimeValue) throws Exception {
  	try{
			Factbase fa=getFactbase();
    	fa.majConso(userConso.getUserCode(),reste,duree,lastUpdatedMontant,lastUpdatedTimeValue);
    }
    catch(ConnectException ce){
			requestServer();
      majConso(reste,duree,lastUpdatedMontant,lastUpdatedTimeValue);
    }catch(CreditChangedException cc){
	 // The base reports its current credit: with last written 50, local remaining 40 and stored
	 // 80, difference is 30 and ncredit 70; the write is repeated against 80 and the thread's
	 // credit grows by 30.
	 double difference=cc.conso.credit-lastUpdatedMontant;
      double ncredit=cc.conso.credit+reste-lastUpdatedMontant;
	 majConso(ncredit,duree,cc.conso.credit,lastUpdatedTimeValue);
      ct.incrementCredit(difference,ncredit);
      // Rethrown after the correction so lmajConso skips its own bookkeeping for this round.
      throw cc;
    }
    catch(NullPointerException np){
         // Tries to restore a missing base or consumption; the write is retried only if one of
         // them is still null, otherwise the exception is rethrown.
         if(fb==null) createFactbase();
         if(userConso==null) userConso= fb.getUserConso(codeUtili);
         if(fb!=null && userConso!=null)
              throw np;
        else{
           majConso(reste,duree,lastUpdatedMontant,lastUpdatedTimeValue);
           np.printStackTrace();
        }

    }
  }

  /**
   * Derives the final figures from the Session; durations are in milliseconds, hence the division
   * by 1000 to add seconds to consoInit.
   */
  public void updateConso() throws Exception {
			userConso.credit=creditInit-s.getLastMontant()+s.getLastConsumedMontant();
			userConso.tempsConso=consoInit+s.getDuree()/1000;
  }

	/*
	 *affiche le merci pendant 5 secondes
	 */
	public void remercier(){
		// Default text, replaced by the advertisement from the base or the server when that call
		// succeeds.
		String message="Merci";
		try{
    	Factbase fa=getFactbase();
    	message=fa!=null ? fa.getPub() : fs.getPub();
		}
		catch(Exception e){
			message="Nous esperons vous avoir satisfait \u00e0 bient\u00f4t!";
			// en cas d'echec d'envoi de la pub on envoie
			// le merci par defaut
			e.printStackTrace();
		}
    try{
			// The message runs in its own thread, stopped after five seconds of sleep.
			Thread t=new Thread(new Messager(message));
      t.start();
	    appliFrame.initMontant();
	    Thread.sleep(5000);
      t.stop();

    }catch(Exception e){}
	}


  public void closeSession() throws Exception{
	System.out.println("fermeture  de session");

      	// cas ou la fermeture se fait du cote des evenements (explicitement)
		if(sessionOpenned){
			// Called while the session runs: clearing the flag ends the control loop, which then
			// writes consumption and calls back here on its own thread.
			sessionOpenned=false;
			ct.setMustUpdateConso(true);
			return;
		}

    	// cas ou la session est close par ailleurs
		if(Thread.currentThread()!=ct){
			// Called from another thread after the flag is already false: only requests the final
			// write and leaves the teardown to the control thread.
			ct.setMustUpdateConso(true);
			return;
		}

		// From here on the code runs on the control thread, after its loop has ended.
		remercier();
		System.out.println("renouvellement de l'interface");
		appliFrame.dispose();
		// A fresh frame replaces the old one, masked and with OK disabled until the archive below
		// completes.
		appliFrame=new ClientFrame(this,title);
		appliFrame.packs();
		appliFrame.disableOk();
		appliFrame.editMask(true);
		appliFrame.startAdvert(advertMessage);

		System.out.println("maj de credits");
		updateConso(); // mis a jour du credit et du temps consomme
		// The Session is stamped with the session code and final consumption before it is
		// archived.
		s.code=codeSession;
		s.userConso=userConso;
		System.out.println("fermeture  distante");

		// interdiction d'etre notifie des nouveaux changements
		userRegime.setRegimeProvider(null);

		// Archiving must precede clearing s and ct, because stopClient treats a null ct as the end
		// of the session.
		closeSession(s);
	    sessionOpenned=false;
	    s=null;
		// stopClient waits for ct to become null, once the session is archived.
		ct=null;
	    appliFrame.enableOk();
  }

  /**
   * Archives through the local base or the server; on any failure other than a lost connection the
   * Session is written to a file instead.
   */
  void closeSession(Session s){
    	try{
        Factbase fa=getFactbase();
        if(fa!=null)
           fa.closeSession(s);
        else fs.closeSession(s);
      	// Releasing only follows a successful archive.
      	releaseBase();
      }
	    catch(ConnectException ce){
			requestServer();
         closeSession(s);
	    }
	    catch(Exception exc){
		   try{
 	         s.printToFile();
		   }
		   catch(Exception e){
		   }
		   exc.printStackTrace();
	    }
  }

  //
  // fonctions de gestion des cles
  //
  public long getNext(String table,String cle,int inc) throws Exception {
  	// Keys always come from the server, never from the local base.
  	try{
      return fs.getNext(table,cle,inc);
    }
    catch(ConnectException ce){
			requestServer();
      return getNext(table,cle,inc);
    }
    catch(RemoteException e){
      // Remote failures are unwrapped to their cause.
      throw (Exception)e.detail;
    }
  }

   /**
    * Same retry and unwrapping rules as getNext.
    */
   public boolean checkKey(String table,String cle,long key) throws Exception {

    try{
      return fs.checkKey(table,cle,key);

    }
		 catch(ConnectException ce){
			requestServer();
			return checkKey(table,cle,key);
    }

    catch(RemoteException e){
      throw (Exception)e.detail;
    }
   }

  void saveMontant(double montant) throws Exception {
  }

  private void notifyUser(double d){

    appliFrame.notifyUser(d);
  }

  /**
   * Formats elapsed milliseconds as unpadded hours:minutes:seconds; 3725000 gives 1, then 125000
   * left for 2 minutes, then 5000 for 5 seconds, shown as 1:2:5.
   */
  private void notifyUserTime(long time){
    int hour=(int)(time/3600000);
    int reste=(int)(time-hour*3600000);
    int minute=reste/60000;
    reste=(int)(reste-minute*60000);
    int seconde=reste/1000;
    StringBuffer bf=new StringBuffer();
    bf.append(hour).append(":").append(minute).append(":").append(seconde);
    appliFrame.notifyUserTime(bf.toString());
  }


  	/**
  	 * Ends any session, then blocks in 100 ms steps until closeSession clears ct before closing
  	 * the connections.
  	 */
  	public void stopClient() throws Exception{
		sessionOpenned=false;
		while(ct!=null) Thread.sleep(100);
    	// Closes the local connection directly rather than through releaseBase, so releasable is
    	// not consulted.
    	if(fb!=null)
			fb.con.close();
		fs.close();
    	if(appliFrame!=null) appliFrame.close();
		// Final shutdown is handed to a Closer running on a new thread.
		Thread t=new Thread(new Closer());
		t.start();

	}

	public void alert(String alerte){
		Messager.showSmallMessage("INFO!",alerte,1);
	}



	/**
	 * Per-session metering loop; it owns the Session's running amount and is the only thread that
	 * performs closeSession's teardown.
	 */
	static class ControlThread extends Thread implements Preventer {

		/**
		 * Next warning threshold, an amount when style is true and a clock time in milliseconds
		 * when false.
		 */
		long nextPreventValue;
		long nextUpdateTime ;
		boolean style;
     		long currtemps;
		double montant;
		long lastUpdatedTime;
		long lastUpdatedTimeValue;
		NotificationFrame f;

		private double credit;
		private double reste;
		/**
		 * Set by closeSession so that one final consumption write happens after the loop ends.
		 */
		boolean mustUpdateConso;
    private final FactClient client;

   ControlThread(FactClient client){
        this.client = client;
	// 36,000,000 ms is ten hours ahead, placing the first time threshold well beyond the current
	// time.
	nextPreventValue=this.client.getTime().getTime() + 36000000 ;// a partir de maintenant
	montant=0;
    }

   /**
    * Sets the next warning: style true warns value units of amount beyond the current amount;
    * false warns value minutes after the current time.
    */
   public void prevent(boolean styl,int value){
	style=styl;
	if (style) nextPreventValue=(long)(montant + value);
        else nextPreventValue=currtemps + 60*1000*value ;
    }

    void showNotificationFrame(String msg){
	// Each display parks the threshold ten hours ahead until prevent sets a new one.
	nextPreventValue=client.getTime().getTime() + 36000000 ;// a partir de maintenant
     	f=new NotificationFrame(this);
     	f.setMessage(msg);
        f.pack();
    	f.setVisible(true);
    }

    void showNotificationFrame(){
	nextPreventValue=client.getTime().getTime() + 36000000;// a partir de maintenant
     	f=new NotificationFrame(this);
        f.pack();
    	f.setVisible(true);
    }


    /**
     * Called after the base reported a higher stored credit, so the remaining amount reflects
     * credit added meanwhile.
     */
    void incrementCredit(double diff,double ncredit){
	credit+=diff;
   	client.creditInit+=diff;
        client.lastUpdatedMontant=ncredit;
    }



    /**
     * Periodic write; the previously written amount and duration let the base detect concurrent
     * changes.
     */
    void lmajConso() throws Exception{

      try{
	  db.write("reste "+reste);
    	  // Sends the total duration from the Session rather than the elapsed time since login.
    	  client.majConso(reste,
						   client.s.getDureeTotale(),
						   client.lastUpdatedMontant,
						   lastUpdatedTimeValue);
          client.saveMontant(montant);
          lastUpdatedTime=currtemps;
	 // Bookkeeping advances only when the write succeeds; a CreditChangedException skips it
	 // because incrementCredit has already updated lastUpdatedMontant.
	 client.lastUpdatedMontant=reste;
        lastUpdatedTimeValue=client.s.getDureeTotale();
      }
      catch(CreditChangedException exp){
         exp.printStackTrace();
      }
    }
	void setMustUpdateConso(boolean bool){
		mustUpdateConso=bool;
	}

        /**
         * Builds the Session, then meters until sessionOpenned is cleared, either here or by
         * closeSession.
         */
        public void run(){
                client.sessionOpenned=true;
                credit=client.userConso.credit;
                int nbechecs=0;

                Date debd=client.getTime();
                long debtemps=debd.getTime();
                lastUpdatedTime=debtemps;
                client.lastUpdatedMontant=0;
                // The first periodic write falls updateTime after the session start.
                nextUpdateTime=debtemps+updateTime;
              // Regimes not counted per session continue from the user's accumulated time; SESSION
              // regimes start from zero each session.
              if (client.userRegime.getTypeTranche()!=Regim.SESSION){
   	 		client.s=new Session(client.regimes,client.userConso.tempsConso,debd);
		}
		else{
			client.s=new Session(client.regimes,0,debd);
		}
                // Starting from the loaded credit lets the first write detect changes made since
                // login.
                client.lastUpdatedMontant=client.userConso.credit;
                lastUpdatedTimeValue=client.userConso.tempsConso;
                client.s.setUserCode(client.userConso.getUserCode());
                client.s.setMachine(client.codeHost);

       		// appel de la fenetre flottante
		showNotificationFrame();
                while(client.sessionOpenned){
		       try{
				   // One tick every 500 ms; remaining credit is the credit minus the Session's
				   // amount at the current time.
				   Thread.sleep(500);
				   debd=client.getTime();
				   currtemps=debd.getTime();
         			   montant=client.s.getNewMontant(debd);
         			   reste=credit -montant;

                    client.notifyUser(reste);
                    client.notifyUserTime(currtemps-debtemps);

         		   // Adding updateTime to the scheduled time instead of the current time keeps
         		   // writes on a fixed grid.
         		   if(currtemps>=nextUpdateTime){
           			nextUpdateTime+=updateTime;
        			lmajConso();
					nbechecs=0;
        		   }

			   // Amount-style warning, checked only when style is true.
			   if(style&&(montant>=nextPreventValue)){
					nextPreventValue+=100*1000;
					showNotificationFrame("Vous avez atteint le montant demandé. Quand vous prevenir à nouveau?"); // appel de la fenetre flottante
				}

				if(!style&&(currtemps>=nextPreventValue)){
                            nextPreventValue+=100*1000;
					showNotificationFrame("Vous avez atteint le temps demandé. Quand vous prevenir à nouveau?"); // appel de la fenetre flottante
				    }
                   //panneau d'attention
           			if(reste<100){
						Toolkit.getDefaultToolkit().beep();
          			}
		   // Overspending first triggers a write, which may raise credit through incrementCredit;
		   // the session ends only if the amount still exceeds it.
		   if(montant>credit){
		       lmajConso();
		       System.out.println("nouveau credit "+credit);
		       if(montant>credit)
		       client.sessionOpenned=false;
		   }


		}catch(Exception e){
		        e.printStackTrace();
		 	  // maxEchecs consecutive failing ticks end the session.
		 	  nbechecs++;
			  if(nbechecs==maxEchecs)
				client.sessionOpenned=false;
		}
	      }
	      try{
		      try{
		      	if(f!=null)
		      		f.dispose();
		      }catch(Exception ex){}
 		      // The final write happens before closeSession so the stored consumption is current
 		      // when the Session is archived.
 		      if(mustUpdateConso){
			  lmajConso();
			  mustUpdateConso=false;
		      }
		 		      // Runs on this thread with sessionOpenned already false, so closeSession
		 		      // performs the full teardown.
		 		      client.closeSession();
	      }
	      catch(Exception e){
	      	e.printStackTrace();
	      }
      }
	}



  /**
   * getTime
   *
   * @return Date
   */
  public Date getTime(){
    return timeProvider.getTime();
  }


	/**
	 * Reports a time jump to the server on a background thread and shows a message for one second.
	 */
	public void takeSaut(long temps){
		Thread t=new Thread(new TempsAlerteur(temps));
		t.start();

		Thread t1=new Thread(new Messager("tentative de fraude enregistrée"));
		t1.start();
		try{
   			Thread.sleep(1000);
    			t1.stop();
		}catch(Exception e){}

	}

	/**
	 * Server failures in the report are ignored.
	 */
	class TempsAlerteur implements Runnable{
		long temps;

		TempsAlerteur(long tp){
			temps=tp;
		}


		public void run(){
			try{
				 fs.takeSaut(temps);
			  }catch(Exception e){}
		}
	}

	/**
	 * Tariff lookups follow the same local-first, server-fallback and retry rules as the other
	 * data calls.
	 */
	public Tranche getTranche(int code,long conso) throws Exception {
		try{
			Factbase fa=getFactbase();
	    	return fa!=null ? fa.getTranche(code,conso)
							: fs.getTranche(code,conso);
		}
		catch(ConnectException ce){
			requestServer();
			return getTranche(code,conso);
		}
		catch(RemoteException ex){
			throw (Exception)ex.detail;
		}
	}
	public int getCodeZone(int code, Calendar c) throws Exception{
			try{
	    	Factbase fa=getFactbase();
	      return fa!=null ? fa.getCodeZone(code,c) 
	      				: fs.getCodeZone(code,c);
	      
	  		}
	  		catch(ConnectException ce){
	  			requestServer();
	  			return getCodeZone(code,c);
	  		}catch(RemoteException ex){
	  			throw (Exception)ex.detail;
	  		}
	  }
	  
	public UF ufParams(UF lastUf) throws Exception{
	  	try{
            Factbase fa=getFactbase();
            UF tu= fa!=null ? fa.ufParams(lastUf)
                            : fs.ufParams(lastUf);
            // Unlike the other lookups, this one releases the local base after reading the
            // parameters.
            releaseBase();
            return tu;
      }
      catch(ConnectException ce){
           requestServer();
           return ufParams(lastUf);
      }catch(RemoteException ex){
         throw (Exception)ex.detail;
      }
      }
	/**
	 * Returns the sub-zone of a zone for a given minute of the day, with the same fallback and
	 * unwrapping.
	 */
	public SousZone getSousZone(int codeZone,int minuteOfDay) throws Exception{
		try{
	    	Factbase fa=getFactbase();
	      return fa!=null ? fa.getSousZone(codeZone,minuteOfDay) 
	      				: fs.getSousZone(codeZone,minuteOfDay);
	      
	  		}
	  		catch(ConnectException ce){
	  			requestServer();
	  			return getSousZone(codeZone,minuteOfDay);
	  		}catch(RemoteException ex){
	  			throw (Exception)ex.detail;
	  		}
	}
}
