/*
 * Helpers shared by the Robolectric tests. They start the leaderboard server and switch the
 * network state, build the activity and reach its Surface renderer, run the main looper for a set
 * time, send touches, and read back which screen and images are current. screen checks the Surface
 * flags in a fixed order, so the first true flag wins. effects reads audiofactory's private
 * SoundPool by reflection to see what was played.
 */
package idteam.app.supertapper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.media.SoundPool;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;

import gl.ShadowGLSurfaceView;
import leaderboard.LeaderboardServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;

/** The host's part: the leaderboard stand-in, the network, the media, the activity and touches. */
class Host {

	static LeaderboardServer server() throws Exception {
		// The server's URL comes from the leaderboard.url system property.
		return new LeaderboardServer(System.getProperty("leaderboard.url")).start();
	}

	static void online(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline; a connected Wi-Fi network reads as online.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static ActivityController<SuperTapper> start() {
		// Every media source gets a 1000 ms duration so the music can start. setup runs the
		// activity through create, start and resume.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return Robolectric.buildActivity(SuperTapper.class).setup();
	}

	static Surface surface(SuperTapper activity) {
		GLSurfaceView view = (GLSurfaceView) activity.findViewById(R.id.glSurface);
		// The renderer held by the GLSurfaceView's shadow is the game's Surface.
		return (Surface) ((ShadowGLSurfaceView) Shadow.extract(view)).getRenderer();
	}

	static void idle(long millis) {
		// Moves the paused main looper's clock forward and runs the tasks that fall due along the
		// way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Presses and releases at (x, y) of the 800x480 screen, then lets a frame be drawn. */
	static void tap(SuperTapper activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		idle(100);
	}

	static void touch(SuperTapper activity, int action, float x, float y) {
		// Event times come from the looper clock, so handlers see the current uptime.
		long now = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The screen onDrawFrame draws, in its order; Settings is the Android panel over it. */
	static String screen(Surface s) {
		// Settings comes first because the panel covers whatever is drawn under it.
		if (s.Settings) return "Settings";
		if (s.Menu) return "Menu";
		if (s.ShowChooseWorld) return "World";
		if (s.ShowChooseLevel) return "Levels";
		if (s.Playing) return "Playing";
		if (s.ShowClassifica) return "Top 10";
		if (s.Endgame) return "Score table";
		return s.ShowTapToPlay ? "Tap to play" : "Game";
	}

	static ShadowSoundPool effects(audiofactory sounds) throws Exception {
		// The field is private, so it is read by reflection.
		Field pool = audiofactory.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(sounds));
	}

	static String drawn(Surface s) {
		StringBuilder names = new StringBuilder();
		for (Image2D image : s.glengine.Images) {
			// The visible images' names, in Images order, separated by spaces.
			if (image.Visible) names.append(image.Nome).append(' ');
		}
		return names.toString().trim();
	}
}
