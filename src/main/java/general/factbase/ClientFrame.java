/*
 * Window showing a user's elapsed session time and remaining credit, with a menu bar built per
 * user and group from database rows. Picking a menu item either loads the named class and shows it
 * or runs the text as an operating-system command. Each launched object is cached in processus
 * under its command, and lastProcess holds the most recent one. The Close and Print items act on
 * lastProcess. Administrative items are added only when ReseauServeur.getReseauServeur() returns a
 * server. The credit is mirrored in the title of a second small frame, amountFrame.
 */
package general.factbase;

import InterGest.securite.ReseauServeur;
import InterGest.util.AlertDialog;
import InterGest.util.Closable;
import InterGest.util.ObjectProvider;
import InterGest.util.PasswordControler;
import InterGest.util.PasswordFrame;
import InterGest.util.PasswordModifier;

import com.borland.jbcl.control.ButtonBar;
import com.borland.jbcl.control.LabelControl;
import com.borland.jbcl.control.Message;
import com.borland.jbcl.control.TextControl;
import com.borland.jbcl.control.TextFieldControl;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import intergestFrames.Afficheur;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

import megasoft.util.Advertiser;

public class ClientFrame extends PasswordFrame implements
		ObjectProvider,PasswordControler {
	
	/**
	 * Client kinds stored in type; jbInit sets CYBER, so callers must call setType before
	 * createMenuBar for another menu layout to apply.
	 */
	public static final int PERSONNAL=1;
	public static final int WORKGROUP=2;
	public static final int CYBER=3;
	public static final int PROVIDER=4;
	public static final int ADVANCED=5;
	
	private int type;
	
	public void setType(int  typ){
		type=typ;
	}
	
	public int getTypeClient(){
		return type;
	}
	
	private ProviderChoiceFrame pf;
	/**
	 * Its title repeats the credit shown in textMontant; it is shown once a menu bar is installed
	 * and disposed with this window.
	 */
	private Frame amountFrame;
	TextFieldControl textMontant = new TextFieldControl();
	
	MenuBar menubar;
	Menu navigation; 
	MenuItem quit;
	MenuItem change;
	MenuItem close;
	MenuItem print;
	MenuItem closeClients;
	MenuItem arret;
	MenuItem alertClients;
	MenuItem nouvelUtilisateur;
	
	//processus, table contenant toutes les liaisons entre les constantes representant
	//le processus et le veritable processus
	//la cle dans cette table est la chaine de caractere de l'elment du menu selectionne
	Hashtable processus;  
	/**
	 * Most recently launched or reopened target: a Closable, Frame, Afficheur or Process, each
	 * tried by cast where it is used.
	 */
	Object lastProcess;
	Thread tAdvert;
	
	public ClientFrame(PasswordControler fc){
		super(fc);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public ClientFrame(PasswordControler fc,String title){
		super(fc,title);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ClientFrame() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void quitSession(){
		try {
			// quand l'utilisateur fini la session, le montant
			//affiché ne doit plus etre considéré
			textMontant.setText("");
			super.client.closeSession();
		} catch (Exception e1) {
			messageDlg("message", e1.getMessage(),Message.OK);
		}
	}
	public void notifyUserTime(String time){
		duree.setText(time);
	}
	
	public void notifyUserTime(long time){
		// Splits milliseconds without zero padding: 3,725,000 gives hour 1, reste 125,000, minute
		// 2, seconde 5, shown as "1:2:5".
		int hour =(int)(time/3600000);
		int	reste = (int)(time-hour*3600000);
		int minute = reste/60000;
		int seconde = (reste-60000*minute)/1000;
		StringBuffer bf =new StringBuffer();
		bf.append(hour);
		bf.append(":");
		bf.append(minute);
		bf.append(":");
		bf.append(seconde);
		duree.setText(bf.toString());
	}
	void ecris(String st){
		System.out.println(st);
	}
	
	private void jbInit() throws Exception {
		ecris("dans jbinit");
		textMontant.setEditable(false);
		textMontant.setText("000000000");
		processus=new Hashtable();
		amountFrame=new Frame();
		amountFrame.setTitle("000000000");
		amountFrame.pack();
		this.add(textMontant, new XYConstraints(288, 43, -1, -1));
		this.add(toolBar, new XYConstraints(-1, 0, 242, 24));
		toolBar.setImageBase("image");
		toolBar.setImageNames(new String[] {"openFile.gif", "closeFile.gif",
				"help.gif"});
		toolBar.setButtonType(2);
		toolBar.setLabels(new String[] {"Navigateur", "Quitter", "Help"});
		this.add(duree, new XYConstraints(95, 46, -1, 19));
		duree.setText("00:00:00");
		this.add(labelControl1, new XYConstraints(5, 43, -1, -1));
		this.add(labelControl2, new XYConstraints(193, 44, 62, -1));
		this.add(label1, new XYConstraints(23, 26, 20, 11));
		// The window's own close control neither disposes nor exits; the menu items do the
		// closing.
		this.setDisposeOnClose(false);
		this.setExitOnClose(false);
		ecris("menus statiques");
		close=new MenuItem("Fermer");
		ecris("1+");
		quit=new MenuItem("Quitter la session");
		ecris("1+");
		change=new MenuItem("Changer le mot de passe");
		ecris("1+");
		print=new MenuItem("Imprimer");
		ecris("1+");
		arret=new MenuItem("Quitter");
		ecris("1+");
		alertClients=new MenuItem("alerter");
		ecris("1+");
		nouvelUtilisateur=new MenuItem("new User");
		ecris("1+");
		closeClients=new MenuItem("Arreter tous les clients");
		ecris("action listeners");
		change.addActionListener(new ChangeListener());
		ecris("1+");
		quit.addActionListener(new QuitListener());
		ecris("1+");
		close.addActionListener(new CloseListener());
		ecris("1+");
		print.addActionListener(new PrintListener());
		ecris("1+");
		arret.addActionListener(new ExitListener());
		ecris("1+");
		closeClients.addActionListener(new ClientListener());
		ecris("1+");
		alertClients.addActionListener(new AlertListener());
		ecris("1+");
		nouvelUtilisateur.addActionListener(new UserListener());
		ecris("1+");
		lastProcess=null;
		xYLayout1.setWidth(443);
		label2.setText("label2");
		label1.setText("quit");
		ecris("action toolbar");
		this.toolBar.addActionListener(
			new java.awt.event.ActionListener() {
     public void actionPerformed(ActionEvent e) {
				toolBar_actionPerformed(e);
			}
		});
		ecris("labels de texts");
		labelControl2.setText("Credit");
		labelControl1.setText("temps Mis");
		duree.setText("00:00:00");
		setType(CYBER);// par defaut
		ecris("fin jbinit");
	}
	
	public void initMontant(){
		textMontant.setText("");
	}
	
	/**
	 * Also disposes the provider chooser, if one was ever opened.
	 */
	void close(){
		if (pf!=null) pf.dispose();
		this.dispose();
	}
	public void InitNavigation(){
		
	}
	
	/**
	 * PERSONNAL gets a fixed menu and returns before reading the database. Otherwise each row
	 * becomes an item under its parent menu, and missing parents are built by walking codePere
	 * upward; a chain broken by a missing menu row is left out.
	 */
	public void createMenuBar(Factbase fb,long userCode,int userGroup)
	throws Exception {
		Menu m;
		ResultSet rs;
		Hashtable hmenus;// va contenir les menus deja crees.
		Integer tempere;
		Menu mtemp;
		ReseauServeur serveur;
		hmenus=new Hashtable();
		m=new Menu("rien");
		lastProcess=null;
		menubar= new MenuBar();
		navigation=new Menu("Navigation");
		menubar.add(navigation);
		this.setMenuBar(menubar);
		// PERSONNAL returns early: no close, change or quit items, no fb.closeMenu and no pack.
		if (getTypeClient()==PERSONNAL){
			MenuItem mie=new MenuItem("Choisir un provider...");
			mie.addActionListener(new ProviderListener());
			navigation.add(mie);
			navigation.add(arret);
			amountFrame.setVisible(true);
			return;
		}
		// Menu code 2 is the Navigation menu, so rows whose codePere is 2 land in it directly.
		hmenus.put(new Integer(2),navigation);
		rs=fb.getUserMenu(userCode,userGroup); 
		while(rs.next()){
			int numpere=rs.getInt("codePere");
			MenuItem mi=new MenuItem(rs.getString("libelle"));
			mi.addActionListener(new MenuListener(rs.getString("commande")));
			tempere=new Integer(numpere);
			mtemp=(Menu) hmenus.get(tempere);
			// Parent not built yet: e.g. codePere 7 whose row has parent 5, whose row has parent
			// 0, gives Menu7 holding the item, Menu5 holding Menu7, and Menu5 added to the bar.
			if (mtemp==null){
				ResultSet rs1=fb.getMenu(numpere);
				if (rs1.next()){
					numpere=rs1.getInt("codePere");
					m= new Menu(rs1.getString("libelle"));
					m.add(mi);
					hmenus.put(tempere,m);
					Menu pere=m;
					rs1.close();	
					while (numpere !=0){
						tempere=new Integer(numpere);
						pere=(Menu) hmenus.get(tempere);
						// Reaching an already built ancestor attaches the chain there and stops,
						// leaving numpere non-zero so nothing is added to the bar again.
						if (pere!=null) {
							pere.add(m);
							break;
						}
						rs1=fb.getMenu(numpere);
						if (rs1.next()){
							numpere=rs1.getInt("codePere");
							pere=new Menu(rs1.getString("libelle"));
							pere.add(m);
							hmenus.put(tempere,pere);
							m=pere;
						}
						rs1.close();
						if (pere==null) break;
					}
					// Only a chain that climbs to codePere 0 adds a new top-level menu.
					if (numpere==0&&pere !=null) menubar.add(pere);
				}
				else rs1.close();
			}
			else{
				mtemp.add(mi);
			}
		}
		serveur=ReseauServeur.getReseauServeur();
		navigation.add(close);
		navigation.add(change);
		if (getTypeClient()!=PERSONNAL)
			navigation.add(quit);
		if (getTypeClient()!=CYBER)
			navigation.add(arret);
		// The server side also gets alert, print and stop-all-clients items.
		if (serveur!=null){
			navigation.add(alertClients);
			navigation.add(print);
			navigation.add(closeClients);
			navigation.add(arret);
		}
		// Called once every row has been read.
		fb.closeMenu();
		this.pack();
		amountFrame.setVisible(true);
	}
	
	/**
	 * Reuses a bar built elsewhere and attaches a MenuListener to each leaf, using its action
	 * command, which AWT takes from the label when none was set. Its first menu becomes
	 * navigation.
	 */
	public void setCreatedMenuBar(MenuBar mb){
		
		lastProcess=null;
		this.setMenuBar(mb);
		 for (int i=0;i<mb.getMenuCount();i++){
			  Menu tempm=mb.getMenu(i);
			  setListeners(tempm);
		 }
		 ReseauServeur serveur;
		 serveur=ReseauServeur.getReseauServeur();
		 navigation=mb.getMenu(0);
		 navigation.add(close);
		 navigation.add(change);
		 if (getTypeClient()!=PERSONNAL)
			 navigation.add(quit);
		 if (getTypeClient()!=CYBER)
			 navigation.add(arret);
		 
		 if (serveur !=null){
			 navigation.add(alertClients);
			 navigation.add(print);
			 navigation.add(closeClients);
			 navigation.add(arret);
		 }
		 this.pack();
		 amountFrame.setVisible(true);
	}
	/**
	 * Recurses through submenus and gives each leaf item its own MenuListener.
	 */
	void setListeners(MenuItem mi){
		if (mi instanceof Menu){
			Menu m=(Menu)mi;
			for (int i=0;i<m.getItemCount();i++)
				setListeners(m.getItem(i));
		}
		else mi.addActionListener(new MenuListener(mi.getActionCommand()));
	}
	
	public void dispose(){
		if (amountFrame!=null) amountFrame.dispose();
		super.dispose();
	}
	
	/**
	 * Each call adds the advertiser again and starts another thread on the same object; only the
	 * latest thread is kept for stopAdvert.
	 */
	public void startAdvert(String message){
		this.advertiser1.setMessage(message);
		this.add(advertiser1, new XYConstraints(15, 158, 367, 102));
		tAdvert=new Thread(this.advertiser1);
		tAdvert.start();
	}
	public void stopAdvert(){
		if (tAdvert !=null)
			tAdvert.stop();
	}
	private String tempm;
	public void notifyUser(double montant){
		// Cuts the fraction: 12.9 shows as "12", in both the text field and amountFrame's title.
		tempm=Integer.toString((int)montant);
		textMontant.setText(tempm);
		amountFrame.setTitle(tempm);
		return;
	}
	
	
	ButtonBar toolBar = new ButtonBar();
	TextControl duree = new TextControl();
	LabelControl labelControl1 = new LabelControl();
	LabelControl labelControl2 = new LabelControl();
	Label label1 = new Label();
	XYLayout xYLayout1 = new XYLayout();
	Label label2 = new Label();
	Advertiser advertiser1= new Advertiser("CONTENTde rzrgregregertgetre ezt");


	public Object get() throws Exception {
		return null;
	}

	/**
	 * Empties processus, closing each entry as Closable, else disposing it as Frame, else
	 * destroying it as Process; a failed cast moves to the next kind and any last failure is
	 * ignored.
	 */
	public void closeAllFrames() {
		Enumeration e = processus.keys();
		while (e.hasMoreElements()) {
			Object temp1 = e.nextElement();
			Object temp = processus.remove(temp1);
			try {
				Closable c = (Closable) temp;
				c.close();
			} catch (Exception e1) {
				try {
					Frame f = (Frame) temp;
					f.dispose();
				} catch (Exception e2) {
					try {
						Process p = (Process) temp;
						p.destroy();
					} catch (Exception e3) {
					}
				}
			}
		}
	}

	class ChangeListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			try {
				Frame frame=new Frame();
				// Opens the password editor for the inherited client, owned by a fresh hidden
				// Frame.
				PasswordModifier sd = new PasswordModifier(frame,client);
				sd.show();
			} catch (Exception e1) {
				messageDlg("message", e1.getMessage(),Message.OK);
			}

		}

	}

	class UserListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {

		}
	}

	class CloseListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			// Tries Closable first, then Process; lastProcess is cleared only when one of them
			// works. The processus entry stays, so the same command finds it again.
			if (lastProcess==null) return;
			try{
				Closable tempi=(Closable)lastProcess;
				tempi.close();
				lastProcess = null;
				return;
			}
			catch (Exception e2) {}
			try{
				Process p= (Process) lastProcess;
				p.destroy();
				lastProcess = null;
			}
			catch(Exception e1){
				messageDlg("message", e1.getMessage(),Message.OK);
				return;
			}
		}

	}

	void toolBar_actionPerformed(ActionEvent e) {
		// Matches the labels set in jbInit; a failing explorer.bat launch is ignored, and Help
		// does nothing.
		if (e.getActionCommand().equals("Quitter")){
			this.quitSession();
			return;
		}
		if (e.getActionCommand().equals("Navigateur")){
			try{
				Runtime r = Runtime.getRuntime();
				r.exec("explorer.bat");
				return;
			}
			catch(Exception e1){}
		}
	}

	class PrintListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			Afficheur temp1;
			Frame temp;
			// Needs a Frame, or an Afficheur that supplies one; any other target, such as a
			// Process, returns silently.
			if (lastProcess==null) return;
			try{
				temp=(Frame)lastProcess;
			}
			catch (Exception e2) {
				try{
					temp1=(Afficheur) lastProcess;
					temp=temp1.getFrame();
				} catch (Exception e1) {
					return; 
				} 
			}
			// Returns null when no print job is started, and then nothing is printed.
			PrintJob pjob = getToolkit().getPrintJob(temp,"Printing Test", null);
			if (pjob != null) {
				Graphics pg = pjob.getGraphics(); 
				if (pg != null) {
					temp.printAll(pg); 
					pg.dispose(); 
				} 
				pjob.end(); 
			} 


		}

	}

	class QuitListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			quitSession();
		}
	}

	class ExitListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			ReseauServeur serveur;
			// PERSONNAL asks first and stops its counter; unless a NO answer returns, it then goes
			// on to the server prompt below.
			if (getTypeClient()==PERSONNAL){
				try{
					int i=messageDlg("Avertissement!"
							,"voulez_vous vraiment arrêter le programme"+
							"? Vos connexions ne seront plus contrôlées"
							,Message.YES|Message.NO);
					// A result of NO leaves without quitting.
					if (i==Message.NO) return;
					((PersonnalCounter)client).quit();


				}
				catch (Exception ignn) {
					ignn.printStackTrace();
				}
			}
			// WORKGROUP clients leave without any prompt.
			if (getTypeClient()==WORKGROUP)
				return;
			try{
				serveur=ReseauServeur.getReseauServeur();
				int i=messageDlg("Avertissement!"
						,"voulez_vous vraiment arrêter le serveur?"
						,Message.YES|Message.NO);
				if (i==Message.NO) return;
				if (serveur==null) {
					messageDlg("Avertissement!"
							,"seul le serveur ou un administrateur peut fermer cette application.",Message.OK);
					return;
				}
				// The local client is stopped before the server exits, off the event thread that
				// the client's session teardown needs.
				final ReseauServeur aArreter=serveur;
				new Thread(new Runnable(){
					public void run(){
						try{
							if (client!=null) client.stopClient();
							aArreter.exit();
						}
						catch (Exception e3) {
							messageDlg("Probleme!",e3.getMessage(),Message.OK);
						}
					}
				}).start();
				return;
			}
			catch (Exception e2) {
				messageDlg("Probleme!",e2.getMessage(),Message.OK);
				return;
			}
		}

	}


	class ClientListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			ReseauServeur serveur;
			serveur=ReseauServeur.getReseauServeur();
			// Checked before any prompt, so non-server clients never see the confirmation.
			if (serveur==null) {
				messageDlg("Avertissement!"
						,"seul le serveur ou un administrateur peut fermer cette application."
						,Message.OK);
				return;
			}
			try {
				int i=messageDlg("Avertissement!"
						,"Cette commande arretera tous les clients. Voulez-vous continuer?"
						,Message.YES|Message.NO);
				// Only a result of YES stops the clients; any other answer does nothing.
				if (i==Message.YES)
					serveur.stopAllClients();
				return;

			}	
			catch (Exception e2) {
				messageDlg("Probleme!",e2.getMessage(),Message.OK);
				return;
			}
		}

	}

	class AlertListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			ReseauServeur serveur;
			try{
				serveur=ReseauServeur.getReseauServeur();
				if (serveur==null) {
					messageDlg("Avertissement!"
							,"seul le serveur ou un administrateur peut fermer cette application."
							,Message.OK);
					return;
				}
				alerter(serveur);
				return;	
			}
			catch (Exception e2) {
				messageDlg("Probleme!",e2.getMessage(),Message.OK);
				return;
			}
		}

	}


	class ProviderListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			// One chooser is built lazily and then only shown again on later clicks.
			if (pf==null){
				pf=new ProviderChoiceFrame();
				pf.pack();
				pf.setVisible(true);
			}
			else pf.setVisible(true);
		}
	} 

	class MenuListener implements ActionListener{ 
		String command;
		Class c; //va permettre de charger la classe demande

		MenuListener(String commande){ 
			// Trimmed because the command is used both as a class name and as a command line.
			command=commande.trim(); 
		}

		void write(String s){
			System.out.println(s);
		}

		public void actionPerformed(ActionEvent e) { 
			write(command);
			if (lastProcess!=null){
				write("last!=null");
				try {
					Closable temp;
					temp=(Closable) lastProcess;
					// A lastProcess that is not Closable only prints a trace and the launch goes
					// on.
					if (temp.isModal() && temp.isVisible()){
						messageDlg("Message","fermer d'abord la derniere application en prenant fermer dans le menu navigation",Message.OK);    	    			
						return;	
					}
				} catch (Exception e12) {
					e12.printStackTrace();
				}
			}
			try{ //commence par regarder dans la table si l'objet ne fut pas deja instancie
				// A cached instance is reused, so each command has at most one instance at a time. A
				// modal one still visible must be closed first.
				Object val=processus.get(command);
				if (val!=null){
					write("trouve dans la table");
					// A cached Process fails this cast, prints a trace, and falls through to be
					// launched again, replacing its cache entry.
					Closable temp1=(Closable) val;
					if (temp1.isModal() && temp1.isVisible()){
						messageDlg("Message","fermer d'abord la derniere application en prenant fermer dans le menu navigation",Message.OK);    	    			
						return;	
					}
					lastProcess=temp1;
					temp1.setVisible(true);
					return;
				}
			}
			catch (Exception e111){
				e111.printStackTrace();
			}
			//si cela n'a pas marche continue
			try{
				if (c==null){
					write("construction");
				}
				// Needs a public no-argument constructor; any failure sends the same text to
				// Runtime.exec as a command line.
				c = Class.forName(command);
				lastProcess=c.newInstance();
				write("fincon");
				processus.put(command,lastProcess);
				// Cleared after each load, so the log at 678 runs on every launch.
				c=null;
			}	catch (Exception e2) { 
				e2.printStackTrace();
				try{ //teste si c'est un processus windows
					Runtime r = Runtime.getRuntime();
					// The Process is cached and the method returns, so setVisible below is never
					// tried on it.
					lastProcess=r.exec(command);
					processus.put(command,lastProcess);
					return;
				}
				catch(Exception e21){
					messageDlg("message", e21.getMessage(),Message.OK);
					return;
				}
			}

			try{
				// A loaded object that is not Closable stays cached and in lastProcess but is
				// never shown.
				Closable tempi=(Closable) lastProcess;
				write("affichage");
				tempi.setVisible(true);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * These PasswordControler methods, with get and release, do nothing here.
	 */
	public void cancel() {

	}

	public void changePassword(String lastPassword, String newPassword) throws Exception 	{

	}

	public void closeSession() throws Exception {

	}

	public void stopClient() throws Exception {

	}

	public void release(Object o) {

	}
	
	public void alerter(ReseauServeur serveur){
		AlertDialog mdiag =new AlertDialog(new Frame());
		mdiag.setServer(serveur);
		mdiag.setVisible(true);
	}
	
	/**
	 * Shows a modal message on a throwaway Frame and returns the pressed button, or 0 if the
	 * dialog fails.
	 */
	public static int messageDlg(String title,String message,int buttonSet){
		int res;
		try{
			Frame frame=new Frame();
			Message msgDlg = new Message(frame,title,message);
			msgDlg.setButtonSet(buttonSet);
			msgDlg.show();
			res=msgDlg.getResult();
			frame.dispose();
			return res;
		}
		catch(Exception e){
			return 0;
		}
	}

}
