/*
 * Data access over JDBC for a billing and session system: users, groups, regimes and their time
 * ranges, consumption credit, active and closed sessions, menus built from access rights, signed
 * events, and an INFO status row. Inserts that need a new key go through addRecord, which draws it
 * from the shared static KeyProvider and binds it as parameter 1. Other writes go through addStat,
 * which retries a failing update with random pauses. setConnection must supply con before any
 * query, and setDataDescriptor must supply dd before menu or report calls that open a second
 * connection. Many statements are cached in fields and prepared lazily on con, and the
 * echecMajConso counter is shared by the methods that re-read and check their own writes. verify
 * runs getUser, checkSessionOuverte, getUserConso, getRegime and getMenuBar in turn; closeSession
 * runs updateConso, deleteActiveSession and createSession.
 */
package general.factbase;

import InterGest.securite.Evenement;
import InterGest.util.Crypteur;
import InterGest.util.DataDescriptor;
import InterGest.util.KeyProvider;
import InterGest.util.SerializableMenuBar;
import InterGest.util.db;

import java.awt.Menu;
import java.awt.MenuItem;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class Factbase implements RegimeProvider {
   /**
    * Source of the extra connections that openMenu (acon) and getAllActiveSession
    * (reportConnection) open through createConnection.
    */
   private DataDescriptor dd;
   /**
    * Static, so every constructor call overwrites it for all instances. getCodeZone reads it to
    * choose how weekdays are numbered.
    */
   private static int origin;
   private static boolean orinated;
   /**
    * Shared by all instances and set through setKeyProvider; addRecord needs it before any keyed
    * insert.
    */
   private static KeyProvider keys;
   private static boolean keyLoaded;
   private boolean originSetted;

   public void setDataDescriptor(DataDescriptor d) {
      dd = d;
   }

   /**
    * Each call asks dd for a connection, and the caller is responsible for closing it.
    */
   public Connection createConnection() throws Exception {
      return dd.getConnection();
   }

   public Factbase() {

      // Takes the day of week of a fixed instant, using the JVM's default time zone, so the
      // resulting origin can depend on where the program runs.
      Calendar c = new GregorianCalendar();
      c.setTime(new Date(961820637010L));
      int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
      if (dayOfWeek == Calendar.SATURDAY) {
         origin = 1;
      } else {
         origin = 0;
      }

   }
   /**
    * Only the first call stores its argument. keyLoaded becomes true whatever was passed, so later
    * calls leave keys unchanged.
    */
   public static synchronized void setKeyProvider(KeyProvider key) {
      if (!keyLoaded) {
         keys = key;
      }
      keyLoaded = true;
   }
   /**
    * Statements cached in fields are prepared on the connection current when they are first used;
    * setting a new connection later leaves those statements bound to the old one.
    */
   public void setConnection(Connection c) {
      con = c;
   }
   public boolean isClosed() throws Exception {
      return con.isClosed();
   }
   /**
    * Does nothing when no connection was ever set.
    */
   public void closeConnection() throws Exception {
      if (con != null) {
         con.close();
      }
   }

   protected long addRecord(
      PreparedStatement ps,
      String table,
      String cle)
      throws Exception {
      // Step 1 is the usual key increment passed to the KeyProvider.
      return addRecord(ps, table, cle, 1);

   }
   /**
    * Draws the next key for table/cle from the shared KeyProvider, with i as the step (1 by
    * default), and binds it as parameter 1. Every insert passed here must leave parameter 1 for
    * the key. The key is truncated to int. When the key is found taken, the insert is retried with
    * a key drawn again (step -2), and that key is returned.
    */
   protected long addRecord(
      PreparedStatement ps,
      String table,
      String cle,
      int i)
      throws Exception {

              // The key is drawn before the insert runs, so a failed insert still consumes it from
              // the provider.
              int code=(int) keys.getNext(table, cle, i);
              
      try {
         ps.setInt(1, code);
         ps.executeUpdate();
         return code;
      } catch (Exception e) {
         // en cas d'echec, on verifie la cle puis on retente l'insertion
         try {
            if (keys.checkKey(table, cle, code))
               return addRecord(ps, table, cle, -2);
         } catch (Exception e1) {
         } catch (Throwable e1) {
         }
         // Reached when checkKey returns false or throws (both are swallowed). The same key stays
         // bound, and addStat re-runs the insert up to 17 times. If that still fails, addStat's
         // exception propagates; otherwise the key is returned.
         addStat(ps);
         return code;
      }
   }

   /**
    * Returns the update count. Each failure prints its trace and sleeps 0 to 999 ms. i counts
    * earlier failures, so the 17th consecutive failure (i == 16) is rethrown. For example, an
    * update that always fails runs 17 times, sleeping up to about 17 seconds in total, before
    * throwing.
    */
   protected int addStat(PreparedStatement ps) throws Exception {
              int i=0;
      while (true) {
         try {
            return ps.executeUpdate();
         } catch (Exception e1) {
            e1.printStackTrace();
            Thread.sleep((int) (Math.random() * 1000));
                      if (i==16)
                          throw e1;
                      else i++;
         }
      }

   }

   /**
    * Has an empty body, so the calls to it in closeSession have no effect.
    */
   void releaseBase(Factbase fb) {
   }

   /**
    * The order is: write the consumption, remove the active session row, then record the closed
    * session. An exception at any step is printed and rethrown, and earlier steps are not undone
    * here.
    */
   public void closeSession(Session s) throws Exception {

      Factbase fb = this;

      try {
         System.out.println("majconso");
         fb.updateConso(
            s.userConso.getUserCode(),
            s.userConso.credit,
            s.userConso.tempsConso,
            s.userConso.etat);
                        

               System.out.println("fermeturesession active");
               try{
               // Succeeds only when exactly one row is deleted. After repeated failures it throws
               // UnSuccessFullMajException, which triggers the broader delete below.
               fb.deleteActiveSession(s.code);
               } catch(UnSuccessFullMajException une){
                  // Deletes every active row that has this code or belongs to this user, and does
                  // not check how many rows were removed.
                  fb.deleteActiveSession(s.code,s.userConso.getUserCode());
               }
               System.out.println("insertion dans la table des sessions");

               // Reuses the active session's code as the SESSION key, so the closed row keeps the
               // same number. It is inserted through addStat, with no KeyProvider draw.
               fb.createSession((int) s.code, s);
               

            releaseBase(fb);

         }
         catch (Exception e) {
             e.printStackTrace();
            try {
               releaseBase(fb);
            } catch (Exception e1) {
            }
            throw e;
      }

   }
   /**
    * Main connection. Nearly every query and every cached statement uses it.
    */
   Connection con;

   /**
    * Builds the AWT menu tree for a user. hmenus maps a menu code to its Menu, and code 2 is
    * mapped in advance to Navigation, so items whose parent is 2 go straight there. For an unknown
    * parent, the chain of parents is loaded upward. A new top-level menu is added to the bar only
    * when the walk reaches code 0; a chain broken by a missing menu row is left out.
    */
   public SerializableMenuBar getMenuBar(int code,int cogroup)
      throws Exception {

      try {
         Hashtable hmenus = new Hashtable();
         SerializableMenuBar menubar = null;
         Menu m = new Menu("rien");

         MenuItem mi;

         Integer tempere;
         Factbase fb = this;
         menubar = new SerializableMenuBar();
         Menu navigation = new Menu("Navigation");
         menubar.add(navigation);
            System.out.println("//le menu navigation porte le code 2");
            System.out.println(hmenus);
         System.out.println(navigation);
         // Navigation is registered under code 2 before any row is read, so code 2 is never looked
         // up in MENU.
         hmenus.put(new Integer(2), navigation);
         System.out.println("mabase=" + fb);

            // Rows are the menu entries granted to the user's groups. getUserMenu binds only the
            // user code into its query.
            ResultSet rs = fb.getUserMenu(code,cogroup);
         Menu mtemp, pere;
         ResultSet rs1;

         int numpere;

         while (rs.next()) {
            numpere = rs.getInt("codePere");

            mi = new MenuItem(rs.getString("libelle"));

            mi.setActionCommand(rs.getString("commande"));
            tempere = new Integer(numpere);
            // A parent already built (or Navigation) just receives the item.
            mtemp = (Menu) hmenus.get(tempere);
            if (mtemp == null) {
               // This lookup runs on acon, so it does not disturb the open cursor rs on con.
               rs1 = fb.getMenu(numpere);
               if (rs1.next()) {

                  numpere = rs1.getInt("codePere");
                  m = new Menu(rs1.getString("libelle"));
                  m.add(mi);
                  // The new menu is stored under the item's parent code, so later items with that
                  // parent reuse it.
                  hmenus.put(tempere, m);
                  pere = m;
                  rs1.close();
                  // on remonte les peres jusqu'a un menu deja connu ou la racine
                  while (numpere != 0) {
                     tempere = new Integer(numpere);
                     // When the ancestor was already built, the chain is attached to it and the
                     // walk stops. numpere is then non-zero, so nothing is added to the bar.
                     pere = (Menu) hmenus.get(tempere);
                     if (pere == null) {

                        rs1 = fb.getMenu(numpere);
                        if (rs1.next()) {
                           numpere = rs1.getInt("codePere");
                           pere = new Menu(rs1.getString("libelle"));
                           pere.add(m);
                           hmenus.put(tempere, pere);
                           m = pere;

                        }
                        rs1.close();
                        // pere is null only when no MENU row exists for numpere. The loop stops
                        // with a non-zero numpere, and the partial chain is dropped.
                        if (pere == null)
                           break;
                     } else {
                        pere.add(m);
                        break;
                     }
                  }
                  // Example: an item with parent 5, where menu 5 has parent 3 and menu 3 has
                  // parent 0. Menus 5 and 3 are built, 5 is placed inside 3, and 3 is added to the
                  // bar. If menu 3 instead had parent 2, it would be placed under Navigation and
                  // not added to the bar.
                  if ((numpere == 0) && (pere != null))
                     menubar.add(pere);
               } else {
                  rs1.close();
               }
            } else {
               mtemp.add(mi);
            }
         }
         System.out.println("fermuture des curseurs");
         rs.close();
         // Closes the menu statements and acon, so the next getMenuBar prepares them again through
         // openMenu.
         fb.closeMenu();

         return menubar;
      } catch (Exception ex) {

         throw ex;
      }
   }

       /**
        * Looks up the login with the digested password, so the stored password must be the
        * Crypteur.digest form. Statut 7 is refused. Statut 1 skips both the open session check and
        * the credit check. If the menu fails, the menu statements are closed and the build is
        * tried once more; a second failure refuses the login.
        */
       public SerializableMenuBar verify(String login, String password)
		  throws Exception {
			  System.out.println("verser");
		  SerializableMenuBar smb=new SerializableMenuBar();
		   long code=0;
		   try{
             Factbase fb = this;
			  // getUser marks its statement closeOnCompletion, so closing rs also releases the
			  // statement.
			  ResultSet rs = fb.getUser(login, Crypteur.digest(password));

			  
			  int statut;

	          if (!rs.next()) {
				rs.close();

	             throw new FactException("parametres incorrects");
             }
		 code = rs.getInt("code");

		 statut = rs.getInt("statut");
                 if (statut==Utilisateur.SUSPENDU){
                     rs.close();
                     throw new FactException("utilisateur suspendu");
                 }

             // The if has no braces, so the open session check is nested under the non-admin test.
             if (statut!=Utilisateur.ADMIN)
             if (fb.checkSessionOuverte(code)) {
				rs.close();
                throw new FactException("Session deja ouverte sous votre compte");
             }
             
			  // Read before rs is closed; every later step uses only code, statut and cogroup.
			  int cogroup= rs.getInt("codegroupe");
			  rs.close();

             // Throws FactException when the user has no active consumption row, which refuses the
             // login.
             Consommation userConso = fb.getUserConso(code);
			 if (userConso.credit <=0 && statut !=Utilisateur.ADMIN)
				 throw new FactException ("credit epuise");

			 // Served from poolRegimes after the first load.
			 Regime userRegime = fb.getRegime(userConso.getRegime());
			 System.out.println("regime "+userRegime.getCode());
			try {
				smb = this.getMenuBar((int) code,cogroup);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					fb.closeMenu();
				} catch (Exception exxe) {
					exxe.printStackTrace();
				}

				try {
					smb = this.getMenuBar((int) code,cogroup);
				} catch (Exception exp) {
					try {
						fb.closeMenu();
					} catch (Exception exxe1) {
						exxe1.printStackTrace();
                                                fb=null;
						throw new FactException("Creation de menu Echouée, essayez à nouveau");
					}
					throw new FactException("Creation de menu Echouée, essayez à nouveau");
				}
			}
			// The caller receives the login state (regime, statut, code, consumption) together
			// with the menu.
			smb.setUserRegime(userRegime);
						  System.out.println("regime "+userRegime.getCode());
						  smb.setUserStatut(statut);
						  smb.setUserCode(code);
						  smb.setUserConso(userConso);
						  System.out.println("regime "+userRegime.getCode());
	      return smb;
		   }catch(Exception ex){
			   throw ex;
		   }
         }


   /**
    * Resets the consumed time on every CONSOMMATION row, whatever its regime or state.
    */
   public void bascule() throws Exception {

      Statement st = con.createStatement();

      st.executeUpdate("update CONSOMMATION set tempsConso=0 ");

      st.close();
   }

   /**
    * The same reset as bascule, limited to the rows of one regime.
    */
   public void basculeRegime(int codeRegime) throws Exception {

      Statement st = con.createStatement();

      st.executeUpdate("update CONSOMMATION set tempsConso=0 where codeRegime=" + codeRegime);

      st.close();
   }
   /**
    * Statements in this group are prepared on first use and kept for the life of the instance.
    * Each call rebinds their parameters, so two threads sharing an instance would interleave
    * bindings.
    */
   private PreparedStatement addUser;
   private PreparedStatement getUserByLog;
   private PreparedStatement getUserByCod;
   private PreparedStatement changePassword;
   private PreparedStatement addGroup;
   private PreparedStatement getGroupByCod;
   private PreparedStatement getGroupByLib;
   private PreparedStatement addUserGroup;
   private PreparedStatement addRegGroup;
   private PreparedStatement addFacture;
   private PreparedStatement addReglement;
   private PreparedStatement addConso;
   private PreparedStatement addUf;
   private PreparedStatement addTranche;
   private PreparedStatement addJour;
   private PreparedStatement addZone;
   private PreparedStatement addSousZone;
   private PreparedStatement addRegime;
   private PreparedStatement addSession;
   private PreparedStatement addActSession;

   /**
    * Parameter 1 is left for addRecord's key. The password is stored as given, and verify compares
    * against Crypteur.digest of the typed password, so callers must pass the digested form for
    * that login to match.
    */
   public long createUser(
      String userName,
      String passWord,
      String nom,
      String prenom,
      String email,
      String adresse,
      int statut,
      String comments,
      int codegroupe)
      throws Exception {

      if (addUser == null)
         addUser =
            con.prepareStatement("insert into  UTILISATEUR values ( ?,?,?,?,?,?,?,?,?,?)");

      addUser.setString(2, userName);
      addUser.setString(3, passWord);
      addUser.setString(4, nom);
      addUser.setString(5, prenom);
      addUser.setString(6, email);
      addUser.setString(7, adresse);
      addUser.setInt(8, statut);
      addUser.setString(9, comments);
      addUser.setInt(10, codegroupe);

      return addRecord(addUser, "UTILISATEUR", "code");
   }
   
   /**
    * The type character becomes a one-character string in column 3, ahead of the description in
    * column 4, which differs from the argument order.
    */
   public int createGroup(String libelle, String description,char type) throws Exception {
	   if (addGroup ==null)
	       addGroup =
	              con.prepareStatement("insert into  GROUPE values (?,?,?,?)");
	       addGroup.setString(2, libelle);
	       addGroup.setString(3,new StringBuffer().append(type).toString());
	       
           addGroup.setString(4, description);
	   
	   return (int)addRecord(addGroup,"GROUPE","code");
	   
   }
   /**
    * Both columns come from the caller, so no key is drawn. A duplicate pair fails in every one of
    * addStat's attempts and is then thrown.
    */
   public void createUserGroup(long codeUser, int codeGroup) throws Exception {
	   if (addUserGroup==null)
		   addUserGroup=con.prepareStatement("insert into  USERGROUP values(?,?)");
	   addUserGroup.setInt(1, (int)codeUser);
	   addUserGroup.setInt(2, codeGroup);
	   addStat(addUserGroup);
   }
   public void createRegGroup(int codeRegime, int codeGroupe)  throws Exception {
	   if (addRegGroup==null)
		   addRegGroup=con.prepareStatement("insert into  REGIMEGROUP values(?,?)");
	   addRegGroup.setInt(1, codeRegime);
	   addRegGroup.setInt(2, codeGroupe);
	   addStat(addRegGroup);
   }
   /**
    * codeUser is truncated to int. type and etat are stored as one-character strings, and date is
    * stored as the raw long.
    */
   public long createFacturable(long codeUser,int coderegime,char type,long date,double montant,char etat,String comments) throws Exception {
	   if (addFacture==null)
	   	      addFacture=con.prepareStatement("insert into  FACTURABLE values(?,?,?,?,?,?,?,?)");
	   
	   addFacture.setInt(2, (int)codeUser);
	   addFacture.setInt(3, coderegime);
	   addFacture.setString(4, new StringBuffer().append(type).toString());
	   addFacture.setLong(5, date);
	   addFacture.setDouble(6, montant);
	   addFacture.setString(7, new StringBuffer().append(etat).toString());
	   addFacture.setString(8, comments);
	    return addRecord(addFacture,"FACTURABLE","code");

   }
   /**
    * Records a payment against a FACTURABLE code, which is truncated to int, and returns the
    * payment's new key.
    */
   public long createReglement(long codeFacturable, double montant, char type,
		long date) throws Exception {
	   
	   if (addReglement==null)
	   	      addReglement=con.prepareStatement("insert into  REGLEMENT values(?,?,?,?,?)");
	   
	   addReglement.setInt(2, (int)codeFacturable);
	   addReglement.setDouble(3, montant);
	   addReglement.setString(4, new StringBuffer().append(type).toString());
	   addReglement.setLong(5, date);
	   
	   return  addRecord(addReglement, "REGLEMENT", "code");
	      
	   
}
/**
 * The user code is column 1, so no key is drawn. The row always starts in the active state.
 * getUserConso returns the first active row of a user.
 */
