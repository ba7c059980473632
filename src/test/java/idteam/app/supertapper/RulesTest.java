/*
 * Checks the rules under the game's jobs without launching the activity: the letters-and-digits
 * check of Surface.CheckInputString, the random key makers, and Bersaglio's timed rise, hit and
 * stop. Each Bersaglio gets a Handler on the main looper, so idle drives its timers.
 */
package idteam.app.supertapper;

import static idteam.app.supertapper.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: user names, keys, a target's timers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void userNamesTakeOnlyLettersAndDigits() {
		Surface s = new Surface();
		assertTrue(s.CheckInputString("Player09XYZ"));
		assertFalse(s.CheckInputString("AB-C"));
		assertFalse(s.CheckInputString("A B"));
		// A letter outside A to Z and 0 to 9 is refused.
		assertFalse(s.CheckInputString("ÄB"));
	}

	@Test
	public void keysAreRandomLettersAndDigits() {
		String key = Surface.GenerateKey(16);
		assertTrue(key, key.matches("[a-z0-9]{16}"));
		// Two keys are expected to differ, and a length of 0 gives "".
		assertNotEquals(key, Surface.GenerateKey(16));
		assertEquals("", Surface.GenerateKey(0));
		assertTrue(Surface.GenerateKeyNumber(10).matches("[0-9]{10}"));
	}

	Bersaglio target() {
		Bersaglio b = new Bersaglio();
		b.mHandler = new Handler(Looper.getMainLooper());
		return b;
	}

	@Test
	public void aTargetHitWhileRisingDoesNotComeUpAfterwards() {
		Bersaglio b = target();
		// Polls in steps of 10 ms until the target shows; it rises with its head up.
		b.Appare();
		while (!b.visibile) idle(10);
		assertTrue(b.Testa);
		idle(90);
		// Hit 90 ms after it shows. 450 ms later it still shows the hit head, and after 100 ms
		// more it is gone.
		b.Colpito();
		idle(450);
		assertTrue("still the hit head", b.colpito && b.Testa);
		idle(100);
		assertFalse(b.visibile);
	}

	@Test
	public void aStoppedTargetNeverShows() {
		Bersaglio b = target();
		b.Bomba = true;
		b.Appare();
		// Stopping right after Appare cancels the pending rise: 4 s of polling never see it, and
		// Bomba is cleared.
		b.Stop();
		for (int t = 0; t < 40; t++) {
			idle(100);
			assertFalse(b.visibile);
		}
		assertFalse(b.Bomba);
	}
}
