package idteam.app.supertapper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class wraps up the SoundPool and MediaPlayer together so it's easy to use.
 * SoundPool plays the short preloaded sounds, MediaPlayer plays single (optionally looping) sounds.
 */
public class audiofactory {
	
	public static final int Suono1 = 1; 
	public static final int Suono2 = 2; 

	
	
	private SoundPool soundPool; //this is used for sound effects
	private HashMap<Integer, Integer> soundPoolMap; //for sound effects
	
	public AudioManager  mgr = null; 	//the audio manager lets us manage our volume
	public Context context; //needed for setting up MediaPlayer and GetSystemService
	float streamVolume; //the volume of the device from 0 to 1, retrieved once in init
	boolean piatto1sound = false;
	ArrayList<Integer> suoni = new ArrayList<Integer>();
	MediaPlayer mp;
	PackageManager manager;
	String packagename ="";
	
	/**
	 * Must run before any Playsound call. Sounds are preloaded in array order, with map keys
	 * starting at 1.
	 */
	public void init(Context nuovocontext, int[] Suoni) {

		manager = nuovocontext.getPackageManager();

		try {
		    PackageInfo info = manager.getPackageInfo(nuovocontext.getPackageName(), 0);
		    packagename = info.packageName;
		}
		catch (Exception e) {
		    System.out.println("Exception in Init() : e = " + e);
		}
		

		context = nuovocontext;
		
		mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Fraction of the music stream's maximum; for example, 7 of 15 gives about 0.47. It is
		// read only here, so later volume changes are not applied.
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// At most 4 sounds play at once through this pool.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

		//a map is used so we can pass a simple number to our playsound method and corresponds to the sound we want to play
		soundPoolMap = new HashMap<Integer, Integer>();

		//preload the given sounds; the map keys start at 1
		for ( int i=0; i<Suoni.length; i++ ) {
			// Key i+1 and suoni[i] refer to the same sound; Playsound relies on this alignment.
			soundPoolMap.put(i + 1, soundPool.load(context, Suoni[i], 1));
			suoni.add(Suoni[i]);
		}
	}

	/**
	 * Plays a preloaded sound through the SoundPool.
	 * 
	 * @param suono - the name of the raw resource
	 * @param rate - playback rate, 1 is normal, 0.5 is half, 2.0 is double
	 */
	public void Playsound( String suono, float rate) {
		int[] sounds=ConvertIntegers(suoni);
		for (int i=0; i<soundPoolMap.size(); i++ ) {		
			// getIdentifier returns 0 for an unknown name, so nothing matches and nothing plays.
			// Every matching entry plays, so a resource listed twice plays twice.
			int resID = context.getResources().getIdentifier(suono, "raw", packagename); 
			if (resID==sounds[i]) {
				//this is how you actually play the sound. We pass the soundPoolMap the ID to map what sound we want to play
				//then we pass streamVolume for left and right volume.
				//the 1 and the 0 means priority 1 and no looping.
				soundPool.play(soundPoolMap.get(i+1), streamVolume, streamVolume, 1, 0, rate);
			}
		}
	}
	

	/**
	 * This little method should pause all the sounds.
	 */
	public void Stopsound( ) {
		// Pauses every active pool stream; Playsound2's player is not affected.
		soundPool.autoPause();
	}
	

	/**
	 * Plays a sound through a new MediaPlayer.
	 * If you want to check if the sound is already playing, or turn it off, use mp 
	 * 
	 * @param suono - the name of the raw resource
	 * @param loop - if it should loop back again
	 * @param Lvol e Rvol - regola il pan del suono
	 */
	public void Playsound2( String suono, boolean loop, float Lvol, float Rvol) {

			int resID = context.getResources().getIdentifier(suono, "raw", packagename); 
			// Only one MediaPlayer is kept; the previous one is released before being replaced.
			if( mp != null ) mp.release();
			mp = MediaPlayer.create(context, resID);   //suono
			mp.setVolume(Lvol, Rvol);
			if(loop) mp.setLooping(true);
			mp.start();
	}
	
	/**
	 * Stops the sound started with Playsound2, if any.
	 */
	public void Stopsound2() {
		// The player is stopped but not released; Playsound2 makes a new one rather than
		// restarting it.
		if( mp != null ) mp.stop();
	}
	
	
	public boolean Isplaying2() {
		boolean Playing = false; //if mp is currently null then its definitely not playing
		if(mp != null){
			Playing = mp.isPlaying();
		}
		return Playing;
	}	
	
	/**
	 * Converts a list of Integers into an int array.
	 **/
	public static int[] ConvertIntegers(List<Integer> integers)
	{
	    int[] ret = new int[integers.size()];
	    Iterator<Integer> iterator = integers.iterator();
	    for (int i = 0; i < ret.length; i++)
	    {
	        ret[i] = iterator.next().intValue();
	    }
	    return ret;
	}
}
