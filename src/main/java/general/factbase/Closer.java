/*
 * Run on its own thread, it waits about one second, then ends the JVM with status 0.
 */
package general.factbase;

class Closer implements Runnable{
	public void run(){
		try{
			Thread.sleep(1000);
		}	catch(Exception e){}
		System.exit(0);
	}
}
