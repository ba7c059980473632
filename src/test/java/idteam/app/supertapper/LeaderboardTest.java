/*
 * Runs Utente and WS_Classifica against a running LeaderboardServer, then with no server. With the
 * server, it checks registration states, names compared without case, board rows of the form
 * "NAME: points" padded with "-: 0", positions and separate tables per game. Without it, every
 * call is expected to report a connection error or -1.
 */
package idteam.app.supertapper;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import leaderboard.LeaderboardServer;

import org.junit.Test;

/** Utente and WS_Classifica against the leaderboard stand-in, and without it. */
public class LeaderboardTest {

	@Test
	public void callsAgainstTheService() throws Exception {
		LeaderboardServer server = Host.server();
		// The finally block stops the server even when a check fails.
		try {
			Utente abc = new Utente("abc", "key1", "SuperTapper");
			// A name not yet on the server must be registered.
			assertEquals(Utente.StatoUsername.DA_REGISTRARE, abc.Abilitato);
			ArrayList<String> rows = abc.RegistraRisultato(1500, 10);
			assertEquals(10, rows.size());
			// The name is kept in upper case, and the board is padded to 10 rows with "-: 0".
			assertEquals("ABC: 1500", rows.get(0));
			assertEquals("-: 0", rows.get(9));

			Utente other = new Utente("ABC", "key2", "SuperTapper");
			// ABC, already registered from abc with key1, is refused for another key. A refused
			// user gets no result and an empty board.
			assertEquals(Utente.StatoUsername.NON_VALIDO, other.Abilitato);
			assertEquals(Arrays.asList("Utente non valido!"), other.RegistraRisultato(9000, 10));
			assertEquals(0, other.OttieniClassifica(10).size());

			assertEquals(Utente.StatoUsername.REGISTRATO, new Utente("ABC", "key1", "SuperTapper").Abilitato);
			new Utente("XYZ", "key3", "SuperTapper").RegistraRisultato(2000, 10);
			// Fills Posizione and Punteggio: XYZ with 2000 now ranks above ABC with 1500.
			abc.getPosizioneInClassifica();
			assertEquals(2, abc.Posizione);
			assertEquals(1500, abc.Punteggio);
			assertEquals(Arrays.asList("XYZ: 2000", "ABC: 1500", "-: 0"), abc.OttieniClassifica(3));
			// Each game name has its own table, so the same user finds an empty one under another
			// game.
			assertEquals("another game's table", "-: 0", new Utente("abc", "key1", "Other").OttieniClassifica(1).get(0));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutTheServiceCallsGiveConnectionErrors() {
		Utente abc = new Utente("abc", "key1", "SuperTapper");
		// With no server answering, the state is ERRORE_CONNESSIONE rather than a registration
		// state.
		assertEquals(Utente.StatoUsername.ERRORE_CONNESSIONE, abc.Abilitato);
		WS_Classifica ws = new WS_Classifica();
		assertEquals(Arrays.asList("Connection Error"), ws.RegistraRisultato(abc, 100, 10));
		assertEquals(Arrays.asList("Connection Error"), ws.OttieniClassifica(abc, 10));
		assertEquals(-1, ws.PosizioneInClassifica(abc));
		assertEquals(-1, ws.PunteggioInClassifica(abc));
	}
}
