/*
 * Launches SuperTapper under Robolectric with the device online and a leaderboard server from
 * Host, waits, then prints the screen, splash state, what was drawn and the player's name and
 * leaderboard flag.
 */
package idteam.app.supertapper;

import leaderboard.LeaderboardServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: runs SuperTapper as a device would and prints what the player sees. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		LeaderboardServer server = Host.server();
		try {
			Host.online(true);
			SuperTapper activity = Host.start().get();
			Host.idle(3000);
			Surface s = Host.surface(activity);
			System.out.println("Screen: " + Host.screen(s) + (s.Splash ? " (splash)" : ", splash over")
					+ ", splash image " + (activity.splash.getVisibility() == android.view.View.VISIBLE ? "shown" : "hidden"));
			System.out.println("Drawn: " + Host.drawn(s));
			System.out.println("Player: " + s.NomeUtente + ", leaderboard: " + s.myutente.Abilitato);
		} finally {
			// Stopping here closes the server's socket even when the launch or the printing
			// throws.
			server.stop();
		}
	}
}
