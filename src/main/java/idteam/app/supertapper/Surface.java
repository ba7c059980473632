/*
 * Runs a tap-the-target game on an OpenGL surface and keeps all of its state in one renderer
 * object: the flags that choose the current screen, the per-level scores and unlocks, and the
 * twelve targets. onSurfaceCreated reads settings from SharedPreferences, loads the textures and
 * fonts, builds the targets and restores saved progress, and onSurfaceChanged rescales drawing to
 * the real screen size. onTouchEvent asks the engine which named sprite was touched, then flips
 * screen flags or scores a target, and onDrawFrame reads those same flags on every frame to decide
 * what to draw. A Handler runnable ticks once a second during play to count down and spawn
 * targets, and at zero it ends the round, unlocks levels and saves records. sendscore uploads the
 * total score and fills a top-ten list.
 */
package idteam.app.supertapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements both GLSurfaceView.Renderer callbacks and the preference-change callback.
 * onTouchEvent, onPause and onResume are called from outside the renderer and read and write the
 * same fields that onDrawFrame uses.
 */
class Surface implements GLSurfaceView.Renderer, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Assigned in onSurfaceCreated, so it is null until then; every method that reads preferences
	 * or uses mPrefsEditor needs that callback to have run first.
	 */
	private SharedPreferences mPrefs;
	/**
	 * One editor is shared by all writers. A put only reaches storage at the next commit on this
	 * editor, so a commit in one method also saves puts made earlier elsewhere, such as the
	 * unlocks written in UpdateCountDown.
	 */
	public SharedPreferences.Editor mPrefsEditor;
	/**
	 * Name of the preference file opened in onSurfaceCreated with mode 0.
	 */
	public static final String SHARED_PREFS_NAME = "STSettings";

	/**
	 * Holds the GL10 passed to the most recent onDrawFrame call; it is set at both the start and
	 * the end of the frame.
	 */
	GL10 GL;
	/**
	 * Created in onSurfaceCreated only if still null, so a recreated surface reuses the same
	 * engine and calls Init on it again.
	 */
	GLEngine glengine;
	/**
	 * Used for preferences, the connectivity service, the toast in sendscore, and engine and audio
	 * initialisation; nothing shown here assigns it, so it must be set before the first renderer
	 * callback.
	 */
	Context context;
	//Proprietà display
	float Altezza = 320, Larghezza = 240, ratiox=1, ratioy=1;
	//Audio	
	boolean sound = false;
	/**
	 * Created once in onSurfaceCreated. Some callers check it for null, but StopGameInPlaying,
	 * onPause, SetMusic and the timeout branch of UpdateCountDown call it directly, so they need
	 * onSurfaceCreated to have run first.
	 */
	audiofactory suoni;
	//Stringhe che contengono Oggetto colpito
	String ObjectTouched = "";
	/**
	 * onTouchEvent spins while this is true, and onDrawFrame sets it to false at the end of every
	 * frame.
	 */
	Boolean Drawing=false;
	//Dichiarazione Handlers
	public Handler mHandler=new Handler(); 
	/**
	 * Public handler field that no code in this class assigns or reads.
	 */
	public Handler mActivityHandler; 
	//Parmatri Generali
	boolean Sottofondo=false,ShowNewRecord=false,ShowChooseName=false,ShowChooseLevel=false,ShowChooseWorld=false,ShowClassifica=false,ShowTapToPlay=false;
	/**
	 * Screen flags. onDrawFrame tests Menu, then Settings, then ShowChooseWorld, then
	 * ShowChooseLevel, and only the first true one is drawn. Splash starts true and is cleared at
	 * the end of inizializza, and both touch branches ignore events until then.
	 */
	boolean Splash=true,Menu=true,Settings=false,Playing=false,Vibrate=false,ReloadLivello=false,Endgame=false,UseVibration=true,GraficaTest=false,NextLevel=false,NewRecord=false;
	/**
	 * The mBt...Down flags record a pressed button: ACTION_DOWN sets one so onDrawFrame draws the
	 * pressed image, and ACTION_UP clears it when the button's action runs. paused stops
	 * UpdateCountDown from posting itself again.
	 */
	boolean loading=false,paused=false,mBtHomeDown=false,mBtNextDown=false,mBtRepeatDown=false,mBtBackDown=false,mBtMenuSettingsDown=false,mBtMenuBtPlayDown=false,mBtUpdateRecordDown=false,mBtNextTop10Down=false,mBtNextLevelsDown=false,mBtNextWorldsDown=false;
	/**
	 * usemusic, UseEffects and UseVibration are loaded in onSurfaceCreated and changed through
	 * SetMusic, SetEffects and SetVibrate. ADV is only set by onDrawFrame, to a value that depends
	 * on the screen drawn.
	 */
	boolean ADV=false, usemusic=true, UseEffects=true;
	/**
	 * Personaggio, Livello and Mondo are 1-based and are always used with -1 as array indices.
	 * When NuovoPersonaggio differs from VecchioPersonaggio, the next onDrawFrame reloads the
	 * character's textures and makes the two equal again.
	 */
	int PunteggioLivello=0,PunteggioBombe=0,PunteggioJolly=0,LevelToReload=1, numerobersagli=12, Mondo=1,Personaggio=1,Livello=1,VecchioPersonaggio=1,NuovoPersonaggio=1;
	/**
	 * CountDown is the number of seconds left in the round. PosizioneClassifica starts at 10000,
	 * outside the rows 1 to 10 drawn by the leaderboard, so no row is highlighted until sendscore
	 * sets the real position.
	 */
	int CountDown=30,BersagliColpiti=0,BombeColpite=0,JollyColpiti=0,PunteggioTot=0,NumMondi=1,NumPersonaggixMondo=6,NumLivellixPersonaggio=3,NumBersagliVisibili=0,NumBombe=0, NumJolly=0,TempoRandomJolly=3000,XposPointTable=590,PosizioneClassifica=10000;
	/**
	 * Per-level tables indexed by Livello-1. For example, level 2 needs 65 hits to pass, lasts 50
	 * seconds, and allows at most 1 bomb, 1 jolly and 4 ordinary targets on screen at once.
	 */
	int[] TargetLevel = new int[] {45,65,85}	,TimerLevel= new int[] {40,50,60}, NumBombeMax= new int[] {1,1,2},NumJollyMax= new int[] {1,1,1},NumBersagliMax= new int[] {4,4,5};
	/**
	 * Both values are replaced in inizializza with the ones stored in preferences or newly
	 * generated there.
	 */
	String NomeUtente="AAA", Chiave="123456";
	/**
	 * Passed with the name and key to every Utente constructor call.
	 */
	final String NOME_PROGRAMMA="SuperTapper";
	/**
	 * Controls how many leaderboard entries sendscore reads and the size of PuntiTop10.
	 */
	final int RECORD_DA_VISUALIZZARE = 10;
	/**
	 * Sized from the counts declared above. Field initialisers run in textual order, so those
	 * counts must stay declared before these arrays; with 1 world, 6 characters and 3 levels each,
	 * this holds 18 scores.
	 */
	int punteggi[][][]=new int[NumMondi][NumPersonaggixMondo][NumLivellixPersonaggio]; 
	/**
	 * true means the level button is drawn bright and can be used. inizializza fills this from
	 * preferences and always unlocks the first level.
	 */
	boolean LivelloAttivato[][][]=new boolean[NumMondi][NumPersonaggixMondo][NumLivellixPersonaggio];
	/**
	 * Read by the level menu to draw the PersonaggioSuperato badge next to a character's row.
	 */
	boolean PersonaggioAttivato[][]=new boolean[NumMondi][NumPersonaggixMondo];
	/**
	 * Every slot is null until initBersagli runs in onSurfaceCreated, so touch and timer code that
	 * indexes it needs that to have happened first.
	 */
	Bersaglio bersagli[]=new Bersaglio[numerobersagli];
	/**
	 * Indexed by Personaggio-1, and lowercased to build resource names: for example "Rana" gives
	 * "audiorana", "baserana", "ranatesta" and "ranasfondo".
	 */
	String[]NomiBersagli=new String[]{"Talpa","Topo","Ape","Verme","Pulcino","Rana"};
	/**
	 * Placeholder names shown on the leaderboard until sendscore overwrites them with downloaded
	 * entries.
	 */
	String[]Top10=new String[]{"ALFA","BETA","GAMMA","AAA", "AAA","AAA", "AAA","AAA", "AAA","AAA"};
	int[]PuntiTop10=new int[RECORD_DA_VISUALIZZARE];
	/**
	 * Created by CreaUtente, or on demand by UpdateMaxScore, or replaced in sendscore after a
	 * connection error.
	 */
	Utente myutente;
	
	
	//Coordinate Bersagli [Mondo][Personaggio][x + y][numero bersaglio]
	
	int[][][][]LivelliCoord=new int[][][][]
		{{
			{{34,140,180,440,92,290,410,455,10,95,225,455},			//X bersagli campione
			{95,125,175,150,255,270,210,255,320,365,360,365}},			//Y bersagli campione
				
			{{141,260,409,363,34,175,277,471,92,186,370,457},
				{42,102,63,194,229,207,266,200,300,331,309,295}},
			
			{{65,160,230,260,360,-10,80,180,0,115,205,323},
				{108,125,70,145,163,258,185,207,355,380,297,328}},
			
			{{115,202,298,370,0,172,337,438,-5,55,222,474},
				{82,35,125,27,185,249,220,162,305,370,360,283}},
			
			{{25,169,293,480,0,110,240,384,-5,135,266,458},
				{32,50,55,118,165,195,165,180,307,285,257,331}},
				
			{{32,92,270,425,45,260,335,486,15,152,328,485},
				{137,85,132,60,262,218,260,265,380,375,340,354}}	
				},
			
		 {	
		{{36,165,290,410,36,165,290,410,36,165,290,410},  
			{127,125,122,120,233,233,233,230,338,340,338,335}},
			
			{{36,165,290,410,36,165,290,410,36,165,290,410},
				{127,125,122,120,233,233,233,230,338,340,338,335}},
				
			{{36,165,290,410,36,165,290,410,36,165,290,410},
					{127,125,122,120,233,233,233,230,338,340,338,335}},
				
			{{36,165,290,410,36,165,290,410,36,165,290,410},
						{127,125,122,120,233,233,233,230,338,340,338,335}},
					
			{{36,165,290,410,36,165,290,410,36,165,290,410},
							{127,125,122,120,233,233,233,230,338,340,338,335}},
						
			{{36,165,290,410,36,165,290,410,36,165,290,410},
								{127,125,122,120,233,233,233,230,338,340,338,335}}		 
		 }
	  };
	
	
	/**
	 * Level-button X positions on an 800-wide layout, one row per character and one column per
	 * level; onDrawFrame multiplies them by ratiox.
	 */
	int[][]btnLevelCoordx=new int[][]{
			{119,209,299},
			{119,209,299},
			{119,209,299},
			{498,588,678},
			{498,588,678},
			{498,588,678}
		                          };
	/**
	 * Level-button Y positions on a 480-high layout, indexed like btnLevelCoordx and multiplied by
	 * ratioy.
	 */
	int[][]btnLevelCoordy=new int[][]{
			{141,141,141},
			{251,251,251},
			{358,358,358},
			{141,141,141},
			{249,249,249},
			{358,358,358}
			                              };
	
	/**
	 * X positions of the level number and best score drawn for each level button, indexed
	 * [character][level].
	 */
	int[][]PunteggiCoordx=new int[][]{
			{191,281,371},
			{191,281,371},
			{191,281,371},
			{570,659,749},
			{570,659,749},
			{570,659,749}
			                          };
	
	/**
	 * Y positions matching PunteggiCoordx.
	 */
	int[][]PunteggiCoordy=new int[][]{
			{253,253,253},
			{143,143,143},
			{36 ,36,  36},
			{253,253,253},
			{145,145,145},
			{36 ,36,  36}
			                            };
	
	//Sequenza di livelli resi disponibili
	boolean LevelCompleted[][]=new boolean[][]{
			{true, false, false},
			{false, false, false},
			{false, false, false}, 
			{false, false, false},
			{false, false, false},
			{false, false, false}
			                           };
	
	// Variabili di stato
	String[] Labels = new String[]	{ "FARM - 1", "FARM - 2", "FARM - 3" };
	String[] Labels2 = new String[] { "Tap to Play!", "+","-" };
	
	/**
	 * Two frame names per character, in NomiBersagli order. The row for the chosen character is
	 * passed to the texture loader as the frame list for the Enemy sprites.
	 */
	String[][]BersaglioVivo=new String[][]{
			{"talpa0","talpa1"},
			{"topo0","topo1"},
			{"ape0","ape1"},
			{"verme0","verme1"},
			{"pulcino0","pulcino1"},
			{"rana0","rana1"}
			                      };
		
	/**
	 * Frame names passed as the frame list for every BombaAccesa sprite.
	 */
	String[] BombaAccesa=new String[]{"bomba1","bomba2"};
	
	/**
	 * Frame names passed as the frame list for every Jolly sprite.
	 */
	String[] Jolly=new String[]{"joker1","joker2"};
	
	/**
	 * Frame names passed as the frame list for every Stelle sprite.
	 */
	String[] Stars=new String[]{"stelle0","stelle1"};
	
	/**
	 * Raw resource ids handed to audiofactory.init in onSurfaceCreated; later code asks for sounds
	 * by name, such as "click" or "tada".
	 */
	int[]sounds=new int[] { R.raw.basesupertapper,R.raw.audioape,R.raw.audiopulcino,R.raw.audiorana,R.raw.audiotalpa,R.raw.audiotopo,R.raw.audioverme,R.raw.basetalpa,R.raw.basetopo,R.raw.baseape,R.raw.baseverme,R.raw.baserana,R.raw.basepulcino,R.raw.bombsound,R.raw.jollysound, R.raw.tada, R.raw.fail,R.raw.click };
	
		//Gestione Schermo tattile
	public boolean onTouchEvent(MotionEvent event) {
		// Release handling runs the action of a button whose pressed flag was set on ACTION_DOWN.
		// Each test also accepts the ...Down sprite name, because the pressed image is drawn in
		// the button's place while the finger is down.
		if ((event.getAction() == MotionEvent.ACTION_UP) & !Splash) {
			// Busy-waits, logging on every pass, until onDrawFrame has set Drawing to false.
			while (Drawing) {
				Log.i("Tapper", "Tapper wait for drawing");
			}
			String NomeOggetto = glengine.ontouch(event);
			Log.i("Tapper", "Tapper Oggetto = "+NomeOggetto);
			
			// This !Playing test must come before the Playing one below. The Playing branch sets
			// Playing to false, so in the reverse order one release would run ShowMenu twice.
			if(!Playing & (NomeOggetto.equals("BtHomeDown") |NomeOggetto.equals("BtHome") )){
      		  mBtHomeDown=false;
      		  ShowMenu();
      		 }
			
			// Leaving a round in progress first stops the targets and music, without setting
			// Endgame, and then shows the menu.
			if( (NomeOggetto.equals("BtHomeDown") |NomeOggetto.equals("BtHome")) & Playing){
       		  mBtHomeDown=false;
       		  StopGameInPlaying();
       		  ShowMenu();
       		 }
	
			// Repeat starts the same Personaggio and Livello again, resetting the counters in
			// StartGame.
			if(!Playing &  (NomeOggetto.equals("BtRepeatDown") |NomeOggetto.equals("BtRepeat") )){
         		  mBtRepeatDown=false;
         		  StartGame();
         		 }
			
			// The same ordering as the Home pair applies: the !Playing branch is tested before the
			// branch that clears Playing.
			if((!Playing & (NomeOggetto.equals("BtBackDown") |NomeOggetto.equals("BtBack") ))){
			 		  mBtBackDown=false;
			 		 ScegliLivello();
			 		 }
			
			if(((NomeOggetto.equals("BtBackDown") |NomeOggetto.equals("BtBack") )) & (Playing)){
		 		  mBtBackDown=false;
		 		 StopGameInPlaying();
		 		 ScegliLivello();
		 		 }
			
			
			// OpenSettings only sets the Settings flag. The Menu flag stays true, so while it does
			// the menu is still what onDrawFrame draws.
			if( (NomeOggetto.equals("MenuBtSettingsDown") |NomeOggetto.equals("MenuBtSettings")) & Menu){
				mBtMenuSettingsDown=false;
				OpenSettings();
			}
			 	
			if( (NomeOggetto.equals("MenuBtPlayDown") |NomeOggetto.equals("MenuBtPlay")) & Menu){
				  mBtMenuBtPlayDown=false;
			 		 ScegliMondo();
			 		 }
			
			// Uploads PunteggioTot and, on success, switches to the leaderboard.
			if(!Playing & (((NomeOggetto.equals("BtUpdateRecordDown") |NomeOggetto.equals("BtUpdateRecord"))))){
		 		  mBtUpdateRecordDown=false;
		 		          sendscore();
		 		 }
			
			
			if(!Playing & ((NomeOggetto.equals("BtNextTop10Down") |NomeOggetto.equals("BtNextTop10")))){
		 		  mBtNextTop10Down=false;
		 		  NascondiClassifica();
		 		 }
			
			
           if(!Playing & ((NomeOggetto.equals("BtNextWorldsDown") |NomeOggetto.equals("BtNextWorlds")))){
	 		  mBtNextWorldsDown=false;
	 		 ShowMenu();
	 		 }
           
           if(!Playing & ((NomeOggetto.equals("BtNextLevelsDown") |NomeOggetto.equals("BtNextLevels")))){
	 		  mBtNextLevelsDown=false;
	 		 ScegliMondo();
	 		 }
			
			// Advances to the next level or character, then shows the Tap to Play panel instead of
			// the score table. The panel is made touchable so that pressing it calls StartGame.
			if(!Playing & (((NomeOggetto.equals("BtNextDown") | (NomeOggetto.equals("BtNext" ))))))
		 		 { mBtNextDown=false;
		 		         Endgame=false;
		 		         IncrementLevelToPlay();		 		         
		 		         ShowChooseLevel=false;
		 		         ShowTapToPlay=true;
		 		         ShowNewRecord=false;
		 		         
		 		         glengine.SetTouchable("PannelloGrigio", true);
				 		 glengine.SetVisibility("PannelloGrigio", true);
				 		 glengine.SetTouchable("TabellaPunteggio", false);
				 	     glengine.SetVisibility("TabellaPunteggio", false);
		 		         }
			 
			 } // fine (event.getAction() == MotionEvent.ACTION_UP)
	
			
		// Press handling either scores a target during play or marks a button as pressed so its
		// pressed image is drawn until release.
		if ((event.getAction() == MotionEvent.ACTION_DOWN) & !Splash) { 
		
			while (Drawing) {
				Log.i("Tapper", "Tapper wait for drawing");
			}
			String NomeOggetto = glengine.ontouch(event);
			Log.i("Tapper", "Tapper Oggetto = "+NomeOggetto);
			
			if (Playing) {
				// Checks the twelve targets in order and looks for the one whose sprite names
				// (Enemy, EnemyTesta, BombaAccesa, Jolly or JollyColpito with suffix k+1) match
				// the touched sprite.
				for (int k = 0; k < numerobersagli; k++) {
					String  Name = "Enemy" + String.valueOf(k + 1);
					String  NameTesta = "EnemyTesta" + String.valueOf(k + 1);
					String  nomeBombaAccesa= "BombaAccesa" + String.valueOf(k + 1);
					String  nomeJolly = "Jolly" + String.valueOf(k + 1);
					String  nomeJollyColpito = "JollyColpito" + String.valueOf(k + 1);
					Boolean who = NomeOggetto.equals(Name) | NomeOggetto.equals(NameTesta) | NomeOggetto.equals(nomeBombaAccesa)| NomeOggetto.equals(nomeJolly)| NomeOggetto.equals(nomeJollyColpito);
				
					// A target that is hidden or already hit scores nothing, so a second tap on a
					// falling target is ignored.
					if ((bersagli[k].visibile & who) & !bersagli[k].colpito) {
						if (bersagli[k].Bomba){
							if(UseEffects)suoni.Playsound("bombsound", 1);
							BombeColpite+=1;
						     }
						else{
							if (bersagli[k].Jolly) {
								if(UseEffects)suoni.Playsound("jollysound", 1);
								JollyColpiti+=1;			
							}
							else{	
								String  NomeSuono = "audio" + NomiBersagli[Personaggio-1].toLowerCase();
								// The second argument varies randomly between 1 and 2 on each hit
								// of an ordinary target.
								if(UseEffects)suoni.Playsound(NomeSuono, (float) (1+Math.random()));
								BersagliColpiti+=1;
								} // fine else if colpito jolly
						} // fine else if colpito bomba
						
						if(UseVibration)Vibrate=true;
						// The score is recomputed from the three counters rather than added to.
						// For example, 30 hits, 1 bomb and 1 jolly give 3000-200+500 = 3300; 1 hit
						// and 1 bomb give -100, which the next line clamps to 0.
						PunteggioLivello = ((BersagliColpiti*100)-(BombeColpite*200)+(JollyColpiti*500));
						if(PunteggioLivello < 0) PunteggioLivello=0 ;
						if (Playing)bersagli[k].Colpito();
						// Setting k to the bound ends the loop, so one tap scores at most one
						// target.
						k = numerobersagli;
					
					} // fine if centro appartiene al bersaglio


				}
				// fine ciclo
			
				} // fine if Playing
			
				// The Tap to Play panel starts the round on press, unlike the other buttons, which
				// act on release.
				if (!Playing  & (NomeOggetto.equals("PannelloGrigio"))) StartGame();
				if (!Playing  & (NomeOggetto.equals("BtRepeat"))){
					if(UseEffects)suoni.Playsound("click", 1);
					mBtRepeatDown=true;
				}	
				
				
				if (!Playing  & (NomeOggetto.equals("BtHome"))){
					if(UseEffects)suoni.Playsound("click", 1);
					mBtHomeDown=true;
				}
				
				if (!Playing  & (NomeOggetto.equals("BtBack"))){
					if(UseEffects)suoni.Playsound("click", 1);
					mBtBackDown=true;
				}
				
				if (!Playing  & NomeOggetto.equals("BtNextWorlds")){
					if(UseEffects)suoni.Playsound("click", 1);
					mBtNextWorldsDown=true;
				}
				
				if (!Playing  & NomeOggetto.equals("BtNextLevels")){
					if(UseEffects)suoni.Playsound("click", 1);
					mBtNextLevelsDown=true;
				}
				
				// Tapping the world icon goes straight to level selection; it has no pressed
				// state.
				if ((NomeOggetto.equals("IconFarm"))&ShowChooseWorld){
					if(UseEffects)suoni.Playsound("click", 1);
					ScegliLivello();
				}
				
				if ((NomeOggetto.equals("MenuBtPlay"))&Menu){
					if(UseEffects)suoni.Playsound("click", 1);
					mBtMenuBtPlayDown=true;
				}
				
				if ((NomeOggetto.equals("MenuBtSettings"))&Menu){
					if(UseEffects)suoni.Playsound("click", 1);
					mBtMenuSettingsDown=true;
				}
				
				if (!Playing & (NomeOggetto.equals("BtUpdateRecord"))){
					if(UseEffects)suoni.Playsound("click", 1);
					mBtUpdateRecordDown=true;
				}	
				
				if (!Playing & (NomeOggetto.equals("BtNextTop10"))){
					if(UseEffects)suoni.Playsound("click", 1);
					mBtNextTop10Down=true;
				}
				
				if (!Playing & (NomeOggetto.equals("BtNext"))){
					if(UseEffects)suoni.Playsound("click", 1);
					mBtNextDown=true;
				}
						
				
				// Level buttons are named btnOn plus the 1-based character and level, so "btnOn23"
				// selects Personaggio 2, Livello 3. They only react while ShowChooseLevel is set.
				for (int k = 0; k < NumPersonaggixMondo; k++) {
					for (int kk = 0; kk < NumLivellixPersonaggio; kk++) {
						String nomeon ="btnOn"+String.valueOf(k + 1) + String.valueOf(kk + 1);
					 if((NomeOggetto.equals(nomeon))&ShowChooseLevel) {
						if(UseEffects)suoni.Playsound("click", 1);
						 // Setting NuovoPersonaggio makes the next onDrawFrame reload the textures
						 // when the character has changed.
						 Personaggio = k + 1; Livello = kk + 1; NuovoPersonaggio=Personaggio;
						 ShowChooseLevel = false;
						 ShowTapToPlay = true;
						 glengine.SetTouchable("PannelloGrigio", true);
					 }
					}
				}
				 
			// The event is reported as handled in both this branch and the fall-through return
			// below.
			return true;
			
				} // fine if(BtDown)
		return true;
	}

	public void NascondiClassifica(){ShowClassifica=false;}
	
	public void MostraClassifica(){ShowClassifica=true;}
	
	/**
	 * Shows level selection and clears the world, leaderboard and end-of-round states. The menu
	 * track is started only when Isplaying2 reports false and music is enabled.
	 */
	public void ScegliLivello(){
		ShowChooseWorld=false;
		ShowClassifica=false;
		Endgame = false;
		ShowChooseLevel = true;
		if(suoni!=null){if(suoni.Isplaying2()==false){if(usemusic)suoni.Playsound2("basesupertapper", true, 1,1);}}
		
	}
	
	/**
	 * Menu must be cleared because it takes precedence over ShowChooseWorld in onDrawFrame.
	 */
	public void ScegliMondo(){
		Menu=false;
		ShowChooseWorld=true;
		if(suoni!=null){if(suoni.Isplaying2()==false){if(usemusic)suoni.Playsound2("basesupertapper", true, 1,1);}}
		
		
	}
	
	public void OpenSettings(){
		Settings=true;}
	
	/**
	 * Because Menu is tested first in onDrawFrame, the other screen flags don't need clearing for
	 * the menu to appear.
	 */
	public void ShowMenu(){
		Menu = true; Endgame=false;
	    NascondiClassifica();
	    if(suoni!=null){if(suoni.Isplaying2()==false){if(usemusic)suoni.Playsound2("basesupertapper", true, 1,1);}}
	}

	/**
	 * Called when the countdown reaches zero. Endgame makes onDrawFrame show the score table, and
	 * XposPointTable = 594 starts it off to the right so it slides in. Music is stopped by the
	 * caller, not here.
	 */
	public void StopGame(){
		Playing = false;
        Endgame=true;
   	    glengine.SetTouchable("Sfondo1", false);
   	    glengine.SetTouchable("Menu", false); 
		glengine.SetVisibility("TabellaPunteggio", true);
		XposPointTable=594;
		
		for(int k = 0; k < numerobersagli; k++) {
			bersagli[k].visibile = false;
			bersagli[k].Stop();
		}
	}
	
	/**
	 * Used when a round is abandoned. Unlike StopGame it stops the music and leaves Endgame false,
	 * so no score table is shown.
	 */
	public void StopGameInPlaying(){
		Playing = false;
        
		//Stop audio loop
		suoni.Stopsound2();
		
   	    glengine.SetTouchable("Sfondo1", false);
   	    glengine.SetTouchable("Menu", false); 
		XposPointTable=594;
		
		for(int k = 0; k < numerobersagli; k++) {
			bersagli[k].visibile = false;
			bersagli[k].Stop();
		}
	}
	
	/**
	 * Needs a network connection. On success it registers the score, reads the player's position
	 * and the top ten, and shows the leaderboard; when offline it only shows a toast.
	 */
	public void sendscore(){
		
		
		if(isOnline()){
			// After a previous connection error the Utente is rebuilt, which gives a fresh
			// Abilitato state before the check below.
			if (myutente.Abilitato == Utente.StatoUsername.ERRORE_CONNESSIONE) { 
				myutente = new Utente(NomeUtente, Chiave, NOME_PROGRAMMA); }
			// Only a registered user or one waiting to be registered uploads; any other state
			// skips the upload silently.
			if ((myutente.Abilitato == Utente.StatoUsername.REGISTRATO) || (myutente.Abilitato == Utente.StatoUsername.DA_REGISTRARE)) {
	        	ArrayList<String> myClassifica = myutente.RegistraRisultato(PunteggioTot, RECORD_DA_VISUALIZZARE);
	            if (myutente.Abilitato == Utente.StatoUsername.DA_REGISTRARE) { //passa da DA REGISTRARE a REGISTRATO
	            	myutente.Abilitato = Utente.StatoUsername.REGISTRATO;
	            }
	            int k; String NomeGiocatore; int PunteggioGiocatore; int i;
	            // PosizioneClassifica is used by the leaderboard drawing to pick the row shown in
	            // black.
	            myutente.getPosizioneInClassifica();
	            PosizioneClassifica=myutente.Posizione;
	            // Reads exactly RECORD_DA_VISUALIZZARE entries, so the returned list must hold at
	            // least that many, or get throws.
	            for (k=0;k<RECORD_DA_VISUALIZZARE;k++) {
	            	NomeGiocatore = myClassifica.get(k);
	            	i = NomeGiocatore.indexOf(":");
	            	// Entries have the form name, colon, one separator, score: for "ALFA: 1200", i
	            	// = 4, the name is "ALFA", and the score starts at index 6. A non-numeric
	            	// score makes Integer.valueOf throw NumberFormatException.
	            	PunteggioGiocatore = Integer.valueOf(NomeGiocatore.substring(i+2,NomeGiocatore.length()));
	            	NomeGiocatore = NomeGiocatore.substring(0,i);
	            	Top10[k]=NomeGiocatore;
	            	PuntiTop10[k]=PunteggioGiocatore;
	            	
	            } 
	            MostraClassifica();
	    		
			}
		}
		else{
			Toast toast = Toast.makeText(context, "Needs internet connection ACTIVE to upload your score!!!", Toast.LENGTH_SHORT);
            toast.show();
            
			
			}
    
		
		}
	
	
	//Metodi Generali
	public void StartGame()
	{
					
		// Resets the round counters and hides the panel, the score table and the Menu overlay's
		// touch area before the first countdown tick, which is posted for one second later.
		Playing = true;
		ShowNewRecord=false;
		ShowClassifica=false;
		ShowTapToPlay=false;
		glengine.SetTouchable("PannelloGrigio", false);
		glengine.SetVisibility("PannelloGrigio", false);
		glengine.SetTouchable("TabellaPunteggio", false);
		glengine.SetVisibility("TabellaPunteggio", false);
		glengine.SetTouchable("Menu", false);
		// For example, Livello 1 gives 40 seconds.
		CountDown = TimerLevel[Livello-1];
		PunteggioLivello=0;
		BersagliColpiti=0;
		BombeColpite=0;
		JollyColpiti=0;
		
			//Avvio il sottofondo
				
			
			if(suoni!=null){
				suoni.Stopsound2();
				// For example, Personaggio 2 ("Topo") plays "basetopo" on loop with both volume
				// arguments at 0.1.
				String nomebase = "base"+NomiBersagli[Personaggio-1].toLowerCase();
				if(usemusic)suoni.Playsound2(nomebase, true, 0.1f,0.1f);
			}
		
		//Start Timer
		mHandler.postDelayed(UpdateCountDown, 1000);
	}
    
     //Generazione Bersagli in base al Difficulty level
	private Runnable UpdateCountDown = new Runnable() {
		// One tick. While time remains it recounts the visible targets, bombs and jollies
		// (including jollies still waiting to appear) and tops each kind up towards its per-level
		// maximum. When time runs out it ends the round and saves progress.
		public void run() {
			
			// Decrementing before the test means a 40-second round makes 39 spawning ticks, and
			// the 40th tick ends the game.
			CountDown -= 1;
			if (CountDown>=1) {
				NumBersagliVisibili = 0; NumBombe=0; NumJolly=0;
						for (int k = 0; k < numerobersagli; k++) {
							if (bersagli[k].visibile) {
								NumBersagliVisibili += 1;}
							if (bersagli[k].Bomba) {
								NumBombe += 1;}
							if ((bersagli[k].Jolly)|(bersagli[k].AttesaJolly)) {
								NumJolly += 1;}
						}
						
						// Makes up to 11 random picks, skipping targets that are busy, hit, bombs,
						// jollies or waiting to become a jolly. If every pick lands on a busy
						// slot, fewer targets appear and the rest are added on a later tick.
						for (int k = 0; k < 11; k++) {
							if(NumBersagliVisibili >= NumBersagliMax[Livello-1]){k=11;} else
							{
							int numero=(int)( numerobersagli * Math.random() );
							boolean who = !bersagli[numero].visibile & !bersagli[numero].colpito & !bersagli[numero].Bomba & !bersagli[numero].Jolly;
							if((!bersagli[numero].AttesaJolly)&who){
								bersagli[numero].Appare();
								NumBersagliVisibili += 1;
								}}						
						}
						for (int k = 0; k < 11; k++) {
							if(NumBombe >= NumBombeMax[Livello-1]){k=11;} else
							{
							int numero=(int)( numerobersagli * Math.random() );
							boolean who = !bersagli[numero].visibile & !bersagli[numero].colpito & !bersagli[numero].Bomba & !bersagli[numero].Jolly;
							if((!bersagli[numero].AttesaJolly)&who){
								// The Bomba flag is set before Appare so the new target counts as
								// a bomb in the next tick's recount.
								bersagli[numero].Bomba = true;
								bersagli[numero].Appare();
								
								
								NumBombe += 1;}}						
						}
									
						for (int k = 0; k <11; k++) {
							if(NumJolly >= NumJollyMax[Livello-1]){k=11;} else
							{
							int numero=(int)( numerobersagli * Math.random() );
							boolean who = !bersagli[numero].visibile & !bersagli[numero].colpito & !bersagli[numero].Bomba & !bersagli[numero].Jolly;
							if((!bersagli[numero].AttesaJolly)&who){
								
								// The jolly appears after a random delay from 0 up to, but not
								// including, TempoRandomJolly milliseconds (3000).
								int tempo = (int) (TempoRandomJolly*Math.random());
								bersagli[numero].AppareJolly(tempo);
								NumJolly += 1;}}						
						}
						
						// The next tick is only posted while playing and not paused; onResume and
						// StartGame post it again.
						if ((Playing&!paused))mHandler.postDelayed(UpdateCountDown, 1000);
					} else {
						// TEMPO SCADUTO
						StopGame();
						suoni.Stopsound2();
						  // GAME OVER
						
						
							//Controllo se ha completato il Livello
							if(BersagliColpiti>=TargetLevel[Livello-1]){
									  // Reaching TargetLevel hits (45 for level 1) unlocks the
									  // next level in preferences and in memory, and shows the
									  // Next button.
									  NextLevel=true;
									  
									  // Level 3 is the last level of a character, so it unlocks
									  // level 1 of the next character. For Mondo 1, Personaggio 2
									  // the keys are "Livello131" and "Personaggio13", and
									  // Personaggio is used unchanged as the 0-based index of the
									  // next character.
									  if(Livello>2)
									  	{
										  
										  
										  	// The last character of a world unlocks nothing
										  	// further here.
										  	if(Personaggio<NumPersonaggixMondo)
										  	{
										  		String nome="Livello"+String.valueOf(Mondo)+String.valueOf(Personaggio+1)+"1";  				
										  		mPrefsEditor.putBoolean(nome, true);
										  		nome="Personaggio"+String.valueOf(Mondo)+String.valueOf(Personaggio+1);
										  		mPrefsEditor.putBoolean(nome, true);
										  		LivelloAttivato[Mondo-1][Personaggio][0]=true;
										  		PersonaggioAttivato[Mondo-1][(Personaggio)]=true;
										  		
										  	}
									  	
									  	}
									  else{
										  // For Mondo 1, Personaggio 1, Livello 1 the key is
										  // "Livello112", and index Livello is the 0-based
										  // position of the next level.
										  String nome="Livello"+String.valueOf(Mondo)+String.valueOf(Personaggio)+String.valueOf(Livello+1);  				
										  mPrefsEditor.putBoolean(nome, true);
									  	  LivelloAttivato[Mondo-1][(Personaggio-1)][(Livello)]=true;
									      
									      }	
							
								  }
							else{NextLevel=CheckNextLevel();}
							
							
							
							//Controllo se ha fatto il Record
							if(PunteggioLivello>punteggi[Mondo-1][Personaggio-1][Livello-1]){
								// A new best for this level is stored both in punteggi and under
								// "Punti" + world + character + level, for example "Punti112",
								// then committed together with any unlock writes made above.
								ShowNewRecord=true;
								if(UseEffects)suoni.Playsound("tada", 1);
								punteggi[Mondo-1][Personaggio-1][Livello-1] = PunteggioLivello;
								String nome="Punti"+Mondo+Personaggio+Livello;  				
								mPrefsEditor.putInt(nome, PunteggioLivello);
								mPrefsEditor.commit();
								NewRecord=true;}
							else{ShowNewRecord=false;
							if(UseEffects)suoni.Playsound("fail", 1);
								NewRecord=false;}
							
							// Recomputes and saves the total in any case. Its commit also saves
							// the unlock writes when no record was set.
							PunteggioTot=UpdateMaxScore();
				
						}

		}

	};
	
	
