/*
 * Every 30 seconds, passes the TimeProvider's current time in milliseconds to Factbase.updateDate.
 * An interrupt ends the loop, and other errors are printed.
 */
package general.factbase;

import InterGest.util.TimeProvider;

public class Marqueur implements Runnable{
	Factbase fb;
	TimeProvider t;
	public Marqueur(Factbase fb,TimeProvider tp){
		this.fb=fb;
		t=tp;
	}
	public void run(){
		while (true){
			try{
			fb.updateDate(t.getTime().getTime());
			}
			catch (InterruptedException e){return;}
			catch (Exception e){e.printStackTrace();}
			try{
			Thread.sleep(30000);
			}
			catch (InterruptedException e){return;}
		}
	}
}