public void createConsommable(long codeUser,int codeRegime,double credit,long conso) throws Exception {
	if (addConso==null)
    	addConso=con.prepareStatement("insert into  CONSOMMATION values(?,?,?,?,?)");
        addConso.setInt(1, (int)codeUser);
        addConso.setInt(2, codeRegime);
        addConso.setDouble(3, credit);
        addConso.setLong(4, conso);
        addConso.setString(5, String.valueOf(Consommation.ACTIF));
        addStat(addConso);
    
    
}
/**
 * Returns the new REGIME key truncated to int; the regime object itself is not updated with it.
 */
public int createRegime(Regime rg) throws Exception {
	if (addRegime==null)
		addRegime=con.prepareStatement("insert into  REGIME values(?,?,?,?,?,?)");
	addRegime.setString(2, rg.libelle);
	addRegime.setString(3, rg.description);
	addRegime.setInt(4, rg.getPuissance());
	addRegime.setInt(5, rg.getTypeRegime());
	addRegime.setInt(6, rg.getTypeTranche());
	return (int)addRecord(addRegime, "REGIME", "code");
}
/**
 * Joins a sub-zone and a tranche with a width and a cost; ufParams later reads them back by that
 * pair.
 */
private int createUF(UF uf) throws Exception {
	if (addUf==null)
		addUf=con.prepareStatement("insert into  UF values(?,?,?,?,?)");
	addUf.setInt(2, uf.getSousZone());
	addUf.setInt(3, uf.getTranche());
	addUf.setInt(4, uf.getLargeur());
	addUf.setDouble(5, uf.getCout());
	return (int)addRecord(addUf, "UF", "code");
	
	
}
/**
 * debut and fin are truncated to int. getTranche matches debut <= conso < fin, so adjacent
 * tranches should share their boundary value.
 */
