/*
 * Models one provider account for billing and connectivity. The constructor splits the address
 * string into a primary host and an optional secondary host, then builds ping commands from them.
 * openSession(Factbase,...) creates one ActiveSession for each user row of the provider's group.
 * The Date-based openSession, closeSession and updateConso then loop over that session list.
 * isConnected runs the system ping command and judges reachability from what it prints.
 */
package general.factbase;

import InterGest.securite.ReseauClient;
import InterGest.util.KeyProvider;
import InterGest.util.Messager;
import InterGest.util.TimeProvider;
import InterGest.util.db;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;

public class Provider {
  
  int code;
  int codeGroupe;
  String libelle;
  String telephone;
  String login,password;
  String adressePrim,adresseSec;
  
  boolean completed=false;
  Vector sessions;
  private boolean workgroup=false;
  private boolean brake=false;
  private static final int  REPLY='r';
  private Runtime r;
  


  public Provider(int cod,int codGr,String lib,String tel,String log,String pass,String adressePrim)
  {this(cod,codGr,lib,tel,log,pass,adressePrim,false);
  
  }
  public Provider(int cod,int codGr,String lib,String tel,String log,String pass,String adressePrim,boolean group)
  {db.write("provider");
  code=cod;codeGroupe=codGr;libelle=lib;telephone=tel;login=log;password=pass;workgroup=group;
  sessions=new Vector(3);
  brake=false;
  adressePrim=adressePrim.trim();
  int i=adressePrim.indexOf(' ');
  if(i!=-1)
  { this.adressePrim=adressePrim.substring(0,i);
    this.adresseSec=adressePrim.substring(i+1);
  }
  else if(adressePrim.length()>0)
  this.adressePrim=adressePrim;
   // Must run after the address fields are set, because both ping commands are built from them.
   setCommands();
  db.write("fprovider");
 }

  public void openSession(Date temp) throws Exception
  {for(int i=0;i<sessions.size();i++)
   {ActiveSession as=(ActiveSession)sessions.elementAt(i);
    as.openSession(temp);
   }
  } 
  public void openSession(Factbase fb,KeyProvider kp,TimeProvider tp) throws Exception
  {if( sessions.size()>0)return;
   ResultSet rs=fb.getUsersOfGroup(codeGroupe);
   while(rs.next())
   {ActiveSession as=new ActiveSession(fb,kp,tp);
    as.setWorkgroup(workgroup);
    as.verify(rs);
    sessions.addElement(as);
   }
   rs.close();
  } 
  public void createConnexion(){}
  public void disconnect()
  {}
  public String getMask() throws Exception
  {return ReseauClient.getNetworkAdress(adressePrim);}
  public void closeSession(Date date) 
  {try{ for(int i=0;i<sessions.size();i++)
       {ActiveSession ac=(ActiveSession)sessions.elementAt(i);
        ac.closeSession(date);
       }
    }catch(Exception e)
      {Messager.showSmallMessage("Probleme",e.getMessage()+" demander à l'administrateur de fermer votre session",1);
      }
  }
 public double updateConso(Date date) throws Exception
  {double montant=0;
   for(int i=0;i<sessions.size();i++)
    {ActiveSession ac=(ActiveSession)sessions.elementAt(i); 
     // Each session's amount is read before its consumption is updated. brake is never cleared
     // once set here, so consumed() stays true for this instance.
     montant+= ac.getMontant(date);
     ac.updateConso(workgroup);
     if( (workgroup ) &&(ac.finished()))
     {brake=true;}      
    }
   return montant;
  }
 public  boolean consumed()
 {return brake;}
 public boolean isConnected()
 {boolean bool= ping(command1);
  if((!bool)&&bcommand2)
  {bool=ping(command2);}
  if(!bool)
  return ping(command1); 
  else return bool;
 }
 private boolean bcommand2=false;
  private void setCommands()
  {if(adressePrim!=null)
  command1="ping "+adressePrim;
  else command1="ping yahoo.com";
  if(adresseSec!=null)
  {command2="ping "+adresseSec;
   bcommand2=true;
  }
  }
 private String command1,command2;
 // runs the ping command until it completes without error (half a second between tries); two reply lines mean connected
 private boolean ping(String command) 
 {if(r==null)
  r=Runtime.getRuntime();
  Process p=null;
  boolean result= false;
  while(true)
  {
   try{
      int nb=0;
      p=r.exec(command);
      InputStream in=p.getInputStream();
      BufferedReader br=new BufferedReader(new InputStreamReader(in));
      String reponse;
      // The first output line is read and dropped before counting lines whose first character,
      // lowercased, is 'r'.
      reponse=br.readLine();
      while ((reponse=br.readLine())!=null) 
      {reponse=reponse.trim(); 
       if(reponse.length()==0)
       continue;
       int car=Character.toLowerCase(reponse.charAt(0));
       if(car==REPLY)
       nb++;
       if(nb==2)
       {result=true;
        break;
       }
      } 
    }catch(Exception e)
     {e.printStackTrace();
      // The process of a failed attempt is destroyed, so each retry starts a new one.
      if(p!=null)
      p.destroy();
      try{Thread.sleep(500);}catch(InterruptedException e1){}
      continue;
     }
   // The process is destroyed as soon as two reply lines are seen, without waiting for ping to
   // finish its remaining probes.
   if(p!=null)
   {p.destroy();
    p=null;
   }
  return result;
  }
 }

}
