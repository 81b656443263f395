/*
 * Declares the remote calls a client post makes on the server through RMI. They cover login,
 * session opening and closing, key allocation, tariff and zone lookups, and clock-jump reports.
 */
package InterGest.securite;

import general.factbase.Consommation;
import general.factbase.Session;
import general.factbase.SousZone;
import general.factbase.Tranche;
import general.factbase.UF;

import InterGest.util.DataDescriptor;
import InterGest.util.SerializableMenuBar;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Calendar;

/**
 * Ce que le poste demande au serveur.
 */
public interface RmtInterServer extends Remote {
	public DataDescriptor getDataDescriptor() throws RemoteException;
	/**
	 * Returns the SerializableMenuBar for the login, which holds the user's code, status,
	 * consumption and regime along with the menu.
	 */
	public SerializableMenuBar verify(String login, String haz) throws RemoteException;
	public void createActiveSession(int codeSession, long userCode, String host, long tempdebut) throws RemoteException;
	public void modifyPassword(long userid, String hazKey) throws RemoteException;
	public Consommation getUserConso(long userCode) throws RemoteException;
	public String getPub() throws RemoteException;
	public void closeSession(Session session) throws RemoteException;
	/**
	 * getNext and checkKey take the same parameters as the KeyProvider methods.
	 */
	public long getNext(String table, String column, int inc) throws RemoteException;
	public boolean checkKey(String table, String column, long key) throws RemoteException;
	/**
	 * Same signature as TimeControler.takeSaut: a clock jump given in milliseconds.
	 */
	public void takeSaut(long temps) throws RemoteException;
	public Tranche getTranche(int code, long conso) throws RemoteException;
	public int getCodeZone(int code, Calendar time) throws RemoteException;
	public UF ufParams(UF uf) throws RemoteException;
	public SousZone getSousZone(int code, int offset) throws RemoteException;
	public void close();
}
