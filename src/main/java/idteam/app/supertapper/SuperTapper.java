/*
 * Hosts the game: a GLSurfaceView renders through a Surface, and this activity overlays a splash
 * image, an ad banner and a settings panel. Surface exposes flags (Settings, ADV, Drawing, Splash,
 * Vibrate) that mUpdateGraphic polls on the main Handler to show or hide those views. onTouchEvent
 * forwards input to Surface and consumes its vibration requests. Edits in the settings panel flow
 * back into Surface through saveprefs and the SetVibrate, SetMusic and SetEffects handlers.
 */
package idteam.app.supertapper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class SuperTapper extends Activity {
	
	 private GLSurfaceView view;
	 
   	 /**
   	  * Main-thread handler; it is also handed to surface as mActivityHandler and runs the polling
   	  * loop.
   	  */
   	 public Handler mHandler = new Handler();

   	 Button btnsaveprefs;
   	 CheckBox cbVibrate;
   	 CheckBox cbMusic;
   	 CheckBox cbSounds;
   	 
   	 EditText EdUsername;
   	 
   	 
   	 public AdView adview;
   	 AdRequest r;
   	 LinearLayout ADVIEW;
   	 
    public SharedPreferences.Editor mPrefsEditor;
    private Surface surface;
    Vibrator vibrator;
    
    ImageView splash;
    LinearLayout settings;
    
    String OldUsername = "";
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);


    	    	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
		 AppBrain.initApp(this);
		
		surface = new Surface();
		surface.context = this;
	

		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth(); 
		
		setContentView(R.layout.main);
		splash =  findViewById(R.id.imgSplash);
		settings = findViewById(R.id.LayoutPrefs);

		btnsaveprefs = findViewById(R.id.btnsavepref);
		btnsaveprefs.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				saveprefs();
				
			} 
			
			});
		cbVibrate = findViewById(R.id.cbVibrate);
		cbMusic = findViewById(R.id.cbAudioMusic);
		cbSounds = findViewById(R.id.CbAudioEffects);
		
		
		ADVIEW = findViewById(R.id.linearLayout2);
		
		
		// Screens wider than 1200 pixels, for example 1280, get the larger IAB banner; narrower
		// ones get the standard banner.
		if (width >1200) adview = new AdView(this, AdSize.IAB_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		else adview = new AdView(this,AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
	
		ADVIEW.addView(adview);
		
		
		r = new AdRequest();
		
		adview.loadAd(r) ;	
		
		
		ADVIEW.setVisibility(View.VISIBLE);
		
		
    	view = findViewById(R.id.glSurface);
    	
    			
		//Set the surface to be used for rendering

    	view.setRenderer(surface);
    	
    	// Frames are drawn only when requestRender is called; the poll issues one more request
    	// when the splash phase ends.
    	view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		view.requestRender();

 
	    surface.mActivityHandler = mHandler;
		
	    
		
		// Starts the UI polling loop; run() reposts itself every 100 ms until onDestroy.
		mHandler.postDelayed(mUpdateGraphic, 2000);

		
		//Set the volume control streams
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		EdUsername = findViewById(R.id.edUsername);
		
		
    }
    
    private Runnable mUpdateGraphic = new Runnable()

	 {

		 @Override
		 public void run()

		 {
			 // The controls are loaded from surface only when the panel goes from hidden to shown,
			 // so text the user is typing is not overwritten on each 100 ms tick.
			 boolean showSettings = surface.Settings;
			 
			 if ((settings.getVisibility() == View.INVISIBLE) & showSettings)
			 {
				 EdUsername.setText(surface.NomeUtente);
				 OldUsername = surface.NomeUtente;
				 cbVibrate.setChecked(surface.UseVibration);
				 cbMusic.setChecked(surface.usemusic);
				 cbSounds.setChecked(surface.UseEffects);
				  
				 settings.setVisibility(View.VISIBLE); 
			 }
			 
			 if ((!surface.Settings) & (settings.getVisibility() == View.VISIBLE)) 
			 {
				 settings.setVisibility(View.INVISIBLE); 
			 }
			 
			 if (surface.ADV)
			 {
				 ADVIEW.setVisibility(View.VISIBLE);
			 }
			 else
			 {
				 ADVIEW.setVisibility(View.INVISIBLE);
			 }
			 
			 // Setting Drawing to true keeps this block from repeating until surface clears it
			 // again; the splash image is hidden and a frame is requested.
			 if ((!surface.Drawing) & (!surface.Splash)) 
			 {
				 splash.setVisibility(View.INVISIBLE); 		       
				 surface.Drawing = true; 
				 view.requestRender();
			 }
			 mHandler.postDelayed(mUpdateGraphic, 100);
		 }

    };
    
    
    /**
     * Applies the username typed in the panel. A non-empty, changed name must pass
     * CheckInputString; if surface is online, the name gets a new key and is registered through
     * CreaUtente. An accepted name is saved under "Username", the game data and levels are reset,
     * and the panel closes. An empty name only shows a toast, and an unchanged name just closes
     * the panel. When offline nothing is registered and Settings is left as it was.
     */
    public void saveprefs()
    {
    	String Nome = EdUsername.getText().toString();
    	
    	if ((!Nome.equals("")) &  (!OldUsername.equals( Nome )))
    	{
    		
    	
    	OldUsername = Nome;
    	if (surface.CheckInputString(Nome))
    	{
    			
    	if(surface.isOnline())
    	{
    		 
    		
    	// Snapshot taken before NewKey replaces the key, so that a refused name can be rolled
    	// back.
    	String OldNome = surface.NomeUtente;
    	String OldChiave = surface.Chiave;
    	Utente OldUtente = surface.myutente;
    	surface.NewKey();
    	surface.NomeUtente = EdUsername.getText().toString();
		
		surface.CreaUtente();
		// NON_VALIDO means the server refused the name; the previous username, key and user are
		// restored, and only an accepted name is stored.
		if (surface.myutente.Abilitato != Utente.StatoUsername.NON_VALIDO)
		{
		surface.mPrefsEditor.putString("Username", surface.NomeUtente);
		surface.mPrefsEditor.commit();
		surface.AzzeraDati();
		surface.initLivelli(); 
		surface.Settings = false; //con questo comando rimuovo la finestra dei settings
		}
		else
		{
			surface.NomeUtente = OldNome;
			surface.Chiave = OldChiave;
			surface.myutente = OldUtente;
			// Writes the previous key back under "Chiave" in the preferences.
			surface.mPrefsEditor.putString("Chiave", OldChiave);
			surface.mPrefsEditor.commit();
			Toast toast = Toast.makeText(this, "USER ID already in use!\nChoose your Username", Toast.LENGTH_SHORT);
			toast.show();
		}
    	}
    	
    	}
    	else
    	{
    		Toast toast = Toast.makeText(this, "USER ID : Only A..Z and 0..9 Allowed", Toast.LENGTH_SHORT);
    		toast.show();
    	}
    	}
    	else
    	{
    		if (Nome.equals(""))
    		{
    			Toast toast = Toast.makeText(this, "The USERID field can not be empty!\nChoose your Username", Toast.LENGTH_SHORT);
    			toast.show();
    			
    		}
    		else
    		{
    			surface.Settings = false; //con questo comando rimuovo la finestra dei settings
    		}
    	}

    }
    
    
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
	
	@Override
	public void onPause() {
		super.onPause();
		surface.onPause();
		view.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		// onTouchEvent uses this, and touch events reach the activity only after onResume.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		surface.onResume();
		view.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the polling loop, which would otherwise keep reposting itself.
		mHandler.removeCallbacks(mUpdateGraphic);
	}
	
	/**
	 * super is not called, so Back shows an interstitial instead of finishing the activity.
	 */
	@Override
    public void onBackPressed()
    {
		// Mostro l'ad interstiziale
		AppBrain.getAds().showInterstitial(this);
		 
    }
    
    
    /**
     * Each of these setters pushes its checkbox's current state to surface; the View argument is
     * not read.
     */
    public void SetVibrate(View view)
    {
    	surface.SetVibrate(cbVibrate.isChecked());
    }
    
    public void SetMusic(View view)
    {
    	surface.SetMusic(cbMusic.isChecked());
    }
    
  public void SetEffects(View view)
  {
	  	surface.SetEffects(cbSounds.isChecked());
  }
	
	@Override

    public boolean onTouchEvent(final MotionEvent event) {
		
		boolean ritorno = surface.onTouchEvent(event);
		// Vibrate is a one-shot request from surface, checked right after the touch is forwarded:
		// the device buzzes for 150 ms and the flag is cleared.
		if (surface.Vibrate)
		{
			vibrator.vibrate(150);
			surface.Vibrate = false;
		}
	    
	   	return ritorno;
		
    }


	
}