private int createTranche(Tranche tranche) throws Exception {
	if (addTranche==null)
    	addTranche=con.prepareStatement("insert into  tranche values(?,?,?,?,?,?)");
    addTranche.setString(2, tranche.libelle);
	addTranche.setString(3, tranche.description);
	addTranche.setInt(4, (int)tranche.getDebut());
	addTranche.setInt(5, (int)tranche.getFin());
	addTranche.setInt(6, tranche.getRegime());
	return (int)addRecord(addTranche, "TRANCHE", "code");
	
}
/**
 * Column 3 is the day type (Jour.ANNEE, MOIS or SEMAINE), and column 4 is the number that
 * getCodeZone compares against.
 */
private int createJour(Jour j) throws Exception {
	if (addJour==null)
    	addJour=con.prepareStatement("insert into  JOUR values(?,?,?,?)");
	addJour.setInt(2, j.getCodeZone());
	addJour.setInt(3,j.getType());
	addJour.setInt(4, j.getNumero());
	return (int)addRecord(addJour, "JOUR", "code");
    
}
/**
 * Ties a named zone to a regime; getCodeZone joins JOUR to ZONE through this regime code.
 */
private int createZone(Zone zone) throws Exception {
	if (addZone==null)
    	addZone=con.prepareStatement("insert into  ZONE values(?,?,?,?)");
	   addZone.setString(2, zone.libelle);
	   addZone.setString(3, zone.description);
	   addZone.setInt(4, zone.getRegime());
	   return (int)addRecord(addZone, "ZONE", "code");
}	   
/**
 * As with tranches, getSousZone matches debut <= instant < fin, so ranges are half-open.
 */
