/*
 * A thread that runs "ping <provider>" over and over and counts the output tokens exactly equal to
 * the provider string. Two matches count as "connected". The observer is called only when that
 * state changes: connectionOpenned on a false→true change, and connectionClosed on a true→false
 * change.
 */
package general.factbase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class NetControler extends Thread {
	private String provider;
	private ConnectionObserver observer;
	private boolean etat=false;
	public NetControler(String provider,ConnectionObserver observer) {
		this.provider=provider;
		this.observer=observer;
	}

  public void run(){

		String command="ping "+provider;
		Runtime r=Runtime.getRuntime();
		try {
	    while (true) {
				int nb = 0;
        Process p = r.exec(command);
				InputStream in=p.getInputStream();
				BufferedReader br=new BufferedReader(new InputStreamReader(in));
				String reponse;

				while ((reponse=br.readLine())!=null){
					StringTokenizer st=new StringTokenizer(reponse);
					while (st.hasMoreTokens()) {
				 		String token=st.nextToken();
						if (token.compareTo(provider)==0) nb++;
					}	
					// nb keeps adding up across lines, so the two matches can come from different
					// lines. Reading stops at the second match, and the process is then destroyed.
					if (nb==2) break;
				}
				p.destroy();
				if (nb != 2) {
					if (etat) observer.connectionClosed();
					etat = false;
				}
				else {
					if (!etat) observer.connectionOpenned();
					etat = true;
				}
			}
		}
    catch (Exception e) {
			System.out.println("probleme");
		}    
  }
	public static void main(String[] args){}

  private boolean invokedStandalone = false;

}
