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
			Thread.sleep(30000);
			}
			catch (Exception e){}
		}
	}
}
