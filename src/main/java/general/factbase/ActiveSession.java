package general.factbase;

import InterGest.util.Crypteur;
import InterGest.util.DataDescriptor;
import InterGest.util.KeyProvider;
import InterGest.util.ObjectProvider;
import InterGest.util.TimeProvider;
import InterGest.util.db;

import java.security.MessageDigest;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;

/**
 * <p>Title: FactBase</p>
 * Une active session permet de retrouver les informations d'un compte utilisateur
 * apres verification du mot de passe passe en parametre, puis d'ouvrir, de suivre
 * et de clore une session de facturation pour ce compte. A la fermeture, la
 * consommation en temps et le credit de l'utilisateur sont mis a jour.
 */
public class ActiveSession implements  ObjectProvider,KeyProvider, TimeProvider {


    /**

     * @param key KeyProvider
     */
    public void setKeyProvider(KeyProvider key ) {
        keys=key;
    }

    /**

     * @param dade DataDescriptor
     */
    public void setDataDescriptor(DataDescriptor dade) {
        dd=dade;
    }

    /**

     * @return DataDescriptor
     */
    public DataDescriptor getDataDescriptor() {
        return dd;
    }

    /**

     * @param fab Factbase
     */
    public void setFactbase(Factbase fab) {
        fb=fab;
    }



    /**
     * En mode groupe de travail, on refuse l'ouverture d'une seconde session sous un
     * meme compte (hors statut 1) ainsi qu'un compte dont le credit est epuise.
     */
    private boolean workgroup=false;


    public void setWorkgroup (boolean bool) {
        workgroup=bool;
    }

    protected int codeHost;

    /**
     * Each call hands out a connection from the data descriptor, and release does nothing with it.
     */
    public Object get() throws Exception {
        return dd.getConnection();
    }

    public void release(Object con) {
        //ne sert a rien
    }

    MessageDigest md  ;  //algo de hachage
    Factbase fb;

    protected Consommation userConso;
    protected Regime userRegime;

    int    codeSession;
    private long consoInit;
    private double creditInit;


    protected String digestPassword;

    /**
     * Fournisseur de l'heure courante
     */
    private TimeProvider timeProvider;

    public void setTimeProvider(TimeProvider tp) {
        timeProvider=tp;
    }

    public ActiveSession( Factbase base  , KeyProvider kp,TimeProvider tp){
        this(base,kp,tp,null);
    }

    public ActiveSession( KeyProvider kp ,TimeProvider tp,DataDescriptor dade){
        this(null,kp,tp,dade);
    }

    /**
     * With a null factbase, one is built on demand from the data descriptor, so the descriptor
     * must be set before verify or closeSession.
     */
    public ActiveSession(Factbase base  , KeyProvider kp ,TimeProvider tp     ,DataDescriptor dade) {
        keys=kp;
        fb=base;
        timeProvider=tp;
        dd=dade;
    }


    public void cancel() {
    }


    public void verify(String login,String password) throws Exception {

        //simpliste
        db.write("averify");
        // Surrounding spaces are dropped before hashing, so they never affect the login check.
        password=password.trim();
        String digest=Crypteur.digest(password);
        if (fb==null)  createFactbase();

        //on verifie le couple login / mot de passe
        ResultSet rs=fb.getUser(login,digest);
        // No matching login and digest rejects the login; the result set is closed before
        // throwing.
        if  (! rs.next() ) {
            rs.close();
            throw new FactException("parametres incorrects");
        }
        // The digest is kept only once the login has matched.
        digestPassword=digest;

        try { verify(rs); } finally { rs.close(); }
        db.write("faverify");
    }

    public synchronized void verify(ResultSet rs) throws Exception {
        //ce compte est il actif?
        db.write("arverify");
        // The result set must already sit on a row; its first column is the user code.
        long code=rs.getLong(1);
        int statut=rs.getInt("statut");

        //statut 7 : compte suspendu
        if (statut==Utilisateur.SUSPENDU) {
            rs.close();
            throw new FactException("utilisateur suspendu");
        }
        //le statut 1 peut ouvrir plusieurs sessions
        if (workgroup && statut!=Utilisateur.ADMIN)
            if (fb.checkSessionOuverte(code)) {
                rs.close();
                throw new FactException("Session deja ouverte sous votre compte");
            }
        getUserParams(code);
        db.write("farverify");
    }


    private void getUserParams(long code) throws Exception {
        db.write("getuserParams");
        userConso=fb.getUserConso(code);
        if (workgroup)
           if (userConso.credit<=0) {
             throw new FactException("credit epuise");
            }
        // These are the baselines for every later update. For example, creditInit 10.0 with an
        // amount of 2.5 gives credit 7.5.
        consoInit=userConso.tempsConso;
        creditInit=userConso.credit;
        //on recupere le regime de facturation de l'utilisateur
        userRegime=fb.getRegime(userConso.getRegime());
        userRegime.setRegimeProvider(fb);
        // openSession reserves a fresh code, replacing this one.
        codeSession=(int ) getNext("SESSION","code",1);

        timeProvider.getTime();

        // The session is billed only against the user's own regime.
        regimes=new Vector(1);
        regimes.addElement(userRegime);
        db.write("fgetUserParams");
    }

