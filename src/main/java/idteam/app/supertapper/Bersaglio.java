/*
 * Cycles a single mole target through timed states with delayed callbacks on mHandler. Appare
 * waits up to 2 s, then BersaglioTesta shows the head for 500 ms. After that, BersaglioOn shows
 * the full target for 1 s unless it was hit, and Scompare then clears every flag. Colpito marks a
 * hit and hides the target 500 ms later. AppareJolly runs a separate jolly cycle that Appare
 * yields to.
 */
package idteam.app.supertapper;

import android.os.Handler;

public class Bersaglio {
	Handler mHandler;
	public boolean visibile = false;
	public boolean colpito = false;
	public int posizioneX = 0;
	public int posizioneY = 0;
	public String nome = "Talpa";
	public boolean Testa = false;
	public boolean Bomba = false;
	public boolean Jolly = false;
	public boolean AttesaJolly = false;
	
	public void Colpito(){
		mHandler.postDelayed( Scompare , 500 );
		colpito = true;
	}
	public void Appare(){
		
		// Normal appearances are skipped while a jolly is pending or showing, so they cannot
		// overwrite its state.
		boolean disponibile = !AttesaJolly & !Jolly ;
		
		if (disponibile){
					int numero = (int) (Math.random() * 2000);
					visibile = false;
					colpito = false;
					mHandler.postDelayed( BersaglioTesta , numero );
		}
	}
	public void AppareJolly(int timer){
		// The delay is uniform in [0, timer) ms; for example, timer 3000 gives up to 2999 ms.
		int numero = (int) (Math.random() * timer);
		visibile = false;
		colpito = false;
		AttesaJolly = true;
		mHandler.postDelayed( BersaglioJolly , numero );
	}
	public void Stop(){
		visibile = false;
		colpito = false;
		Bomba = false;
		Jolly = false;
		AttesaJolly = false;
		mHandler.removeCallbacks( BersaglioTesta );
		mHandler.removeCallbacks( BersaglioOn );
		mHandler.removeCallbacks( Scompare );
	}
	
	private Runnable BersaglioTesta = new Runnable() {
    	public void run() {
    		visibile = true;
			Testa = true;
			colpito = false;
						
			mHandler.postDelayed(BersaglioOn, 500);
    	}
    };
    
    private Runnable BersaglioJolly = new Runnable() {
    	public void run() {
    		AttesaJolly = false;
    		Jolly = true;
    		visibile = true;
			Testa = false;
			colpito = false;
			mHandler.postDelayed( Scompare , 1000 );
    	}
    };

    
    private Runnable BersaglioOn = new Runnable() {
    	public void run() {
    		// A hit during the 500 ms head phase cancels the full appearance; the Scompare posted
    		// by Colpito hides the target instead.
    		if (!colpito){
    			visibile = true;
    			Testa = false;
				mHandler.postDelayed( Scompare , 1000 );
    		}
    	}
    };

    private Runnable Scompare = new Runnable() {
    	public void run() {
    		visibile = false;
			Testa = false;
			Bomba = false;
			colpito = false;
			Jolly = false;
    	}
    };
    
    
   
}