private int createSousZone(SousZone sz) throws Exception {
	if (addSousZone==null)
    	addSousZone=con.prepareStatement("insert into  SOUSZONE values(?,?,?,?,?,?)");
   addSousZone.setString(2, sz.libelle);
   addSousZone.setString(3, sz.description);
   addSousZone.setInt(4, sz.getDebut());
   addSousZone.setInt(5, sz.getFin());
   addSousZone.setInt(6, sz.getZone());
   return (int)addRecord(addSousZone, "SOUSZONE", "code");
}

/**
 * The key is drawn from the KeyProvider. Times and amount are bound as doubles, and user code,
 * regime and machine as ints.
 */
public long createSession(Session s) throws Exception {
	if (addSession==null)
   	   addSession=con.prepareStatement("insert into  SESSION values(?,?,?,?,?,?,?)");
	   addSession.setDouble(2, s.getDebut());
	   addSession.setDouble(3, s.getFin());
	   addSession.setInt(4, (int)s.getUserCode());
	   addSession.setDouble(5, s.getLastMontant());
	   addSession.setInt(6, s.getRegime());
	   addSession.setInt(7, s.getMachine());
	   return addRecord(addSession,"SESSION","code");
	  
}   
/**
 * Opened lazily by getAllActiveSession and kept until closeReportConnection, so report result sets
 * live apart from con.
 */
private Connection reportConnection;
public void closeReportConnection() throws Exception {
	if (reportConnection != null){
		reportConnection.close();
		reportConnection = null;
	}
}
/**
 * The caller supplies the key. A fresh statement is prepared and closed on each call, while the
 * other overload uses the cached addSession.
 */
public void createSession(int code, Session s) throws Exception {
	PreparedStatement addSession = con.prepareStatement("insert into  SESSION values(?,?,?,?,?,?,?)");

	addSession.setInt(1, code);
	addSession.setDouble(2, s.getDebut());
	addSession.setDouble(3, s.getFin());
	addSession.setInt(4, (int)s.getUserCode());
	addSession.setDouble(5, s.getLastMontant());
	addSession.setInt(6, s.getRegime());
	addSession.setInt(7, s.getMachine());
	addStat(addSession);
	addSession.close();
}   
   
/**
 * Returns the first matching code, or throws FactException when no POSTE row has that name.
 */