/**
 * Gives the same next-level position as the unlock branch of UpdateCountDown, but only reads
 * whether it is already unlocked, so Next is shown when the target was missed but the next level
 * was passed before. The && keeps LivelloAttivato[Mondo] from being read when there is no further
 * world.
 */
private boolean CheckNextLevel(){
	boolean check=false;
	if(Livello>2)
 {if(Personaggio<NumPersonaggixMondo)check=LivelloAttivato[Mondo-1][(Personaggio)][0];
 else check=Mondo<NumMondi && LivelloAttivato[Mondo][0][0];}
	else{check=LivelloAttivato[Mondo-1][(Personaggio-1)][(Livello)];}
  
	return check;}


/**
 * After level 3 it moves to level 1 of the next character and sets NuovoPersonaggio so the next
 * frame loads that character's images. On the last character, Livello and Personaggio stay as they
 * are.
 */
private void IncrementLevelToPlay(){
	if(Livello>2){
		//ultimo livello del personaggio, quindi si accede al primo livello del successivo personaggio
			if(Personaggio!=NumPersonaggixMondo)
			{	Livello=1;
				Personaggio=Personaggio+1;
				NuovoPersonaggio=Personaggio;				
			}
		}
		else {Livello=Livello+1;	}

}
	
	
	
	/**
	 * Sums the best score of each level. For example, bests of 3300 and 2000 with all others 0
	 * give 5300. It creates the Utente if none exists, gives it the total, and saves
	 * "PunteggioTot" with a commit.
	 */
	public int UpdateMaxScore(){
		int punteggio=0;
		for(int k=0;k<NumMondi;k++)
		{
			for(int kk=0; kk<NumPersonaggixMondo; kk++)
			{
			  for(int kkk=0; kkk<NumLivellixPersonaggio; kkk++)
			  {
				  punteggio+=punteggi[k][kk][kkk];
				  
			  }
			}
			
			
		}

		
		if(myutente==null){
			myutente = new Utente(NomeUtente, Chiave, NOME_PROGRAMMA);
			
			
			}	
		
		
		myutente.Punteggio=punteggio;
		
		 mPrefsEditor.putInt("PunteggioTot", punteggio);
		 mPrefsEditor.commit(); // Very important
	
		 return punteggio;
		}
		
	
	

	
	
	
	/**
	 * getActiveNetworkInfo returns null when there is no active network, so that case reports
	 * false; a network that is still connecting counts as online.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm = 
	        (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if ((netInfo != null) && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
		
	
	/**
	 * Draws one frame on the GL thread. The branches below are exclusive: menu, settings, world
	 * choice, level choice, or the game screen with its optional score table, leaderboard and Tap
	 * to Play overlays.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	
		
		
		
		GL=gl;		
		
		///Ricarico il nuovo personaggio
		if(NuovoPersonaggio!=VecchioPersonaggio){
			// Texture reloads need the GL thread, so a character change requested by a touch is
			// applied here, at the start of the next frame.
			VecchioPersonaggio=NuovoPersonaggio;
			CaricaPersonaggio(gl);
		}
		
		// Inizio Rendering Sfondo
		glengine.ClearImagesVisibility();
		// Every position is given on an 800x480 layout and multiplied by ratiox or ratioy, so 330
		// becomes 528 when ratiox is 1.6.
		if (Menu) {
			
			ADV=false;
			
			
			glengine.Animate(gl, "SplashMenu", true,ratiox*1024,ratioy*512,0,ratiox*0,ratioy*0, false, false,1,true);
			
			// Each button has a pressed and a released sprite at the same place, chosen by the
			// flag set on ACTION_DOWN.
			if(mBtMenuBtPlayDown){      glengine.Animate(gl, "MenuBtPlayDown", true,ratiox*350,ratioy*300,0,ratiox*330,ratioy*130, false, false,1,true);
			                        }else{
			                          glengine.Animate(gl, "MenuBtPlay", true,ratiox*350,ratioy*300,0,ratiox*330,ratioy*130, false, false,1,true);
		
			}
     
			if(mBtMenuSettingsDown){      glengine.Animate(gl, "MenuBtSettingsDown", true,ratiox*350,ratioy*300,0,ratiox*330,ratioy*230, false, false,1,true);
			                        }else{
			                          glengine.Animate(gl, "MenuBtSettings", true,ratiox*350,ratioy*300,0,ratiox*330,ratioy*230, false, false,1,true);
		
			}
			
		
		}
		else if (Settings) {
			// The settings screen draws nothing in this method.
			ADV=true;
				
			} else if (ShowChooseWorld) {
				
				ADV=false;
				glengine.Animate(gl, "TabellaWorld", true,ratiox*1024,ratioy*512,0,ratiox*0,ratioy*0, false, false,1,true);
			     glengine.Animate(gl, "LabelFarm", true,ratiox*350,ratioy*200,0,ratiox*35,ratioy*310, false, false,1,true);
				glengine.Animate(gl, "IconFarm", true,ratiox*300,ratioy*260,0,ratiox*70,ratioy*90, false, false,1,true);
				if(mBtNextWorldsDown){      glengine.Animate(gl, "BtNextWorldsDown", true,ratiox*250,ratioy*300,0,ratiox*597,ratioy*-70, false, false,1,true);
				}else{
				  glengine.Animate(gl, "BtNextWorlds", true,ratiox*250,ratioy*300,0,ratiox*597,ratioy*-70, false, false,1,true);
				}

				
			} else if (ShowChooseLevel | loading) {
				ADV=false;
				glengine.Animate(gl, "LevelMenu", true,ratiox*1024,ratioy*512,0,ratiox*0,ratioy*0, false, false,1,true);
				if(mBtNextLevelsDown){      glengine.Animate(gl, "BtNextLevelsDown", true,ratiox*250,ratioy*300,0,ratiox*597,ratioy*-70, false, false,1,true);
				                        }else{
				                          glengine.Animate(gl, "BtNextLevels", true,ratiox*250,ratioy*300,0,ratiox*597,ratioy*-70, false, false,1,true);
				}	
				
				 // One row per character: a head icon, a badge if the character is unlocked, and
				 // three level buttons with the level number and best score.
				 for (int k = 0; k < NumPersonaggixMondo; k++) {
					 String nomebersagliotesta = "EnemyTestaMenu" + String.valueOf(k+ 1);
					 
					 if(Mondo==1)
					 {
					     glengine.Animate(gl, "LabelFarm", true,ratiox*400,ratioy*225,0,ratiox*15,ratioy*-10, false, false,1,true);
						 glengine.Animate(gl, "IconFarm", true,ratiox*150,ratioy*110,0,ratiox*460,ratioy*25, false, false,1,true);
					
					 }
					
					 // Only world 0 is read for the badge, whatever the value of Mondo.
					 if(PersonaggioAttivato[0][k]){ 
						 glengine.Animate(gl, "PersonaggioSuperato", true,ratiox*90,ratioy*90,0,ratiox*btnLevelCoordx[k][0]-ratiox*90,ratioy*btnLevelCoordy[k][0], false, false,1,true);
					 }
					 glengine.Animate(gl, nomebersagliotesta, true,ratiox*75,ratioy*75,0,ratiox*btnLevelCoordx[k][0]-ratiox*82,ratioy*btnLevelCoordy[k][0]+ratioy*10, false, false,1,true);
                   
                     for (int kk = 0; kk < NumLivellixPersonaggio; kk++) {
					    
					  String nomeon ="btnOn"+String.valueOf(k + 1) + String.valueOf(kk + 1);
                      // Unlocked levels get a drawn button and bright numbers. Locked levels have
                      // no button sprite, only dark numbers, so no btnOn name is drawn for them.
                      if(LivelloAttivato[Mondo-1][k][kk]){
                    	  
                    	  glengine.Animate(gl, nomeon, true,ratiox*90,ratioy*90,0,ratiox*btnLevelCoordx[k][kk],ratioy*btnLevelCoordy[k][kk], false, false,1,true); 
                    	   // Level 1's number is offset 16 units left and the others 3 units.
                    	   if(kk==0)glengine.DrawNumber(gl,"SMGiallo", kk+1, ratiox*PunteggiCoordx[k][kk]-ratiox*16, ratioy*PunteggiCoordy[k][kk]+ratioy*43, 1.2f*ratiox,true);
                    	  else glengine.DrawNumber(gl,"SMGiallo", kk+1, ratiox*PunteggiCoordx[k][kk]-ratiox*3, ratioy*PunteggiCoordy[k][kk]+ratioy*43, 1.2f*ratiox,true);
    					
                    	  glengine.DrawNumber(gl,"DigitGiallo", punteggi[Mondo-1][k][kk], ratiox*PunteggiCoordx[k][kk]+ratiox*10, ratioy*PunteggiCoordy[k][kk],0.8f*ratiox,true  );
                    	  
                    	  }
                      	else{
                      		 
                      		if(kk==0)glengine.DrawNumber(gl,"SMGialloScuro", kk+1, ratiox*PunteggiCoordx[k][kk]-ratiox*16, ratioy*PunteggiCoordy[k][kk]+ratioy*43, 1.2f*ratiox,true);
                      		else glengine.DrawNumber(gl,"SMGialloScuro", kk+1, ratiox*PunteggiCoordx[k][kk]-ratiox*3, ratioy*PunteggiCoordy[k][kk]+ratioy*43, 1.2f*ratiox,true);
      					               glengine.DrawNumber(gl,"DigitGialloScuro", punteggi[Mondo-1][k][kk], ratiox*PunteggiCoordx[k][kk]+ratiox*10, ratioy*PunteggiCoordy[k][kk],0.8f*ratiox,true  );
      					              } 
                    
                     
                     }
				 
				 }
			}
			
			
			else{
			// Game screen: background, optional overlays, the Menu frame with the Back and Home
			// buttons, the targets, and the HUD numbers on the right.
			ADV=true;
			String nomebersagliotestamenu = "EnemyTestaMenu" + String.valueOf(Personaggio);
			
			
			glengine.Animate(gl, "Sfondo1", true,ratiox*1024,ratioy*512,0,ratiox*0,ratioy*0, false, false,1,true);
			
			
			// The end-of-round table is hidden while the leaderboard is open.
			if(!Playing&Endgame&!ShowClassifica)
			{
				 glengine.Animate(gl, "TabellaPunteggio", true,ratiox*1024,ratioy*512,0,ratiox*XposPointTable,ratioy*0, false, false,1,true);
				 glengine.Animate(gl, nomebersagliotestamenu, true,ratiox*65,ratioy*65,0,ratiox*XposPointTable+ratiox*70,ratioy*64, false, false,1,true);
				 glengine.Animate(gl, "Bomba", true,ratiox*65,ratioy*65,0,ratiox*XposPointTable+ratiox*70,ratioy*145, false, false,1,true);
				 glengine.Animate(gl, "Jolly", true,ratiox*65,ratioy*65,0,ratiox*XposPointTable+ratiox*70,ratioy*234, false, false,1,true);
				 
				 if(mBtRepeatDown)   {glengine.Animate(gl, "BtRepeatDown", true,ratiox*200,ratioy*260,0,ratiox*XposPointTable-2*ratiox,ratioy*293, false, false,1,true);}
				 else{glengine.Animate(gl, "BtRepeat", true,ratiox*200,ratioy*260,0,ratiox*XposPointTable-2*ratiox,ratioy*293, false, false,1,true);}
				 // The upload button is only offered after a new level record.
				 if(ShowNewRecord){
					 if(mBtUpdateRecordDown) {glengine.Animate(gl, "BtUpdateRecordDown", true,ratiox*260,ratioy*260,0,ratiox*XposPointTable+ratiox*163,ratioy*293, false, false,1,true);}
					 else {glengine.Animate(gl, "BtUpdateRecord", true,ratiox*260,ratioy*260,0,ratiox*XposPointTable+ratiox*163,ratioy*293, false, false,1,true);} 
				 
				    }
				 
				 
                // NextLevel comes from the timeout branch, either from reaching the target or from
                // CheckNextLevel.
                if(NextLevel){
					 if(mBtNextDown)  {glengine.Animate(gl, "BtNextDown", true,ratiox*200,ratioy*260,0,ratiox*XposPointTable+ratiox*385,ratioy*293, false, false,1,true);}
					 else {glengine.Animate(gl,  "BtNext", true,ratiox*200,ratioy*260,0,ratiox*XposPointTable+ratiox*385,ratioy*293, false, false,1,true);} 
				 
				    }
				 

					 
					 // Shows each count next to its points, using the same 100, -200 and 500
					 // weights as the touch handler.
					 glengine.DrawNumber(gl, "SMGiallo",BersagliColpiti, ratiox*XposPointTable+ratiox*275, ratioy*375 ,0.9f*ratiox, true);
	                 glengine.DrawNumber(gl, "SMGiallo",BersagliColpiti*100, ratiox*XposPointTable+ratiox*500, ratioy*375 ,0.9f*ratiox, true);
					 
	                 glengine.DrawNumber(gl, "SMRosso",BombeColpite, ratiox*XposPointTable+ratiox*275, ratioy*290 ,0.9f*ratiox, true);
	                 glengine.DrawNumber(gl, "SMRosso",BombeColpite*200, ratiox*XposPointTable+ratiox*500, ratioy*290 ,0.9f*ratiox, true);

	                 glengine.DrawNumber(gl, "SMGiallo",JollyColpiti, ratiox*XposPointTable+ratiox*275, ratioy*205 ,0.9f*ratiox, true);
	                 glengine.DrawNumber(gl, "SMGiallo",JollyColpiti*500, ratiox*XposPointTable+ratiox*500, ratioy*205 ,0.9f*ratiox, true);

	                 glengine.DrawNumber(gl, "SMGiallo",PunteggioLivello, ratiox*XposPointTable+ratiox*500, ratioy*122 ,0.9f*ratiox, true);
	                 
	               if(NewRecord) glengine.drawtext(gl,"SMRosso" ,"RECORD !!!", ratiox*XposPointTable+ratiox*82, ratioy*122, 0.9f*ratiox,false);
	               else glengine.drawtext(gl,"SMBianco" ,"TOTAL", ratiox*XposPointTable+ratiox*82, ratioy*122, 0.9f*ratiox,false);
				 
				 // Slides the table left each frame. From 594 it moves in steps of 70 down to 104,
				 // then halves to 52, 26, 13, 6 and 3, and then snaps to 0.
				 if(XposPointTable>140) XposPointTable-=70; else{if(XposPointTable>5)XposPointTable=XposPointTable/2;else XposPointTable=0;}
				 
			}
			
			// Leaderboard overlay, drawn on top of the game screen.
			if(ShowClassifica){
				ADV=false;
				glengine.Animate(gl, "TabellaClassifica", true,ratiox*1024,ratioy*512,0,ratiox*0,ratioy*0, false, false,1,true);
				 glengine.drawtext(gl,"SMBluScuro" ,"TOP 10", ratiox*200, ratioy*410, 1f*ratiox,false);
				 glengine.drawtext(gl,"SMBluScuro" ,"WORLD RECORDS !!!", ratiox*70, ratioy*370, 0.9f*ratiox,false);
				 for (int k = 1;k<11;k++){
				 // The player's own row, matched by PosizioneClassifica, is drawn in black instead
				 // of yellow, white and green.
				 if(k==PosizioneClassifica){
					 
                     // Rows step down 28 units each: row 1 sits at 342 and row 10 at 90 before
                     // scaling.
                     glengine.DrawNumber(gl, "SMNero",k, ratiox*50, ratioy*370-k*28*ratioy ,0.6f*ratiox, false);
					 glengine.drawtext(gl,"SMNero" ,Top10[k-1], ratiox*90, ratioy*370-k*28*ratioy, 0.6f*ratiox,false);
				     glengine.DrawNumber(gl, "DigitNero",PuntiTop10[k-1], ratiox*540, ratioy*362-k*27.6f*ratioy ,0.84f*ratiox, true);
                  
				 }else{
					 glengine.DrawNumber(gl, "SMGiallo",k, ratiox*50, ratioy*370-k*28*ratioy ,0.6f*ratiox, false);
					 glengine.drawtext(gl,"SMBianco" ,Top10[k-1], ratiox*90, ratioy*370-k*28*ratioy, 0.6f*ratiox,false);
				     glengine.DrawNumber(gl, "DigitVerde",PuntiTop10[k-1], ratiox*540, ratioy*362-k*27.6f*ratioy ,0.84f*ratiox, true);
                  
					 
				 
				 }}
				 
					 glengine.drawtext(gl,"SMNero" ,"POSITION", ratiox*50, ratioy*58, 0.55f*ratiox,false);
                     glengine.drawtext(gl,"SMNero" ,"SCORE", ratiox*310, ratioy*58, 0.55f*ratiox,false);
					 glengine.DrawNumber(gl, "SMGiallo",PosizioneClassifica, ratiox*160, ratioy*25 ,0.7f*ratiox, true);
				     glengine.DrawNumber(gl, "DigitVerde",PunteggioTot, ratiox*405, ratioy*17 ,1f*ratiox, true);
				     if(mBtNextTop10Down)  {glengine.Animate(gl, "BtNextTop10Down", true,ratiox*200,ratioy*260,0,ratiox*402,ratioy*300, false, false,1,true);}
					 else {glengine.Animate(gl, "BtNextTop10", true,ratiox*200,ratioy*260,0,ratiox*402,ratioy*300, false, false,1,true);}
					 
			}
			

			// Panel shown before a round, with the three point values, the level, the stored best
			// for this level and the total.
			if(ShowTapToPlay){
				
				ADV=true;
				glengine.Animate(gl, "PannelloGrigio", true,ratiox*400,ratioy*350,0,ratiox*100,ratioy*65, false, false,1,true);
			    glengine.drawtext(gl,"SMBianco" ,"TAP TO PLAY", ratiox*125, ratioy*100, 1f*ratiox,false);
			   
			    glengine.Animate(gl, nomebersagliotestamenu, true,ratiox*65,ratioy*65,0,ratiox*130,ratioy*90, false, false,1,true);
		        glengine.Animate(gl, "Bomba", true,ratiox*65,ratioy*65,0,ratiox*260,ratioy*90, false, false,1,true);
	            glengine.Animate(gl, "Jolly", true,ratiox*65,ratioy*65,0,ratiox*390,ratioy*90, false, false,1,true);

                glengine.drawtext(gl,"SMBianco" ,"+100", ratiox*125, ratioy*300, 0.8f*ratiox,false);
			    glengine.drawtext(gl,"SMRosso" ,"-200", ratiox*250, ratioy*300, 0.8f*ratiox,false);
			    glengine.drawtext(gl,"SMGiallo" ,"+500", ratiox*370, ratioy*300,  0.8f*ratiox,false);
			    
			    glengine.drawtext(gl,"SMGiallo" ,"LEVEL "+String.valueOf(Livello), ratiox*200, ratioy*245,  1f*ratiox,false);
			    glengine.drawtext(gl,"SMNero" ,"LEV. SCORE", ratiox*125, ratioy*190,  0.55f*ratiox,false);
			    glengine.drawtext(gl,"SMNero" ,"TOT. SCORE", ratiox*125, ratioy*160,  0.55f*ratiox,false);
			    glengine.DrawNumber(gl, "SMVerde",punteggi[Mondo-1][Personaggio-1][Livello-1], ratiox*473, ratioy*190 ,0.6f*ratiox, true);
			    glengine.DrawNumber(gl, "SMVerde",PunteggioTot, ratiox*473, ratioy*160 ,0.6f*ratiox, true);
				
			}
			
			// The Menu frame and its Back and Home buttons are drawn after the overlays, so they
			// appear above them.
			glengine.Animate(gl, "Menu", true,ratiox*1024,ratioy*512,0,ratiox*0,ratioy*0, false, false,1,true);
			
			if(mBtBackDown) glengine.Animate(gl, "BtBackDown", true,ratiox*250,ratioy*300,0,ratiox*519,ratioy*270, false, false,1,true);
			else  glengine.Animate(gl, "BtBack", true,ratiox*250,ratioy*300,0,ratiox*519,ratioy*270, false, false,1,true);
  
            if(mBtHomeDown) glengine.Animate(gl, "BtHomeDown", true,ratiox*250,ratioy*300,0,ratiox*617,ratioy*270, false, false,1,true);
			else  glengine.Animate(gl, "BtHome", true,ratiox*250,ratioy*300,0,ratiox*617,ratioy*270, false, false,1,true);  
			
			
			glengine.Animate(gl, nomebersagliotestamenu, true,ratiox*65,ratioy*65,0,ratiox*570+ratiox*32,ratioy*128+ratioy*14, false, false,1,true);
			
			for (int k = 0; k < numerobersagli; k++) {
					String nomebersaglio = "Enemy" + String.valueOf(k + 1);
					String nomebersagliotesta = "EnemyTesta" + String.valueOf(k + 1);
					String nomebersagliocolpito = "EnemyColpito" + String.valueOf(k + 1);
					String nomeStella = "Stelle" + String.valueOf(k + 1);
					String nomeBombaAccesa = "BombaAccesa" + String.valueOf(k + 1);
					String nomeBombaEsplosa = "BombaEsplosa" + String.valueOf(k + 1);
					String nomeJolly = "Jolly" + String.valueOf(k + 1);
					String nomeJollyColpito = "JollyColpito" + String.valueOf(k + 1);
					
					// Targets are only drawn during play, or always when GraficaTest is set.
					if ((bersagli[k].visibile&Playing)|GraficaTest) {
						// A hit target shows its hit image and the points it earned: 200 with a
						// minus sign for a bomb, 500 for a jolly, and 100 with stars for an
						// ordinary target.
						if (bersagli[k].colpito) {
							if (bersagli[k].Bomba) {
								glengine.Animate(gl, nomeBombaEsplosa, true, ratiox*120, ratioy*120, 0, bersagli[k].posizioneX*ratiox+6*ratiox, bersagli[k].posizioneY*ratioy, false, false, 1,true);
								glengine.DrawNumber(gl, "SMGiallo", 200, bersagli[k].posizioneX*ratiox + 36*ratiox,Altezza - bersagli[k].posizioneY*ratioy - 20*ratioy, 0.6f*ratiox, true);
								glengine.drawtext(gl,"SMGiallo" ,"-", bersagli[k].posizioneX*ratiox + 36*ratiox,Altezza - bersagli[k].posizioneY*ratioy - 20*ratioy, 1.2f*ratiox,false);
							}
							else if (bersagli[k].Jolly) {glengine.Animate(gl, nomeJollyColpito, true, ratiox*120, ratioy*120, 0, bersagli[k].posizioneX*ratiox+6*ratiox, bersagli[k].posizioneY*ratioy, false, false,1,true);
							glengine.DrawNumber(gl, "SMGiallo", 500, bersagli[k].posizioneX*ratiox + 36*ratiox,Altezza - bersagli[k].posizioneY*ratioy - 20*ratioy, 0.6f*ratiox, true);
							glengine.drawtext(gl,"SMGiallo" ,"+", bersagli[k].posizioneX*ratiox + 36*ratiox,Altezza - bersagli[k].posizioneY*ratioy - 20*ratioy, 1.2f*ratiox,false);
							
							}
							else {
								glengine.Animate(gl, nomebersagliocolpito, true, ratiox*120, ratioy*120, 0, bersagli[k].posizioneX*ratiox, bersagli[k].posizioneY*ratioy-35*ratioy, false, false, 1,true);
								glengine.Animate(gl, nomeStella, false, ratiox*60, ratioy*60, 0, bersagli[k].posizioneX*ratiox + 35*ratiox,bersagli[k].posizioneY*ratioy - 0*ratioy, false, false, 4,true);
								glengine.drawtext(gl,"SMGiallo" ,"+", bersagli[k].posizioneX*ratiox + 36*ratiox,Altezza - bersagli[k].posizioneY*ratioy + 15*ratioy, 1.2f*ratiox,true);
								glengine.DrawNumber(gl, "SMGiallo", 100, bersagli[k].posizioneX*ratiox + 36*ratiox,Altezza - bersagli[k].posizioneY*ratioy + 15*ratioy, 0.6f*ratiox, false);
							}
								}
								else
								{
							// Testa selects the head image and its offsets for ordinary targets
							// and a different Jolly call. Bombs are drawn the same way in both
							// cases.
							if (bersagli[k].Testa){
								if (bersagli[k].Bomba){glengine.Animate(gl, nomeBombaAccesa, false, ratiox*85, ratioy*85, 0, bersagli[k].posizioneX*ratiox+15*ratiox, bersagli[k].posizioneY*ratioy, false, false, 3,true);}
	                            else if (bersagli[k].Jolly){glengine.Animate(gl, nomeJolly, true, ratiox*90, ratioy*80, 0, bersagli[k].posizioneX*ratiox+15*ratiox, bersagli[k].posizioneY*ratioy, false, false, 1,true);}
	                            else {glengine.Animate(gl, nomebersagliotesta, true, ratiox*65, ratioy*65, 0, bersagli[k].posizioneX*ratiox+20*ratiox, bersagli[k].posizioneY*ratioy+18*ratioy, false, false, 1,true);}
							}
							else 
							if (bersagli[k].Bomba){glengine.Animate(gl, nomeBombaAccesa, false, ratiox*85, ratioy*85, 0, bersagli[k].posizioneX*ratiox+15*ratiox, bersagli[k].posizioneY*ratioy, false, false, 3,true);}
							else if (bersagli[k].Jolly){glengine.Animate(gl, nomeJolly, false, ratiox*90, ratioy*80, 0, bersagli[k].posizioneX*ratiox+15*ratiox, bersagli[k].posizioneY*ratioy, false, false, 5,true);}
							else {glengine.Animate(gl, nomebersaglio, false, ratiox*120, ratioy*120, 0, bersagli[k].posizioneX*ratiox, bersagli[k].posizioneY*ratioy-35*ratioy, false, false,5,true);}}
							
				}
				 }
            
			
			// HUD: level score, target hits, hits so far, seconds left, character and level.
			glengine.DrawNumber(gl, "DigitVerde",PunteggioLivello, ratiox*775, ratioy*350 ,1*ratiox, true);
			glengine.DrawNumber(gl, "SMGiallo",TargetLevel[Livello-1], ratiox*760, ratioy*300 ,0.6f*ratiox, true);
			glengine.DrawNumber(gl, "SMGiallo",BersagliColpiti, ratiox*760, ratioy*256 ,0.6f*ratiox, true);
			// A leading 0 digit is drawn to the left when CountDown is below 10, so 7 shows as 07.
			if(CountDown<10)glengine.DrawNumber(gl, "SMGiallo",0, ratiox*739, ratioy*213 ,0.6f*ratiox, true);
			glengine.DrawNumber(gl, "SMGiallo",CountDown, ratiox*760, ratioy*213 ,0.6f*ratiox, true);
			
			 glengine.drawtext(gl,"SMBluScuro" ,"FARM "+String.valueOf(Personaggio), ratiox*603, ratioy*117, 0.86f*ratiox,false );
    		 glengine.DrawNumber(gl, "SMGiallo",Livello, ratiox*750, ratioy*167 ,0.8f*ratiox, true);
    		 
		}

		GL=gl;
		// Clearing this lets a touch waiting in onTouchEvent continue.
		Drawing = false;
		
	}

	/**
	 * Runs when the GL surface is created. It loads the three settings, prepares the engine and
	 * audio, starts the menu track, loads every named texture and font, then builds the targets
	 * and restores progress in inizializza. Touches stay ignored until inizializza clears Splash.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (gl != null) { 
			// Each setting defaults to true when it has never been saved.
			mPrefs = context.getSharedPreferences(SHARED_PREFS_NAME,0);
	        mPrefsEditor = mPrefs.edit();
	        
		    if (mPrefs.getBoolean("UseVibration", true))
		         UseVibration = true;
		    else
		         UseVibration = false;
		    
		    if (mPrefs.getBoolean("UseMusic", true))
		         usemusic = true;
		    else
		         usemusic = false;
		    
		    if (mPrefs.getBoolean("UseEffects", true))
		         UseEffects = true;
		    else
		         UseEffects = false;
		    
        
		        
			// Existing engine and audio objects are kept, so calling this again only reloads GL
			// resources, targets and progress.
			if (glengine == null) glengine = new GLEngine();
			glengine.Init(gl, context, Altezza,Larghezza,ratiox);
			
			// Inizializzo le tracce audio
			if (suoni == null)
			{
				suoni = new audiofactory();
				
				suoni.init(context,sounds);
			}

			if (suoni != null & usemusic) suoni.Playsound2("basesupertapper", true, 1,1);
			
			
			
			//Texture Menu
				glengine.loadGLTextures2(gl,"Menu",null,"menu",false,false);
			
			//Texture Personaggi
			
			
			for (int k = 0; k < numerobersagli; k++) {
				String nome = "Enemy" + String.valueOf(k + 1);
				String nomeTesta = "EnemyTesta" + String.valueOf(k + 1);
				String nomeColpito = "EnemyColpito" + String.valueOf(k + 1);
				String nomeStelle = "Stelle" + String.valueOf(k + 1);
				String nomeBombaAccesa = "BombaAccesa" + String.valueOf(k + 1);
				String nomeBombaEsplosa = "BombaEsplosa" + String.valueOf(k + 1);
				String nomeJolly = "Jolly" + String.valueOf(k + 1);
				String nomeJollyColpito = "JollyColpito" + String.valueOf(k + 1);
				// The first load uses NomiBersagli[Livello-1] and BersaglioVivo[0];
				// CaricaPersonaggio later replaces these images under the same sprite names when
				// another character is chosen.
				glengine.loadGLTextures2(gl, nomeTesta, null,  NomiBersagli[Livello-1].toLowerCase()+"testa",true,false);
				glengine.loadGLTextures2(gl, nomeColpito, null, NomiBersagli[Livello-1].toLowerCase()+"colpito",false,false);
				glengine.loadGLTextures2(gl, nome,BersaglioVivo[0], "",true,false);
				glengine.loadGLTextures2(gl, nomeStelle, Stars, "",false,false);
				glengine.loadGLTextures2(gl, nomeBombaEsplosa, null, "bombaesplosa",false,false);
				glengine.loadGLTextures2(gl, nomeBombaAccesa, BombaAccesa, "",true,false);
				glengine.loadGLTextures2(gl, nomeJollyColpito, null, "jokercolpito",false,false);
				glengine.loadGLTextures2(gl, nomeJolly, Jolly, "",true,false);
				
			}
							
		//SFONDO DI PUNTEGGIO FINE
						
				glengine.loadGLTextures2(gl,"TabellaPunteggio",null,"sfondopunteggio",false,false);
						
			//SFONDO  CLASSIFICA
					
				glengine.loadGLTextures2(gl,"TabellaClassifica",null,"sfondoclassifica",false,false);
				

			//SFONDO  WORLD
					
			glengine.loadGLTextures2(gl,"TabellaWorld",null,"sfondoworld",false,false);
			
			
			//PANNELLO BLU TAPTOPLAY    
						
				glengine.loadGLTextures2(gl,"PannelloGrigio",null,"pannello",true,false);
              
			//SFONDI MENU
				for (int k = 0; k < NumPersonaggixMondo; k++) {
					String nomebersagliotestamenu = "EnemyTestaMenu" + String.valueOf(k+1);
					String nomeimmagine = NomiBersagli[k].toLowerCase() + "testamenu";
					glengine.loadGLTextures2(gl, nomebersagliotestamenu, null,  nomeimmagine,true,false);
				}
			
			//BOMBA
				glengine.loadGLTextures2(gl, "Bomba", null,  "bomba1",true,false);
			
			
			 //JOLLY
				glengine.loadGLTextures2(gl, "Jolly", null,  "joker1",true,false);
				
			//Sfondo
				
				glengine.loadGLTextures2(gl, "Sfondo1",null,"talpasfondo",false,false);
				
			//Splash
				
			    glengine.loadGLTextures2(gl,"SplashMenu", null, "splash",false,false);
				
			    //Level Menu
			    glengine.loadGLTextures2(gl,"LevelMenu", null, "sfondolivelli",false,false);
			    
			    // Creates 18 level-button sprites, btnOn11 to btnOn63, plus their Down twins, all
			    // from one image. Their names are what the touch handler decodes back into a
			    // character and level.
			    for (int k = 0; k < NumPersonaggixMondo; k++) {
					for ( int kk = 0; kk < NumLivellixPersonaggio; kk++) {
				String nomeon ="btnOn"+String.valueOf(k + 1) + String.valueOf(kk + 1);
				String nomeondown ="btnOnDown"+String.valueOf(k + 1) + String.valueOf(kk + 1);
				glengine.loadGLTextures2(gl,nomeon, null, "bglivellosuperatomini",true,true);
				glengine.loadGLTextures2(gl,nomeondown, null, "bglivellosuperatomini",true,true);}}
			    
			   
			   
			    glengine.loadGLTextures2(gl,"PersonaggioSuperato", null, "bglivellosuperato",false,true);
			    
			    //Label Mondi
			    glengine.loadGLTextures2(gl,"LabelFarm", null, "farmworld",false,true);
			    //Icon Mondi
			    glengine.loadGLTextures2(gl,"IconFarm", null, "farmlogo",true,true);
			    
			    //Button Menu
			    
			    glengine.loadGLTextures2(gl,"BtBack", null, "btback",true,true);
			    glengine.loadGLTextures2(gl,"BtBackDown", null, "btbackdown",true,true);
			    
			    glengine.loadGLTextures2(gl,"BtHome", null, "bthome",true,true);
			    glengine.loadGLTextures2(gl,"BtHomeDown", null, "bthomedown",true,true);
			    
			    glengine.loadGLTextures2(gl,"BtUpdateRecord", null, "btupdaterecord",true,true);
			    glengine.loadGLTextures2(gl,"BtUpdateRecordDown", null, "btupdaterecorddown",true,true);
			    
			    glengine.loadGLTextures2(gl,"BtNext", null, "btnext",true,true);
			    glengine.loadGLTextures2(gl,"BtNextDown", null, "btnextdown",true,true);
			    
			    glengine.loadGLTextures2(gl,"BtNextTop10", null, "btnext",true,true);
			    glengine.loadGLTextures2(gl,"BtNextTop10Down", null, "btnextdown",true,true);
			    
			    glengine.loadGLTextures2(gl,"BtNextLevels", null, "btnext",true,true);
			    glengine.loadGLTextures2(gl,"BtNextLevelsDown", null, "btnextdown",true,true);
			    
			    glengine.loadGLTextures2(gl,"BtNextWorlds", null, "btnext",true,true);
			    glengine.loadGLTextures2(gl,"BtNextWorldsDown", null, "btnextdown",true,true);
			    
			    glengine.loadGLTextures2(gl,"BtRepeat", null, "btrepeat",true,true);
			    glengine.loadGLTextures2(gl,"BtRepeatDown", null, "btrepeatdown",true,true);
			    
			    glengine.loadGLTextures2(gl,"MenuBtPlay", null, "btplay",true,true);
			    glengine.loadGLTextures2(gl,"MenuBtPlayDown", null, "btplaydown",true,true);
			    
			    glengine.loadGLTextures2(gl,"MenuBtSettings", null, "btsettings",true,true);
			    glengine.loadGLTextures2(gl,"MenuBtSettingsDown", null, "btsettingsdown",true,true);
			    
			    
			//Font
			    glengine.AddLabelFont(gl, "SMGiallo", "sm.ttf", 255, 255, 0);
			    // These names are the ones DrawNumber and drawtext refer to; each combines one of
			    // two font files with a colour.
			    glengine.AddLabelFont(gl, "SMGialloScuro", "sm.ttf", 170, 170, 0);
				glengine.AddLabelFont(gl, "SMRosso", "sm.ttf", 255, 0, 0);
				glengine.AddLabelFont(gl, "SMBluScuro", "sm.ttf", 80, 80, 255);
				glengine.AddLabelFont(gl, "SMBianco", "sm.ttf", 255, 255, 255);
				glengine.AddLabelFont(gl, "SMVerde", "sm.ttf", 0, 255, 0);
				glengine.AddLabelFont(gl, "SMNero", "sm.ttf", 0, 0, 0);
				
				glengine.AddLabelFont(gl, "DigitVerde", "DS-DIGIT.TTF", 0, 255, 0);
				glengine.AddLabelFont(gl, "DigitNero", "DS-DIGIT.TTF", 0, 0, 0);
				glengine.AddLabelFont(gl, "DigitRosso", "DS-DIGIT.TTF", 255, 0, 0);
				glengine.AddLabelFont(gl, "DigitGiallo", "DS-DIGIT.TTF", 255, 255, 0);
				glengine.AddLabelFont(gl, "DigitGialloScuro", "DS-DIGIT.TTF", 170, 170, 0);
				
				//Inizializzo Bersagli
				initBersagli();
			//Inizializza Gioco
				inizializza();
		} // chiusura if gl !=null

	}
    
	/**
	 * Makes a 16-character key from GenerateKey, stores it as "Chiave" and commits it.
	 */
	public void NewKey(){
		Chiave=GenerateKey(16);
		 mPrefsEditor.putString("Chiave", Chiave);
	     mPrefsEditor.commit();
	}
	
	/**
	 * Restores progress from preferences. Missing scores are written as 0 and the first level and
	 * character are always unlocked. It then makes sure there is a key and a username, and finally
	 * clears Splash so touches are handled.
	 */
	public  void inizializza() {
		initLivelli();
		CountDown = TimerLevel[Livello-1];
		// If no key was ever stored, getString returns its default, the equality test matches, and
		// a new key is generated.
		Chiave= mPrefs.getString("Chiave", "0000000000000000");
		if (Chiave.equals("0000000000000000"))
		{
			NewKey();
			
        
        }
	
		// -1 marks a total that was never saved; it is replaced with 0 and written, and reaches
		// storage at the commit below.
		PunteggioTot=mPrefs.getInt("PunteggioTot", -1);
		
		if (PunteggioTot==-1){
			
			 mPrefsEditor.putInt("PunteggioTot", 0);
			 PunteggioTot=0;
		}
		
		for(int k=0;k<NumMondi;k++)
		{for(int kk=0; kk<NumPersonaggixMondo; kk++)
		{for(int kkk=0; kkk<NumLivellixPersonaggio; kkk++)
				{String nome="Punti"+(k+1)+(kk+1)+(kkk+1);  				
				// Keys combine the 1-based world, character and level, so world 1, character 2,
				// level 3 reads "Punti123" and "Livello123".
				int valore=mPrefs.getInt(nome, -1);
				
				if(valore==-1){mPrefsEditor.putInt(nome, 0);
				               punteggi[k][kk][kkk]=0;}
				else{punteggi[k][kk][kkk]=valore;}
				    
				    nome="Livello"+(k+1)+(kk+1)+(kkk+1);
				   
				LivelloAttivato[k][kk][kkk]=mPrefs.getBoolean(nome, false);
				}  
			
		String nome="Personaggio"+(k+1)+(kk+1);
		PersonaggioAttivato[k][kk]=mPrefs.getBoolean(nome, false);
				}
		}
		// Forced on after loading, so the first level is playable even on a fresh install.
		LivelloAttivato[0][0][0]=true;
		PersonaggioAttivato[0][0]=true;
		mPrefsEditor.commit();
		
		NomeUtente=mPrefs.getString("Username", "");
		
		boolean uservalido=false;
		// With no stored username, a temporary name is made. When online, the loop keeps
		// generating a new key and a PLAYER name with 10 digits until Utente reports a state other
		// than NON_VALIDO, then stores the name.
		if(NomeUtente.equals("")){
			NomeUtente="PLAYER"+GenerateKey(10);
			
			if(isOnline()){
				while(!uservalido)
			{
				NewKey();
			NomeUtente = "PLAYER"+GenerateKeyNumber(10);
			// il costruttore di Utente crea da solo l'utente
			CreaUtente();
			if (myutente.Abilitato != Utente.StatoUsername.NON_VALIDO){
		             mPrefsEditor.putString("Username", NomeUtente);
		             mPrefsEditor.commit();
		             uservalido=true;
		             }
			
		                       }
			
			                    }
			
			
			
			          }
		else{

			CreaUtente();
			                 }
		// Touch input is handled only from this point on.
		Splash=false;
		   
	                                       }
	


	
	/**
	 * Builds the Utente for the current name and key. A user still waiting to register while level
	 * 1's best score is 0 gets all scores wiped and the levels locked again; the user's score is
	 * then set to PunteggioTot, which is 0 after that wipe.
	 */
	public void CreaUtente(){
		
		if (myutente != null) {myutente = null;}

		myutente = new Utente(NomeUtente, Chiave, NOME_PROGRAMMA);
		

		 if(myutente.Abilitato == Utente.StatoUsername.DA_REGISTRARE&punteggi[0][0][0]==0)
		 {AzzeraDati();
		  initLivelli();} 
		 
		myutente.Punteggio = PunteggioTot;
	}
	
	
	/**
	 * Reloads the head, hit and animated textures of all twelve targets and the background for
	 * Personaggio, then moves the targets to that character's layout. It must run on the GL
	 * thread, which is why onDrawFrame calls it.
	 */
	public void CaricaPersonaggio(GL10 gl){
		
		loading=true;
	for (int k = 0; k < numerobersagli; k++) {
		String nome = "Enemy" + String.valueOf(k + 1);
		String nomeTesta = "EnemyTesta" + String.valueOf(k + 1);
		String nomeColpito = "EnemyColpito" + String.valueOf(k + 1);
		glengine.ReloadGLTextures2(gl, nomeTesta, null,  NomiBersagli[Personaggio-1].toLowerCase()+"testa",true,false);
		bersagli[k].nome = NomiBersagli[Personaggio-1];
		glengine.ReloadGLTextures2(gl, nomeColpito, null,  NomiBersagli[Personaggio-1].toLowerCase()+"colpito",false,false);
		glengine.ReloadGLTextures2(gl, nome,BersaglioVivo[Personaggio-1], "",true,false);
		
	}
	
	//Immagine Sfondo
	String nomeSfondo = NomiBersagli[Personaggio-1].toLowerCase() + "sfondo";
	glengine.ReloadGLTextures2(gl, "Sfondo1", null,  nomeSfondo,true,false);
	ReinitBersagli();
	loading=false;
}
	
	
	
	
	// AZZERAMENTO BERSAGLI ALL'APERTURA DEL PROGRAMMA
	public void initBersagli() {
		// Each target shares this class's mHandler, and its position comes from LivelliCoord for
		// the current world and character.
		for (int k = 0; k < numerobersagli; k++) {
			Bersaglio bers = new Bersaglio();
			bers.mHandler = mHandler;
			bersagli[k] = bers;				
			bersagli[k].nome = NomiBersagli[Livello-1];
			bersagli[k].posizioneX = LivelliCoord[Mondo-1][Personaggio-1][0][k];
			bersagli[k].posizioneY= LivelliCoord[Mondo-1][Personaggio-1][1][k];
			
		}
	}
	
	/**
	 * Updates the existing targets' names and positions for the current character without creating
	 * new objects.
	 */
	public void ReinitBersagli() {// RINIZIALIZZAZIONE BERSAGLI
		for (int k = 0; k < numerobersagli; k++)
		{	
		bersagli[k].nome = NomiBersagli[Personaggio-1];
		bersagli[k].posizioneX = LivelliCoord[Mondo-1][Personaggio-1][0][k];
		bersagli[k].posizioneY= LivelliCoord[Mondo-1][Personaggio-1][1][k];			
		}
	}
	
	
	/**
	 * Clears scores and locks all levels in memory, then unlocks the first. Preferences and
	 * PersonaggioAttivato are left unchanged.
	 */
	public void initLivelli(){
		for(int k=0;k<NumMondi;k++)
		{
		for(int kk=0; kk<NumPersonaggixMondo; kk++)
			{
			  for(int kkk=0; kkk<NumLivellixPersonaggio; kkk++)
			  {
				  punteggi[k][kk][kkk]=0;
				  LivelloAttivato[k][kk][kkk]=false;
				  
			  }
			}
			
			
		}
		
		LivelloAttivato[0][0][0]=true;
		
	}
	
	/**
	 * Writes 0 for every stored level score, commits, and zeroes PunteggioTot; the stored unlock
	 * flags are not changed here.
	 */
	public void AzzeraDati(){
		
		// Svuoto le preferences
		
		for(int k=0;k<NumMondi;k++)
		{
		for(int kk=0; kk<NumPersonaggixMondo; kk++)
			{
			  for(int kkk=0; kkk<NumLivellixPersonaggio; kkk++)
			  {
				  String nome="Punti"+(k+1)+(kk+1)+(kkk+1);  				
				  mPrefsEditor.putInt(nome, 0);
				  punteggi[k][kk][kkk]=0;
			  }
			}
			
			
		}
		
		mPrefsEditor.commit();
	    PunteggioTot=0;
		
	}
	
	
	/**
	 * Takes effect at once, because the touch handler reads UseVibration on every hit, and is
	 * saved for the next start.
	 */
	public void SetVibrate(boolean valore){
		UseVibration = valore;
		mPrefsEditor.putBoolean("UseVibration", valore);
		mPrefsEditor.commit();
		
	}
	
	
	/**
	 * Starts the menu track only if it is enabled and nothing is playing on the second channel,
	 * and stops it only if disabled while playing; the other cases change nothing.
	 */
	public void SetMusic(boolean valore){
		usemusic = valore;
		if(suoni.Isplaying2()==false&valore==true)		
			{suoni.Playsound2("basesupertapper", true, 1,1);
			}
		else
			if(valore==false&suoni.Isplaying2()==true){suoni.Stopsound2();}
		
		mPrefsEditor.putBoolean("UseMusic", valore);
		mPrefsEditor.commit();
	}
	
	/**
	 * Read on every hit and button press, so the change applies immediately.
	 */
	public void SetEffects(boolean valore){
		UseEffects = valore;
		mPrefsEditor.putBoolean("UseEffects", valore);
		mPrefsEditor.commit();
	}
	
	
	
	/**
	 * Returns true only if every character is an ASCII letter or digit; an empty string returns
	 * true. Setting x to the length ends the scan at the first invalid character.
	 */
	public Boolean CheckInputString(String stringa) {
		boolean pulita = true;
		char[] CaratteriValidi="abcdefghijklmnopqrstuvxywzABCDEFGHIJKLMNOPQRSTUVXYWZ0123456789".toCharArray();
		char[] testo=stringa.toCharArray();
		for (int x=0;x<testo.length;x++) 
        {
        	boolean trovato=false;
        	for (int y=0;y<CaratteriValidi.length;y++) 
        		if (testo[x] == CaratteriValidi[y]) trovato = true; 
        	if (!trovato) 
            {
        		pulita = false; 
            x=testo.length; }
        }
		return pulita;
	}

	// generatore sicuro per le chiavi
	private static final SecureRandom KEY_RANDOM = new SecureRandom();

	/**
	 * Each of the length characters is drawn from 26 lowercase letters and 10 digits using
	 * SecureRandom; a length of 0 gives an empty string.
	 */
	public static String GenerateKey(int length) {
    	// metodo che genera una stringa casuale
		// @param length lunghezza della stringa
    	// @return random string
    	
    	char[] values = {'a','b','c','d','e','f','g','h','i','j',
    	                 'k','l','m','n','o','p','q','r','s','t',
    	                 'u','v','w','x','y','z',
    	                 '0','1','2','3','4','5','6','7','8','9'};
    	String out = "";
    	for (int i=0;i<length;i++) {
    	    // genera il numero random
    	    int idx=KEY_RANDOM.nextInt(values.length);
    	    // accoda al risultato
    	    out += values[idx];
    	  }
    	return out;
    	 }
	
	/**
	 * Builds a string of length digits; Math.random() times 10, cast to int, always gives an index
	 * from 0 to 9.
	 */
	public static String GenerateKeyNumber(int length) {
	    	// metodo che genera una stringa casuale
			// @param length lunghezza della stringa
	    	// @return random string
	    	
	    	char[] values = {'0','1','2','3','4','5','6','7','8','9'};
	    		    	    	                 
	    	String out = "";
	    	for (int i=0;i<length;i++) {
	    	    // genera il numero random
	    	    int idx=(int)(Math.random()*values.length);
	    	    // accoda al risultato
	    	    out += values[idx];
	    	  }
	    	return out;
	    	 }
	
	
	
	
	/**
	 * Rescales drawing against an 800x480 layout: for example, 1280x720 gives ratiox 1.6 and
	 * ratioy 1.5. The engine is given the new size.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Altezza=height;
		Larghezza=width;
		
		ratiox=(float) (width)/800;
		ratioy=(float) (height)/480;
		
		glengine.Init(gl, context,Altezza,Larghezza,ratiox);
		

	}

	/**
	 * paused is also checked by UpdateCountDown before it posts itself again, so a tick that is
	 * already running won't schedule another.
	 */
	public void onPause() {
		Log.i("Tapper", "surface paused");
		paused=true;
		// Pausing stops the music and the countdown; onResume posts the countdown again.
		mHandler.removeCallbacks(UpdateCountDown);
		suoni.Stopsound2();
	}

	/**
	 * Only an active round is resumed: the character's base track restarts at low volume and the
	 * countdown continues one second later.
	 */
	public void onResume() {
		Log.i("Tapper", "surface resumed");
		paused=false;
		if(Playing){
			
			
			if(suoni!=null){
				suoni.Stopsound2();
				String nomebase = "base"+NomiBersagli[Personaggio-1].toLowerCase();
				if(usemusic)suoni.Playsound2(nomebase, true, 0.1f,0.1f);
			}
			mHandler.postDelayed(UpdateCountDown, 1000);
	                }
	}

	/**
	 * The body is empty; settings are read in onSurfaceCreated and changed through SetVibrate,
	 * SetMusic and SetEffects.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
	}
	



}