    protected void createFactbase() throws Exception {
        fb=new Factbase();
        // The key provider is set on Factbase as a whole, not on this instance.
        Factbase.setKeyProvider(keys);
        fb.setConnection(dd.getConnection());
    }


    protected ActiveSession() {
    }

    public static final String CREDIT_INITIAL="CreditInitial";
    private KeyProvider keys;
    private DataDescriptor dd;

    private String host="courant";
    protected Session s;
    protected Vector regimes;

    public void remercier() {
    }

    public void updateConso() throws Exception {
        updateConso(workgroup);
    }


    public double updateConso(boolean decrement) throws Exception {
        // Duration is in milliseconds and stored in seconds. For example, consoInit 120 and a
        // duration of 45000 give 165.
        userConso.credit=creditInit-s.getLastMontant();
        userConso.tempsConso=consoInit+  s.getDuree()/1000;
        fb.updateConso(userConso.getUserCode(),userConso.credit ,userConso.tempsConso, userConso.etat);

        return userConso.credit;
    }

    public double updateCredit() throws Exception {
        Consommation userState=fb.getUserConso(userConso.getUserCode());
        creditInit=userState.credit;
        return creditInit;
    }

    public double updateConso(double  montant) throws Exception {


         userConso.credit=creditInit-montant;
         // Elapsed time runs from the session start to the current time, in seconds.
         userConso.tempsConso=consoInit+  (getTime().getTime()-s.getDebut() )/1000;
         fb.updateConso(userConso.getUserCode(),userConso.credit ,userConso.tempsConso, userConso.etat);

         return userConso.credit;
     }


    public void closeSession() throws Exception {
        if (fb==null) createFactbase();
        try {
            // The current totals become the new baselines.
            creditInit=userConso.credit;
            consoInit=userConso.tempsConso ;
            //on enregistre les consos de l'utilisateur
            fb.updateConso(userConso.getUserCode(),userConso.credit ,userConso.tempsConso, userConso.etat);

            //la session active devient une session archivee
            fb.deleteActiveSession(codeSession);
            // The active row is removed before the archived session is written.
            fb.createSession(s);
        }
        catch (Exception e) {
            // A failure rolls back the connection and is rethrown; the session is kept.
            fb.con.rollback();
            throw e;
        }
        s=null;
    }



    public void closeSession(Date temp) throws Exception {
        // The final amount, credit and time are fixed at the given date before archiving.
        s.getNewMontant(temp);//montant final a la date donnee
        userConso.credit=creditInit-s.getLastMontant();
        userConso.tempsConso=consoInit+  s.getDuree()/1000;
        closeSession();
    }

    //delegation au KeyProvider
    public long getNext(String table, String cle, int inc) throws Exception {
        return keys.getNext(table,cle,inc);
    }

    public boolean checkKey(String table, String cle,long key) throws Exception {
        return  keys.checkKey( table, cle,key) ;
    }


    private boolean actif;
    private double credit;

      public void openSession() throws Exception {
         openSession(getTime());
     }

     public void openSession(Date d) throws Exception {
         db.write("AS.openSession");
         actif=true;
         credit=userConso.credit;
         // This replaces the code reserved in getUserParams.
         codeSession=(int) keys.getNext("SESSION","code",1);
         long tempdebut=d.getTime();
         userRegime.init();

         //hors regime a la session, le temps deja consomme est repris
         if (userRegime.getTypeTranche()!=Regim.SESSION ) s=new Session(regimes,userConso.tempsConso,d);
         else s=new Session(regimes,0,d);
         // The archived session is tied to this user through this code.
         s.setUserCode(userConso.getUserCode());
         s.setMachine("localhost");

          try {
          for (int i=0;i<5;i++) {
          fb.createActiveSession(codeSession,userConso.getUserCode(),host,tempdebut ) ;
          break;
          }
         }

         catch(Exception e) {

         }
            db.write("fAS.openSession");
     }


      public double getMontant() throws Exception {
         return s.getNewMontant(getTime());
     }

      public double getMontant(Date d) throws Exception {
          return s.getNewMontant(d);
      }
     public boolean finished() throws Exception {
         // Outside workgroup mode a session never ends on its own; in it, it ends once its amount
         // reaches the credit the user had when it opened.
         return workgroup && s.getNewMontant(getTime())>=credit;
     }

      public Date getTime(){
          return timeProvider.getTime();
      }
}