public int getHostCode(String nomPoste) throws Exception {
	PreparedStatement ps=con.prepareStatement("select code from POSTE where nom=?");
	ps.setString(1, nomPoste);
	ResultSet rs=ps.executeQuery();
	if (rs.next()){
		int i=rs.getInt(1);
		rs.close();
		ps.close();
		return i;
	}
	else{
		rs.close();
		ps.close();
		throw new FactException("Element non trouve");
	}
	    
}   
   

   /**
    * creditUpdater is closed and reset after each verified write; creditDecrementer stays cached.
    */
   PreparedStatement creditUpdater;
   PreparedStatement creditDecrementer;

   /**
    * Relative update on active rows only. For example, montant 10.0 with dum 2.5 and dut 60
    * becomes 7.5, with 60 added to tempsConso. Returns the row count (0 when the user has no
    * active row), and nothing is re-read.
    */
   public int majConso(long userCode, double dum, long dut) throws Exception {

      if (creditDecrementer == null)
         creditDecrementer =
            con.prepareStatement(
               "update CONSOMMATION set montant=montant-?, tempsConso=tempsConso+? where codeutilisateur=? and etat='a'");

      creditDecrementer.setDouble(1, dum);
      creditDecrementer.setInt(2, (int) dut);
      creditDecrementer.setInt(3, (int) userCode);

      return creditDecrementer.executeUpdate();

   }

   int echecMajConso = 0;

   /**
    * Absolute update with an optimistic check. lum is the credit the caller last saw; if the
    * stored credit differs, CreditChangedException carries the current row and nothing is written.
    * Otherwise montant and tempsConso are set to dum and dut, re-read and compared, and the write
    * is retried until it matches or incEchec gives up.
    */
   public int majConso(long userCode, double dum, long dut, double lum, long num) throws Exception { 

      db.write("majour conso " 
                 + userCode 
                 + " " 
                 + dum 
                 + " " 
                 + dut 
                 + " " 
                 + lum 
                 + " " 
                  + num);
      Consommation conso = getUserConso(userCode);
      if (db.doubleDifferent(conso.credit, lum))
         throw new CreditChangedException("credit modifie", conso);

      if (creditUpdater == null) {
         creditUpdater =
            con.prepareStatement(
               "update CONSOMMATION set montant=?, tempsConso=? where codeutilisateur=? and etat='a' ");
      }

      db.write("fixation maj params");

      creditUpdater.setDouble(1, dum);
      creditUpdater.setInt(2, (int) dut);
      creditUpdater.setInt(3, (int) userCode);

      db.write("credit lu " + conso.credit);

      db.write("execution requete");
      
      // Number of active rows for the user that were updated.
      int i = creditUpdater.executeUpdate();
      
      db.write("lecture maj " + i);

      // je recherche la véritable conso de l'utilisateur
      conso = getUserConso(userCode);
      System.out.println("newconso "+conso.credit);
      if (i == 0)
         throw new Exception("utilisateur non trouvé");

      db.write("//l'enregistrement a été maj, on verifie le resultat ");

      // Both credit and time must match what was written. On success the statement is closed and
      // the field cleared, so the next call prepares it again.
      if ((db.doubleEquals(conso.credit,dum))
         && (conso.tempsConso == dut)) {
         db.write("  majcorrecte");
         echecMajConso = 0;
         creditUpdater.close();
         creditUpdater=null;
         
         return i;
 
      } else {

         db.write("l'enrbad maj");

            // on retente jusqu'a ce que incEchec abandonne
            while (true) {
                    incEchec();
                    // Parameters are cleared and bound again before every retry.
                    creditUpdater.clearParameters();
                    creditUpdater.setDouble(1, dum);
                    creditUpdater.setInt(2, (int) dut);
                    creditUpdater.setInt(3, (int) userCode);
                    i = creditUpdater.executeUpdate();
                    db.write("lecture maj " + i);

                    // je recherche la véritable conso de l'utilisateur
                    conso = getUserConso(userCode);
                    System.out.println("newconso "+conso.credit);
                    db.write("//l'enregistrement a été maj, on verifie le resultat ");

                         if ((db.doubleEquals(conso.credit,dum))
                           && (conso.tempsConso == dut)) {
                           db.write("  majcorrecte");
                           echecMajConso = 0;
                           creditUpdater.close();
                           creditUpdater=null;

                           return i;

                        } else {
                           
                        db.write("l'enrbad maj");
                        
                           }
              }
      }

   }

   /**
    * The counter is shared by majConso, deleteActiveSession and updateConso on this instance, and
    * their successful paths reset it to 0. It throws when an increment brings it to 10, and starts
    * again from 0 for the next operation.
    */
   public void incEchec() throws Exception {

      if (++echecMajConso == 10) {
         echecMajConso = 0;
         throw new UnSuccessFullMajException("echec de maj de la conso de l'utilisateur ");
      }
   }
   /**
    * True when any SESSIONACTIVE row exists for the user; the code is appended to the SQL as a
    * number.
    */
   public boolean checkSessionOuverte(long codeUser) throws Exception {
      
      Statement ps=con.createStatement();
      ResultSet rs = ps.executeQuery("select  CODE from SESSIONACTIVE where CODEUTILISATEUR=" +codeUser);
          
           boolean ouvert = rs.next();
      
      rs.close();
      ps.close();
      
      return ouvert;
   }   
   /**
    * Returns an open result set on con for the caller to read and close.
    */
   public ResultSet getAllPoste() throws Exception{
      Statement ps=con.createStatement();
      return ps.executeQuery("select * from POSTE");
   }
   /**
    * Runs whatever SQL text it is given on con.
    */
   public ResultSet queryTable(String query) throws Exception{
	   Statement st=con.createStatement();
	   return st.executeQuery(query);
   }
   /**
    * Columns are read by position: 1 user code, 2 regime, 3 credit, 4 tempsConso, 5 state. Only an
    * active row matches, the first one found is used, and FactException is thrown when there is
    * none.
    */
   public Consommation getUserConso(long userCode) throws Exception {
      Statement ps=con.createStatement();
      StringBuffer bf =
         new StringBuffer("select * from CONSOMMATION where codeUtilisateur=")
            .append(userCode)
            .append(" and etat= '")
            .append(Consommation.ACTIF)
            .append("'");
      ResultSet rs = ps.executeQuery(bf.toString());

      if (rs.next()) {
         Consommation temp =
            new Consommation(
               rs.getLong(1), // codeUtilisateur
               rs.getInt(2), // codeRegime
               rs.getDouble(3),
               rs.getLong(4),
               rs.getString(5));

         rs.close();
         ps.close();
         return temp;
      } else {
         rs.close();
         ps.close();
         throw new FactException("Consommation non trouve");
      }
   }

   /**
    * Keyed by the decimal string of the regime code. Entries are never removed, so regime changes
    * made in the table after the first load are not seen by this instance.
    */
   Hashtable poolRegimes = new Hashtable();

   public Regime getRegime(int codeRegime) throws Exception {

      // A cached regime is re-initialised on each hit, and the same object is handed to every
      // caller.
      Regime r = (Regime) poolRegimes.get(Integer.toString(codeRegime));

      if (r != null) {
         r.init();
         return r;
      }

      PreparedStatement ps =
         con.prepareStatement(
            "select puissance,typeRegime,typeTranche from REGIME where code=?");
            
      ps.setInt(1, codeRegime);
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {

         
        r = new Regime(codeRegime, rs.getInt(1), rs.getInt(2), rs.getInt(3), null);
         rs.close();
         ps.close();
         poolRegimes.put(Integer.toString(codeRegime), r);
         return r;
      } else {
         rs.close();
         ps.close();
         throw new FactException("Regime non trouve");
      }
   }
   
   /**
    * Matches debut <= conso < fin. With tranches [0,60) and [60,120), conso 60 gives the second
    * tranche. conso is truncated to int.
    */
   public Tranche getTranche(int codeRegime, long conso) throws Exception {
      PreparedStatement ps =
         con.prepareStatement(
            "select code,debut,fin from TRANCHE where codeRegime=? and debut<=? and fin >?");
      ps.setInt(1, codeRegime);
      ps.setInt(2, (int) conso);
      ps.setInt(3, (int) conso);

      ResultSet rs = ps.executeQuery();
      if (rs.next()) {

         Tranche t = new Tranche(rs.getInt(1), rs.getInt(2), rs.getInt(3));
         
                  rs.close();
         ps.close();
         return t;
      } else {
		 rs.close();
         ps.close();
         throw new FactException("Tranche non trouve");
      }
   }

   /**
    * Writes montant into the debut column of every active session row of the user, through
    * addStat's retries.
    */
   public void updateActiveMontant(int userCode, double montant)
      throws Exception {

      PreparedStatement asm =
         con.prepareStatement(
            "update sessionactive set debut=? where codeutilisateur=?");

      asm.setDouble(1, montant);
      asm.setInt(2, userCode);

      addStat(asm);
   }
   /**
    * Fills largeur and cout into the UF passed in and returns that same object. params is set to
    * the two values joined by a space; for example, largeur 30 and cout 0.5 give "30 0.5".
    */
   public UF ufParams(UF uf) throws Exception {

      PreparedStatement ps =
         con.prepareStatement(
            "select largeur,cout from UF where codeSousZONE=? and codeTranche =?");
      ps.setInt(1, uf.getSousZone());
      ps.setInt(2, uf.getTranche());

      ResultSet rs = ps.executeQuery();
      if (rs.next()) {

         uf.setLargeur(rs.getInt(1));
         uf.setCout(rs.getDouble(2));
         String parms =
            new StringBuffer()
               .append(uf.getLargeur())
               .append(" ")
               .append(Double.toString(uf.getCout()))
               .toString();

         uf.setParams(parms);
         uf.print();
		 rs.close();
              ps.close();
         return uf;
      } else {
		 rs.close();
              ps.close();

         throw new FactException("UF non trouve");
      }

   }
   /**
    * Matches debut <= instant < fin within the zone and returns the first sub-zone found, or
    * throws FactException.
    */
   public SousZone getSousZone(int codeZone, int instant) throws Exception {
	   PreparedStatement ps =
		   con.prepareStatement(
	      "select code, debut, fin from SOUSZONE where codeZone=? and debut<=? and fin >?");
	      ps.setInt(1, codeZone);
	      ps.setInt(2, instant);
	      ps.setInt(3, instant);
	      
	      
	      
	      ResultSet rs = ps.executeQuery();
	      if (rs.next()) {
	         
	         SousZone temp = new SousZone(rs.getInt(1),rs.getInt(2),rs.getInt(3),null);
	        rs.close();
	        ps.close();
	         return temp;
	      } else {
			rs.close();
	        ps.close();
	        
	         throw new FactException("Sous zone non trouve");
	      }

   }
   public int getCodeZone(int codeRegime, Calendar c) throws Exception {
	   	// recherche successive : jour de l'annee, jour du mois, jour de la semaine
	  	   System.out.println("fb cherche zone du regime "+codeRegime);
	   	   // One statement serves all lookups; only the type and number parameters change between
	   	   // runs, and the first match wins.
	   	   PreparedStatement ps =con.prepareStatement("select JOUR.codeZONE from JOUR,ZONE  where (ZONE.codeRegime=? and JOUR.codeZONE=ZONE.code and JOUR.type=? and JOUR.numero=?)");
           ps.setInt(1, codeRegime);
           int i=c.get(Calendar.DAY_OF_YEAR);
           ps.setInt(2,Jour.ANNEE);
           ps.setInt(3,i);
           ResultSet rs = ps.executeQuery();
           System.out.println("requete effectuee");
	      if (rs.next()) {
	         int result=rs.getInt(1);
	         rs.close();
	            ps.close();
	         return result;
	      } else {
			rs.close();
	        i=c.get(Calendar.DAY_OF_MONTH); 
		  	   ps.setInt(1, codeRegime);
	           ps.setInt(2,Jour.MOIS);
	           ps.setInt(3,i);
	           rs = ps.executeQuery();
	           if (rs.next()) {
		                  int result=rs.getInt(1);
			              rs.close();
			            ps.close();
			         return result;
			      } else {
			    	  
			    	              // && short-circuits, so the decrement happens only when origin
			    	              // is 1. Then Sunday (1) becomes 0 and is mapped to 7, and
			    	              // Tuesday (3) becomes 2. With origin 0, Sunday is 1 and Saturday
			    	              // is 7.
			    	              i=c.get(Calendar.DAY_OF_WEEK);
			                      if ((origin==1) && (--i==0))
			                      // on decale le debut de semaine d'un jour
			                        i=7;
			                      System.out.println("jour semaine "+i);
			            rs.close();
			            
			            ps.setInt(2, Jour.SEMAINE); // le jour de la semaine
			            ps.setInt(3,i);
			                  
		                   rs = ps.executeQuery();
		                   if (rs.next()) {
			                  int result=rs.getInt(1);
				              rs.close();
				            ps.close();
				         return result;
				      }

			            else {
			                rs.close();
			                // The weekday query runs a second time with the same parameters before
			                // FactException is thrown.
			                rs= ps.executeQuery();
			                 if (rs.next()) {
				                  int result=rs.getInt(1);
					              rs.close();
					            ps.close();
					         return result;
					      }
				              else {
					            rs.close();
						        ps.close();


						    throw new FactException ("Zone non trouvée");
				              }
			            }


	           }
	      }
    }




   /**
    * The key comes from the KeyProvider. Column 5 records the user's tempsConso at opening, which
    * requires an active consumption row. The commit is attempted and its failures ignored, and
    * each call prints a stack trace.
    */
   public int createActiveSession(
      long userCode,
      String userPoste,
      long debut)
      throws Exception {

      Thread.dumpStack();

      db.write("" + userCode);

      PreparedStatement ps =
         con.prepareStatement("insert into  SESSIONACTIVE values(?,?,?,?,?)");
      
      ps.setInt(2, (int) userCode);

      ps.setDouble(3, debut);
      ps.setString(4, userPoste);
      ps.setInt(5, (int)getUserConso(userCode).tempsConso);
      int valeur = (int) addRecord(ps, "SESSIONACTIVE", "code");
      try {

         commit();
      } catch (Exception e) {
      }
      ps.close();
      return valeur;

   }
   /**
    * The same as the other overload, except the caller supplies the key and the insert goes
    * through addStat.
    */
   public void createActiveSession(
           int code,
      long userCode,
      String userPoste,
      long debut)
      throws Exception {

      Thread.dumpStack();
      
      PreparedStatement ps =
         con.prepareStatement("insert into  SESSIONACTIVE values(?,?,?,?,?)");
      db.write("actsessionusercode" + userCode);
      ps.setInt(1, code);
      ps.setInt(2, (int) userCode);
      ps.setDouble(3, debut);
      ps.setString(4, userPoste);
      ps.setInt(5, (int)getUserConso(userCode).tempsConso);
      addStat(ps);

      try {

         commit();
      } catch (Exception e) {
      }
      ps.close();

   }
   /**
    * Expects exactly one deleted row. Otherwise the shared counter goes up and the method calls
    * itself. A missing code therefore throws UnSuccessFullMajException after at most 10 tries,
    * fewer if the counter was already non-zero.
    */
   public void deleteActiveSession(long activeCode) throws Exception {
      db.write("suppression de la session active " + activeCode);
      PreparedStatement ps =
         con.prepareStatement("delete from SESSIONACTIVE where code=?");

      ps.setInt(1, (int) activeCode);
      if (addStat(ps)==1){
         db.write("suppression effectuee");
         echecMajConso = 0;
		ps.close();
         return ;
      }else {
        ps.close();
        incEchec();
        deleteActiveSession(activeCode);
      }

   }
   /**
    * Removes every row with this code or this user's code, with no count check.
    */
   public void deleteActiveSession(long activeCode, long userCode) throws Exception {
      db.write("suppression de la session active" + activeCode + " " + userCode);
      PreparedStatement ps =
         con.prepareStatement("delete from SESSIONACTIVE where code=? or codeutilisateur=?");

      ps.setInt(1, (int) activeCode);
      ps.setInt(2, (int) userCode);
      addStat(ps);
	  ps.close();
 }


      /**
       * Runs on reportConnection, so the caller may keep reading while con is used elsewhere.
       */
      public ResultSet getAllActiveSession()throws Exception {
if(reportConnection==null){
	reportConnection = createConnection();
}
	
         Statement st = reportConnection.createStatement();

         return st.executeQuery("select * from SESSIONACTIVE");
      
	  }

	  /**
	   * Returns all PROVIDER rows as an open result set on con.
	   */
	  public ResultSet getProvider() throws Exception {
	  Statement st = con.createStatement();

   	  return st.executeQuery("select * from PROVIDER");

	  }


   /**
    * Only has an effect when auto-commit was turned off through setAutoCommit.
    */
   public void commit() throws Exception {
      con.commit();
   }
   public void rollback() throws Exception {
      con.rollback();
   }
   public void setAutoCommit(boolean com) throws Exception {
      con.setAutoCommit(com);
   }
   private boolean debug = true;

   /**
    * The write to an active row is checked by re-reading the credit (getUserConso reads only the
    * active row). On a mismatch the shared failure counter is bumped and the whole update is
    * repeated recursively until incEchec throws.
    */
   public void updateConso(long userCode, double credit, long duree, char etat)
      throws Exception {
      db.write("updateconso");
      // etat is written into the SQL as a literal. The where clause matches only active rows, so
      // writing a non-active state takes the row out of later active lookups.
      StringBuffer bf =
         new StringBuffer(
            "update CONSOMMATION set montant=?, tempsconso=?, etat='")
            .append(etat)
            .append("' where codeutilisateur=? and etat='")
            .append(Consommation.ACTIF)
            .append(
               "'");

	PreparedStatement ps=con.prepareStatement(bf.toString());
      ps.setDouble(1, credit);
      ps.setInt(2, (int) duree);
      ps.setInt(3, (int) userCode);
      int i = addStat(ps);

      db.write(" " + i);
	  ps.close();
      // After a non-active state is written, getUserConso would no longer find the row, so the
      // check compares credit with itself and always passes.
      double cer=etat==Consommation.ACTIF ? getUserConso(userCode).credit : credit;
      db.write("" + cer);
      db.write(" " + credit);
      if (db.doubleDifferent(cer,credit)){
            incEchec();
            updateConso(userCode, credit, duree, etat );
      } else {
         echecMajConso = 0;
      }

   }

   /**
    * closeOnCompletion releases the statement once the caller closes the result set.
    */
   public ResultSet getUser(String userName) throws Exception {
      PreparedStatement getUserByLog =  
            con.prepareStatement("select * from UTILISATEUR where login=?");
      getUserByLog.closeOnCompletion();
      getUserByLog.setString(1,userName);
      return getUserByLog.executeQuery();
   }
   public ResultSet getUser(String userName, String password) throws Exception {
      PreparedStatement getUserByLog =
         con.prepareStatement("select * from UTILISATEUR where login=? and password=?");
         getUserByLog.closeOnCompletion();
         getUserByLog.setString(1, userName);
      getUserByLog.setString(2,password);
      return getUserByLog.executeQuery();
   }

   /**
    * This cached statement is re-executed on each call, which by JDBC rules closes the result set
    * returned by the previous call.
    */
   public ResultSet getUser(long userCode) throws Exception {
      if (getUserByCod == null){
         getUserByCod = con.prepareStatement("select * from UTILISATEUR where code=?");
      }
      getUserByCod.setInt(1, (int) userCode);
      return getUserByCod.executeQuery();
   }
   /**
    * Stored as given. verify looks users up by Crypteur.digest of the typed password, so the
    * digested form must be passed here.
    */
   public void modifyPassword(long userCode, String newPassword) throws Exception {
	   PreparedStatement ps = con.prepareStatement("update UTILISATEUR set password=? where code=?");
	   ps.setString(1, newPassword);
	   ps.setInt(2, (int)userCode);
	   addStat(ps);
	   ps.close();
	   
   }
   /**
    * Joins the user's groups to their rights, to the operations, and to the menus bound to those
    * operations. A menu granted by two of the user's groups comes back once per group. getMenuBar
    * reads codePere, libelle and commande by name.
    */
   private String qmenu =
      "SELECT menu.CODE, menu.CODEPERE, menu.LIBELLE, operation.COMMANDE "
         + " FROM menu, droit, operation,usergroup where(" 
         + " usergroup.codeutilisateur=? and droit.CODEGROUPE=usergroup.codegroup " 
         + " and droit.CODEOPERATION =operation.CODE " 
         + " and  operation.CODE = menu.CODEOPERATION )";

   private PreparedStatement addMenu;
   private PreparedStatement getMenu;

   private PreparedStatement getMenuC;

   /**
    * Second connection, opened only for getMenuC and closed by closeMenu.
    */
   private Connection acon;
   private PreparedStatement addOperation;
   private PreparedStatement addDroit;
   /**
    * getMenuC is prepared on acon, a second connection from the DataDescriptor. Its result sets
    * therefore stay apart from the getUserMenu cursor open on con while getMenuBar walks up the
    * parents. acon is opened once, with getMenuC, and stays until closeMenu.
    */
   private void openMenu() throws Exception {
      if (getMenuC == null)
         acon = createConnection();
      if (addMenu == null)
       addMenu = con.prepareStatement("INSERT INTO  MENU VALUES(?,?,?,?)");
       if (getMenuC == null)
         getMenuC = acon.prepareStatement("select * from MENU where code=?");
       System.out.println(qmenu);
      if (getMenu == null)
         getMenu = con.prepareStatement(qmenu);

   }
   /**
    * Parameter 1 is left for addRecord's key; codePere 0 makes a top-level menu in getMenuBar, and
    * codePere 2 puts it under Navigation.
    */
   public int createMenu(String libelle, int codePere, int codeOperation)throws Exception {
      openMenu();

      addMenu.setString(2, libelle);
      addMenu.setInt(3, codePere);
      addMenu.setInt(4, codeOperation);
      return (int)addRecord(addMenu,"MENU","CODE");

   }
   public ResultSet getUserMenu(long userCode, int codegroup) throws Exception {
	   System.out.println("dans getusermenu");
      // Prepares the menu statements first if closeMenu cleared them.
      openMenu();

      getMenu.setInt(1, (int) userCode);
      System.out.println("requete de sortie");
      return getMenu.executeQuery();
   }
   public ResultSet getMenu(int code) throws Exception {
	      openMenu();
	      // Executes on acon, so it can run while a getUserMenu cursor is still open on con.
	      getMenuC.setInt(1,code);
	      return getMenuC.executeQuery(); 
   }
   /**
    * Clears the fields so the next openMenu prepares everything again. Because getMenuC becomes
    * null, that openMenu also opens a new acon.
    */
   public void closeMenu() throws Exception {
      if (addMenu != null) {
         addMenu.close();
         addMenu = null;
      }
      if (getMenu != null) {
         getMenu.close();
         getMenu = null;
      }
      
      if (getMenuC != null) {
          getMenuC.close();
          getMenuC = null;
       }
      acon.close();
   }

   /**
    * Parameter 1 is left for addRecord's key; codeprecedent and codeEntite are stored as given.
    */
   public int createOperation(String libelle, int type, int codeprecedent,String commande, int codeEntite)
      throws Exception {
      
   if (addOperation == null)
      addOperation = con.prepareStatement("insert into  OPERATION values(?,?,?,?,?,?)");
      

   addOperation.setString(2, libelle);
   addOperation.setInt(3, type);
   addOperation.setInt(4, codeprecedent);
   addOperation.setString(5, commande);
   addOperation.setInt(6, codeEntite);
   
   return (int)addRecord(addOperation,"OPERATION","CODE");   
   
   }
   /**
    * Drops the cached statement, so the next createOperation prepares a new one.
    */
   public void closeOperation() {
   addOperation = null;
   }
   /**
    * Grants an operation to a group; the menu query follows exactly this link.
    */
   public void createDroit(int codeGroupe, int codeOperation) throws Exception {
   if (addDroit == null)
      addDroit = con.prepareStatement("insert into  DROIT values(?,?)");
      
     addDroit.setInt(1, codeGroupe); 
     addDroit.setInt(2,codeOperation);
     addStat(addDroit);
   }
   /**
    * Returns code and statut of each member; the group code is appended to the SQL as a number.
    */
   public ResultSet getUsersOfGroup(int codeGroupe)throws Exception{
      Statement st = con.createStatement();
      String query = new StringBuffer("select UTILISATEUR.CODE,UTILISATEUR.statut from UTILISATEUR,USERGROUP "
      + " where (USERGROUP.codeGroup=" + codeGroupe +
      " and USERGROUP.CODEUTILISATEUR=UTILISATEUR.CODE )").toString();

      return st.executeQuery(query);
   }

   /**
    * Requires that createDroit has run since the last close.
    */
   public void closeDroit()throws Exception {
      addDroit.close();
      addDroit = null;
   }

   /**
    * -1 means the highest ANNONCE code has not been read yet. It is read once per instance.
    */
   int maxCodePub = -1;
   MessageDigest md;
   PreparedStatement updateInfo;

   /**
    * Draws a code uniformly from 1 to maxCodePub. With maxCodePub 5, random() * 5 truncates to 0
    * through 4, which gives 1 through 5. A drawn code with no row returns "merci". If the table is
    * empty, max(code) reads as 0 and code 1 is always tried.
    */
   public String getPub() throws Exception {

      Statement st = con.createStatement();

      if (maxCodePub == -1) {
         try {
            ResultSet rs = st.executeQuery("select max(code) from ANNONCE");
            if (rs.next())
               maxCodePub = rs.getInt(1);
            rs.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if (maxCodePub == -1)
         throw new Exception("pas d'annonce");

      int code = (int) (Math.random() * maxCodePub) + 1;
      String query = "select code,description from ANNONCE where code=" + code;

      ResultSet rs = st.executeQuery(query);

      if (rs.next())
         query = rs.getString(2);
      else
         query = "merci";

      rs.close();
      st.close();

      return query;

   }
   /**
    * Synchronized so events from several threads on this instance are inserted one at a time. The
    * signature is computed from the same five values and stored in column 7. codeTuple is stored
    * as a string, and the key comes from addRecord.
    */
   public synchronized void createEvent(
      int codeSession,
      int codeOperation,
      int codeTuple,
      String date,
                  String description)
                  throws Exception {

      Thread.dumpStack();

      String signature =
        Evenement.getSignature(codeSession,codeOperation,codeTuple,date,description);

      PreparedStatement ps =
         con.prepareStatement("insert into EVENEMENT values(?,?,?,?,?,?,?)");
      ps.setInt(2, codeSession);
      ps.setInt(3, codeOperation);
      ps.setString(4, Integer.toString(codeTuple));
      ps.setString(5, date);
      ps.setString(6, description);
      ps.setString(7, signature);

      addRecord(ps, "EVENEMENT", "CODE");
      ps.close();
   }
   /**
    * Stores the time as a decimal string in LASTHOUR on every INFO row; getBreakInfo parses it
    * back.
    */
   public void updateDate(long date) throws Exception{
      if (updateInfo == null) {
         updateInfo = con.prepareStatement("update INFO set LASTHOUR=?");
      }
      updateInfo.setString(1, Long.toString(date));
      addStat(updateInfo);
   }
   public void updateInfoState(int norm) throws Exception{
      PreparedStatement updateInfo = con.prepareStatement("update INFO set NORMAL=?");
      updateInfo.setInt(1, norm);
      addStat(updateInfo);
      updateInfo.close();
   }

   /**
    * updateDate runs first so updateInfo is prepared before it is closed; NORMAL is then set to
    * codeArret.
    */
   public void closeInfo(long date,int codeArret) throws Exception {
	   updateDate(date);
      updateInfo.close();
      Statement st = con.createStatement();
      st.executeUpdate("update INFO set NORMAL="+codeArret);
      st.close();

   }
   
   /**
    * Returns LASTHOUR and NORMAL as an open result set on con.
    */
   public ResultSet getInfo()
   throws Exception {
	    Statement st = con.createStatement();
	   
	   return st.executeQuery("select LASTHOUR,NORMAL from INFO");
	   }
	   
   /**
    * Reads only the first INFO row. It returns LASTHOUR trimmed and parsed (for example " 12345 "
    * gives 12345) unless NORMAL is 2, in which case it returns -1. It also returns -1 when there
    * is no row.
    */
   public long getBreakInfo()throws Exception {

      Statement st = con.createStatement();
      long retour = -1;
      ResultSet rs = st.executeQuery("select * from INFO");
      if (rs.next()) {
         String tempo = rs.getString("LASTHOUR");
         int codarret = rs.getInt("NORMAL");
         tempo = tempo.trim();
         long val = Long.parseLong(tempo);
         rs.close();
         st.close();
         if (codarret == 2)
            return -1;
         else
         return val;
      }
      rs.close();
      st.close();
      return -1;
   }
}
