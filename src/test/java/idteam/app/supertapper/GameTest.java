/*
 * Launches SuperTapper under Robolectric with a LeaderboardServer running, then plays it as a user
 * would. It taps at fixed points of the 800x480 screen and runs the main looper for set times so
 * that timers and frames advance. It then checks the Surface renderer's fields, the saved
 * SharedPreferences, the sounds played, the vibration, the toasts and the ad calls. Each test
 * starts the server and marks the network online before launch. The helpers walk from the menu to
 * the world, the level grid and tap-to-play, end rounds by forcing the countdown, and wait until a
 * given kind of target can really be touched.
 */
package idteam.app.supertapper;

import static idteam.app.supertapper.Host.idle;
import static idteam.app.supertapper.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.appbrain.AppBrain;

import leaderboard.LeaderboardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The game's jobs, driven as the player does: touches on the drawn images, the settings panel. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Started before each test and stopped after it, so no registrations carry over between tests.
	 */
	LeaderboardServer server;
	ActivityController<SuperTapper> controller;
	SuperTapper activity;
	Surface s;

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		// Online by default; tests that need to be offline switch it off before or after launch.
		Host.online(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void launch() {
		controller = Host.start();
		activity = controller.get();
		// 3000 ms of looper time covers the splash. startReachesTheMenu expects the menu once it
		// has passed.
		idle(3000);
		s = Host.surface(activity);
	}

	SharedPreferences prefs() {
		// The same preferences Surface saves to, so tests can seed progress before launch and read
		// results afterwards.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Surface.SHARED_PREFS_NAME, 0);
	}

	/** Taps the level button of character k, level kk (both from 1) on the level grid. */
	void tapLevel(int k, int kk) {
		// The stored coordinates are the button's corner, and +45 aims inside it. The arrays are
		// indexed from 0.
		tap(activity, s.btnLevelCoordx[k - 1][kk - 1] + 45, s.btnLevelCoordy[k - 1][kk - 1] + 45);
	}

	/** Menu -> PLAY -> farm -> level (k, kk) -> TAP TO PLAY panel. */
	void play(int k, int kk) {
		// PLAY on the menu.
		tap(activity, 505, 280);
		// The farm world.
		tap(activity, 220, 220);
		tapLevel(k, kk);
		// The panel that starts the round.
		tap(activity, 300, 240);
	}

	/** Lets the countdown reach 0 with the given hits, then lets the score table slide in. */
	void endRound(int hits) {
		// Sets the hits and a score of 100 per hit directly. A countdown of 1 makes the next tick
		// end the round, and 3 s cover the end and the score table's slide-in.
		s.BersagliColpiti = hits;
		s.PunteggioLivello = hits * 100;
		s.CountDown = 1;
		idle(3000);
	}

	/** Waits until a target that the test calls for is up and on top, draws a frame, and touches it. */
	void touchTarget(boolean bomb, boolean jolly) {
		// Up to 100 tries of 50 ms each, 5 s in all, before giving up.
		for (int t = 0; t < 100; t++) {
			idle(50);
			((GLSurfaceView) activity.findViewById(R.id.glSurface)).requestRender();
			// A fresh frame makes the drawn images match the targets' current state before the hit
			// test.
			for (int k = 0; k < s.numerobersagli; k++) {
				Bersaglio b = s.bersagli[k];
				if (b.visibile && !b.colpito && b.Bomba == bomb && b.Jolly == jolly) {
					// Aims 60 px from the target's x. Bombs and jollies are aimed 42 px up, a
					// raised head 50 px, and a plain target 25 px.
					float x = b.posizioneX + 60, y = b.posizioneY + (bomb || jolly ? 42 : b.Testa ? 50 : 25);
					String name = (bomb ? "BombaAccesa" : jolly ? "Jolly" : b.Testa ? "EnemyTesta" : "Enemy") + (k + 1);
					// The touch is sent only when GLEngine's own picking returns this target's
					// image, so nothing else covers the point. Image names end with the 1-based
					// target index.
					if (s.glengine.ontouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)).equals(name)) {
						Host.touch(activity, MotionEvent.ACTION_DOWN, x, y);
						return;
					}
				}
			}
		}
		throw new AssertionError("no target came up");
	}

	@Test
	public void startReachesTheMenu() {
		launch();
		assertEquals("Menu", Host.screen(s));
		// Only these three images are visible on the menu, listed in Images order.
		assertEquals("SplashMenu MenuBtPlay MenuBtSettings", Host.drawn(s));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgSplash).getVisibility());
		assertTrue(s.suoni.Isplaying2());
	}

	@Test
	public void firstRunRegistersAPlayerAndLaterRunsCheckIt() {
		launch();
		String name = prefs().getString("Username", "");
		// The first run makes a PLAYER name with 10 digits and a 16-character key. The player is
		// not registered yet.
		assertTrue(name, name.matches("PLAYER[0-9]{10}"));
		assertTrue(prefs().getString("Chiave", "").matches("[a-z0-9]{16}"));
		assertEquals(Utente.StatoUsername.DA_REGISTRARE, s.myutente.Abilitato);

		// The name registered with the leaderboard by another key is refused on the next run.
		new Utente(name, "someoneelseskey1", "SuperTapper").RegistraRisultato(10, 10);
		// The second launch reads the saved name and key, but the server now holds that name under
		// another key, so the name becomes NON_VALIDO.
		launch();
		assertEquals(name, s.NomeUtente);
		assertEquals(Utente.StatoUsername.NON_VALIDO, s.myutente.Abilitato);
	}

	@Test
	public void offlineFirstRunKeepsANameAndRegistersNothing() {
		Host.online(false);
		launch();
		// Offline, a name is made but not saved, and no Utente is created.
		assertTrue(s.NomeUtente.startsWith("PLAYER"));
		assertEquals("", prefs().getString("Username", ""));
		assertNull(s.myutente);
		assertEquals("Menu", Host.screen(s));
	}

	@Test
	public void playChoosesWorldLevelAndTapToPlay() {
		launch();
		tap(activity, 505, 280);
		assertEquals("World", Host.screen(s));
		tap(activity, 220, 220);
		assertEquals("Levels", Host.screen(s));
		tapLevel(1, 2);
		// In fresh preferences, level 2 of character 1 is locked, so the tap leaves the grid
		// showing.
		assertEquals("locked level", "Levels", Host.screen(s));
		tapLevel(1, 1);
		assertEquals("Tap to play", Host.screen(s));
		assertEquals(1, s.Livello);
		tap(activity, 300, 240);
		assertTrue(s.Playing);
		// The countdown is expected to be about 30, within 10.
		assertEquals(30, s.CountDown, 10);
	}

	@Test
	public void aNewCharacterReloadsItsTextures() {
		// Seeds progress that unlocks character 2, level 1. The keys follow the pattern that later
		// checks also use, such as Livello112 for character 1, level 2.
		prefs().edit().putInt("Punti111", 100).putBoolean("Livello121", true).commit();
		launch();
		tap(activity, 505, 280);
		tap(activity, 220, 220);
		tapLevel(2, 1);
		assertEquals(2, s.Personaggio);
		// Choosing another character reloads the frames and base frames of each image with that
		// character's bitmaps.
		for (Image2D image : s.glengine.Images) {
			if (image.Nome.equals("Enemy1")) assertEquals("topo0", image.Immagini.get(0));
			if (image.Nome.equals("Sfondo1")) assertEquals("toposfondo", image.FrameBase);
		}
	}

	@Test
	public void aRoundScoresTargetsBombsAndJollies() throws Exception {
		launch();
		play(1, 1);
		// With no bombs or jollies, only plain targets come up.
		s.NumBombeMax = new int[] {0, 0, 0};
		s.NumJollyMax = new int[] {0, 0, 0};
		touchTarget(false, false);
		assertEquals(1, s.BersagliColpiti);
		assertEquals(100, s.PunteggioLivello);
		assertTrue(Host.effects(s.suoni).wasResourcePlayed(R.raw.audiotalpa));
		// A hit vibrates for 150 ms.
		assertEquals(150, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// From here, only bombs come up.
		s.NumBersagliMax = new int[] {0, 0, 0};
		s.NumBombeMax = new int[] {1, 1, 1};
		touchTarget(true, false);
		assertEquals(1, s.BombeColpite);
		// A bomb takes 200 off, but the score is expected not to go below 0.
		assertEquals("100 - 200 stays at 0", 0, s.PunteggioLivello);
		assertTrue(Host.effects(s.suoni).wasResourcePlayed(R.raw.bombsound));

		s.NumBombeMax = new int[] {0, 0, 0};
		s.NumJollyMax = new int[] {1, 1, 1};
		touchTarget(false, true);
		assertEquals(1, s.JollyColpiti);
		// The score follows the counts, 1 × 100 - 1 × 200 + 1 × 500 = 400, not the floored 0 plus
		// 500.
		assertEquals(100 - 200 + 500, s.PunteggioLivello);
	}

	@Test
	public void reachingTheTargetUnlocksTheNextLevelAndSavesTheBest() throws Exception {
		launch();
		play(1, 1);
		// 45 hits give 4500. That passes level 1, unlocks level 2, and saves the level best and
		// the total.
		endRound(45);
		assertEquals("Score table", Host.screen(s));
		assertTrue(prefs().getBoolean("Livello112", false));
		assertEquals(4500, prefs().getInt("Punti111", 0));
		assertEquals(4500, prefs().getInt("PunteggioTot", 0));
		assertTrue(Host.effects(s.suoni).wasResourcePlayed(R.raw.tada));

		// NEXT on the score table.
		tap(activity, 485, 423);
		assertEquals("NEXT", 2, s.Livello);
		assertEquals("Tap to play", Host.screen(s));
		tap(activity, 300, 240);
		// 10 hits on level 2 give 1000, so the total is 4500 + 1000 = 5500.
		endRound(10);
		assertEquals("total is the sum of bests", 5500, s.PunteggioTot);
		// REPEAT starts the same level again at once.
		tap(activity, 98, 423);
		assertTrue("REPEAT", s.Playing);
		assertEquals(2, s.Livello);
		// With 0 hits the round fails: level 3 stays locked and level 2's best stays at 1000.
		endRound(0);
		assertFalse(s.NextLevel);
		assertFalse(prefs().getBoolean("Livello113", false));
		assertTrue(Host.effects(s.suoni).wasResourcePlayed(R.raw.fail));
		assertEquals(1000, prefs().getInt("Punti112", 0));
	}


	@Test
	public void theLastLevelOfACharacterUnlocksTheNextCharacter() {
		// Seeds level 3 of character 1 and level 3 of character 6 as unlocked.
		prefs().edit().putInt("Punti111", 100).putBoolean("Livello113", true).putBoolean("Livello163", true).commit();
		launch();
		play(1, 3);
		// 85 hits pass a character's last level. That unlocks the next character and its first
		// level, and NEXT moves to it.
		endRound(85);
		assertTrue(prefs().getBoolean("Livello121", false));
		assertTrue(prefs().getBoolean("Personaggio12", false));
		tap(activity, 485, 423);
		assertEquals(2, s.Personaggio);
		assertEquals(1, s.Livello);

		// Character 6 is the world's last: nothing follows its level 3.
		tap(activity, 742, 420);
		// Home at (742, 420) went back to the menu; from there the game walks to character 6,
		// level 3.
		play(6, 3);
		endRound(85);
		// No character comes after 6, so nothing is unlocked and NEXT stays on 6/3 showing
		// tap-to-play.
		assertFalse(prefs().getBoolean("Personaggio17", false));
		tap(activity, 485, 423);
		assertEquals(6, s.Personaggio);
		assertEquals(3, s.Livello);
		tap(activity, 300, 240);
		endRound(0);
		// With nothing after 6/3 and 0 hits, NEXT is not offered.
		assertFalse(s.NextLevel);
	}

	@Test
	public void anUnlockedNextLevelOffersNextWithoutReachingTheTarget() {
		prefs().edit().putInt("Punti111", 100).putBoolean("Livello112", true).commit();
		launch();
		play(1, 1);
		endRound(0);
		// A next level that is already unlocked offers NEXT even with 0 hits.
		assertTrue(s.NextLevel);
	}

	@Test
	public void homeAndBackDuringARoundStopIt() {
		launch();
		play(1, 1);
		idle(3000);
		// The home button.
		tap(activity, 742, 420);
		assertFalse(s.Playing);
		assertEquals("Menu", Host.screen(s));
		int countDown = s.CountDown;
		idle(3000);
		assertEquals("SplashMenu MenuBtPlay MenuBtSettings", Host.drawn(s));
		// The countdown is expected to stop after leaving, allowing at most one more tick.
		assertTrue(s.CountDown >= countDown - 1);
		assertFalse("no score table", s.Endgame);

		play(1, 1);
		// The back button, which goes to the level grid.
		tap(activity, 644, 420);
		assertFalse(s.Playing);
		assertEquals("Levels", Host.screen(s));
	}

	@Test
	public void recordSendsTheTotalAndShowsTheTop10() {
		launch();
		play(1, 1);
		endRound(20);
		// 20 hits give 2000. RECORD sends the total and shows the board: the player alone is
		// first, and the empty rows read "-".
		tap(activity, 293, 423);
		assertEquals("Top 10", Host.screen(s));
		assertEquals(s.NomeUtente, s.Top10[0]);
		assertEquals(2000, s.PuntiTop10[0]);
		assertEquals("-", s.Top10[1]);
		assertEquals(1, s.PosizioneClassifica);
		assertEquals(Utente.StatoUsername.REGISTRATO, s.myutente.Abilitato);
		// NEXT on the board hides it again.
		tap(activity, 502, 430);
		assertEquals("NEXT hides it", "Score table", Host.screen(s));
	}

	@Test
	public void recordOfflineOnlyShowsAToast() {
		launch();
		play(1, 1);
		endRound(20);
		// Going offline only after the round makes the toast come when RECORD is tapped. The board
		// keeps its earlier first entry.
		Host.online(false);
		tap(activity, 293, 423);
		assertEquals("Needs internet connection ACTIVE to upload your score!!!", ShadowToast.getTextOfLatestToast());
		assertEquals("Score table", Host.screen(s));
		assertEquals("ALFA", s.Top10[0]);
	}

	@Test
	public void settingsBoxesApplyAndSaveAtOnce() {
		launch();
		// The settings button; 200 ms let the panel show.
		tap(activity, 505, 380);
		idle(200);
		View panel = activity.findViewById(R.id.LayoutPrefs);
		assertEquals(View.VISIBLE, panel.getVisibility());
		activity.findViewById(R.id.cbVibrate).performClick();
		// Each box saves its preference as soon as it is clicked.
		assertFalse(prefs().getBoolean("UseVibration", true));
		activity.findViewById(R.id.CbAudioEffects).performClick();
		assertFalse(prefs().getBoolean("UseEffects", true));
		activity.findViewById(R.id.cbAudioMusic).performClick();
		assertFalse(prefs().getBoolean("UseMusic", true));
		// Turning music off stops the track, and turning it on starts it again.
		assertFalse(s.suoni.Isplaying2());
		activity.findViewById(R.id.cbAudioMusic).performClick();
		assertTrue(s.suoni.Isplaying2());
	}

	void save(String name) {
		((android.widget.EditText) activity.findViewById(R.id.edUsername)).setText(name);
		activity.findViewById(R.id.btnsavepref).performClick();
	}

	@Test
	public void saveChecksTheUserName() {
		// TAKEN is registered under another key. The seeded score of 3000 is expected to be reset
		// once the name changes.
		new Utente("TAKEN", "someoneelseskey1", "SuperTapper").RegistraRisultato(10, 10);
		prefs().edit().putInt("Punti111", 3000).commit();
		launch();
		String name = s.NomeUtente, key = s.Chiave;
		tap(activity, 505, 380);
		idle(200);
		save("");
		assertEquals("The USERID field can not be empty!\nChoose your Username", ShadowToast.getTextOfLatestToast());
		save("AB-C");
		assertEquals("USER ID : Only A..Z and 0..9 Allowed", ShadowToast.getTextOfLatestToast());
		save("TAKEN");
		assertEquals("USER ID already in use!\nChoose your Username", ShadowToast.getTextOfLatestToast());
		assertTrue(s.Settings);
		// A refused name replaces neither the saved name nor the key.
		assertEquals("the refused name and its key are not kept", name, prefs().getString("Username", ""));
		assertEquals(key, prefs().getString("Chiave", ""));
		assertEquals(key, s.Chiave);
		save("NEWNAME");
		assertEquals("NEWNAME", prefs().getString("Username", ""));
		// An accepted name gets a new key and resets the saved scores to 0.
		assertNotEquals(key, prefs().getString("Chiave", ""));
		assertEquals(0, prefs().getInt("Punti111", -1));
		idle(200);
		// After a successful save, the panel hides.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.LayoutPrefs).getVisibility());
	}

	@Test
	public void pauseStopsCountdownAndMusicResumeRestartsThem() {
		launch();
		play(1, 1);
		// Pausing stops the music and the countdown, with one tick of slack.
		controller.pause();
		assertFalse(s.suoni.Isplaying2());
		int countDown = s.CountDown;
		idle(5000);
		assertTrue(s.CountDown >= countDown - 1);
		countDown = s.CountDown;
		// Resuming restarts both, and the countdown falls again.
		controller.resume();
		assertTrue(s.suoni.Isplaying2());
		idle(3000);
		assertTrue(s.CountDown < countDown);

		// The UI loop ends with the activity.
		controller.pause().stop().destroy();
		// After destroy, setting the flag no longer shows the panel, because the UI loop has
		// ended.
		s.Settings = true;
		idle(300);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.LayoutPrefs).getVisibility());
	}

	@Test
	public void backAsksTheInterstitialAndTheAdStripFollowsADV() {
		launch();
		// Counts the interstitial requests before back is pressed.
		int asked = AppBrain.getAds().interstitialsAsked;
		activity.onBackPressed();
		assertEquals(asked + 1, AppBrain.getAds().interstitialsAsked);
		View strip = activity.findViewById(R.id.linearLayout2);
		// The ad strip is hidden on the menu and shown once a round starts.
		assertEquals(View.INVISIBLE, strip.getVisibility());
		play(1, 1);
		assertEquals(View.VISIBLE, strip.getVisibility());
	}
}
