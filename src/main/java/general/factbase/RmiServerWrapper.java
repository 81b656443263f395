/*
 * Implements the RmtInterServer contract over UDP, talking to one fixed host and port. Four
 * methods send a space-separated text request, and three of them then read datagrams until a reply
 * with the matching tag arrives. The other interface methods do no network I/O and return null,
 * zero, their argument, or nothing. Every socket or parse failure, including the receive timeout,
 * is rethrown as a RemoteException.
 */
package general.factbase;

import InterGest.securite.RmtInterServer;
import InterGest.util.DataDescriptor;
import InterGest.util.SerializableMenuBar;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.Calendar;

public class RmiServerWrapper extends DatagramSocket implements RmtInterServer {
 
 /**
  * Request tags that start each outgoing datagram. The matching reply tags are on the next line,
  * and VRAI is the only payload checkKey treats as true.
  */
 public static final String DATA="DATA",NEXT="N",CHECK="C",SAUT="S";
 public static final String DATA_RESPONSE="R",NEXT_RESPONSE="E",CHECK_RESPONSE="H";
 public static final String VRAI="1"; 
 
 private InetAddress destination;
 private int destinationPort;
 private String cible;
  public RmiServerWrapper(int destPort,String destName) throws Exception
  {super();setSoTimeout(5000); 
   destination=InetAddress.getByName(destName);
   destinationPort=destPort; 
   cible=destName;
  }
  
  public RmiServerWrapper(int destPort,InetAddress destName) throws Exception
  {super();setSoTimeout(5000); 
   destination=destName;
   destinationPort=destPort;
  }
 
 public void createActiveSession(int codeSession,long userCode,String host,long tempdebut ) throws RemoteException
  {}
 public SerializableMenuBar getMenuBar(int codeProfil ,int type) throws RemoteException
 {return null;
 }
 public SerializableMenuBar verify(String login ,String haz) throws RemoteException
 {return null;
 }
 public String getPub() throws RemoteException
 {return null;}
 public String  getReference(String databaseURL) throws RemoteException 
 {return databaseURL;
 }
 public void closeSession(Session session) throws RemoteException
  {}
 public void modifyPassword(long userid ,String hazKey) throws RemoteException
 {}
 public SousZone getSousZone(int code ,int offset) throws RemoteException
 {return null;}
 public Consommation getUserConso(long userCode) throws RemoteException
 {return null;
 }
 public UF ufParams(UF uf) throws RemoteException
 {return null;
  }
 public Tranche getTranche(int code ,long conso) throws RemoteException
                               {return null;}
  public int getCodeZone(int code ,Calendar time) throws RemoteException
  {return 0;
  }
 public DataDescriptor getDataDescriptor() throws RemoteException
 {try{
      print("recherche du descripteur");
      byte[] donnees=DATA.getBytes();
      DatagramPacket dp=new DatagramPacket(donnees,donnees.length,destination,destinationPort); 
      print("port "+destinationPort);
     send(dp);
     print("packet envoye");
       
     while(true) 
     {byte[] reponse=new byte[1024];
      DatagramPacket pr=new DatagramPacket(reponse,reponse.length);
      receive(pr);
     
      // Packets from any other address or port are skipped, as are replies without a space or
      // whose first token is not R; the loop then waits again.
      if((pr.getPort()==destinationPort)&&(pr.getAddress().equals(destination)))
      {String s=new String(pr.getData(),0,pr.getLength());
       int i=s.indexOf(' ');
       if(i==-1)
       continue;
       String  temp=s.substring(0,i);
       if(temp.compareTo(DATA_RESPONSE)!=0)
       continue; 
       int j=i+1;
       i=s.indexOf(' ',j);
       // A reply "R a b c d" is cut at successive spaces, giving url a, driver b, login c and
       // password d. The password is the rest of the string and may contain spaces. If an earlier
       // space is missing, substring fails.
       String url=s.substring(j,i);
       j=i+1;
       i=s.indexOf(' ',j);
       String driver=s.substring(j,i);
       
       j=i+1;
       i=s.indexOf(' ',j);
       String login=s.substring(j,i);
       String password=s.substring(i+1);
       // The constructor takes login and password before driver, which differs from the order in
       // the reply.
       return new DataDescriptor(url,login,password,driver);
      }
     }
     }
   catch(Exception e)
   {throw new RemoteException("err",e);}
   
 }
 public void print(String s)
 {System.out.println(s);
 }
 public long getNext(String table ,String column,int inc) throws RemoteException
 {try{ byte[] reponse=new byte[1024];
       // For example, getNext("t","c",1) sends "N t c 1" and expects "E" followed by a space and a
       // number, which is parsed as the long result.
       String temp=NEXT+" "+table+" "+column+" "+inc;
       byte[] donnees=temp.getBytes();
       DatagramPacket dp=new DatagramPacket(donnees,donnees.length,destination,destinationPort); 
       send(dp);
       while(true)
       {DatagramPacket pr=new DatagramPacket(reponse,reponse.length);
        receive(pr);
        System.out.println("descripteur recu");
       if((pr.getPort()==destinationPort)&&(pr.getAddress().equals(destination)))
        {String s=new String(pr.getData(),0,pr.getLength());
         int i=s.indexOf(' ');
         if(i==-1)
         continue;
         temp=s.substring(0,i);
         if(temp.compareTo(NEXT_RESPONSE)!=0)
         continue; 
       return Long.parseLong(s.substring(i+1));
       }
      }
     }
   catch(Exception e)
   {throw new RemoteException("err",e);}
 }
 public boolean checkKey(String table ,String column ,long key) throws RemoteException
 {try{ byte[] reponse=new byte[1024];
       // The reply body after "H " yields true only when it is exactly "1"; any other text gives
       // false.
       String temp=CHECK+" "+table+" "+column+" "+key;
       byte[] donnees=temp.getBytes();
       DatagramPacket dp=new DatagramPacket(donnees,donnees.length,destination,destinationPort); 
       send(dp);
       while(true)
       {DatagramPacket pr=new DatagramPacket(reponse,reponse.length);
        receive(pr);
        if((pr.getPort()==destinationPort)&&(pr.getAddress().equals(destination)))
        {String s=new String(pr.getData(),0,pr.getLength());
        
         int i=s.indexOf(' ');
         if(i==-1)
         continue;
         temp=s.substring(0,i);
         if(temp.compareTo(CHECK_RESPONSE)!=0)
         continue; 
         String tempo=s.substring(i+1);
         if(tempo.compareTo(VRAI)==0)
          return true;
         else return false;
         
         }
      }
     }
   catch(Exception e)
   {throw new RemoteException("err",e);}
 } 
 public void takeSaut(long temps)  throws RemoteException
 {try{ String temp=SAUT+" "+temps;
       byte[] donnees=temp.getBytes();
       DatagramPacket dp=new DatagramPacket(donnees,donnees.length,destination,destinationPort); 
       send(dp);
     
   }
   catch(Exception e)
   {throw new RemoteException("err",e);}
 }

}
