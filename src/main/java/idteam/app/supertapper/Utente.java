/*
 * Represents a player on the leaderboard, and every leaderboard call goes through a new
 * WS_Classifica. The constructor uppercases the name and immediately sets Abilitato from
 * VerificaUsername. That status gates the other calls: only DA_REGISTRARE or REGISTRATO users
 * reach the service.
 */
package idteam.app.supertapper;

import java.util.ArrayList;

public class Utente {

	public String Gioco;
	public String Username;
	public String Chiave;
	public StatoUsername Abilitato;
	public int Posizione;
	public int Punteggio;
	public enum StatoUsername
	{
		DA_REGISTRARE, REGISTRATO, NON_VALIDO, ERRORE_CONNESSIONE
	}

	public Utente(String eUsername, String eChiave, String eGioco)
	{
		Gioco = eGioco;
		Username = eUsername.toUpperCase();
		Chiave = eChiave;
		WS_Classifica Classifica = new WS_Classifica();
		Abilitato = Classifica.VerificaUsername(this);

	}

	/**
	 * Two separate service calls fill Posizione and Punteggio.
	 */
	public void getPosizioneInClassifica()
	{
		WS_Classifica Classifica = new WS_Classifica();
		Posizione = Classifica.PosizioneInClassifica(this);
		Punteggio = Classifica.PunteggioInClassifica(this);
		
	}

	/**
	 * For any other status, returns a one-element list holding an error message instead of calling
	 * the service.
	 */
	public ArrayList<String> RegistraRisultato(int NuovoPunteggio, int QuantiRisultati)
	{
		
		ArrayList<String> ritorno = new ArrayList<String>();

		if (Abilitato == StatoUsername.DA_REGISTRARE || Abilitato == StatoUsername.REGISTRATO)
		{
			WS_Classifica Classifica = new WS_Classifica();
			ritorno = Classifica.RegistraRisultato(this, NuovoPunteggio, QuantiRisultati);

		} else
		{
			ritorno.add("Utente non valido!");

		}

		return ritorno;
	}

	/**
	 * Unlike RegistraRisultato, an unusable user gets an empty list back.
	 */
	public ArrayList<String> OttieniClassifica(int QuantiRisultati)
	{
		ArrayList<String> ritorno = new ArrayList<String>();

		if (Abilitato == StatoUsername.DA_REGISTRARE || Abilitato == StatoUsername.REGISTRATO)
		{
			WS_Classifica Classifica = new WS_Classifica();
			ritorno = Classifica.OttieniClassifica(this, QuantiRisultati);

		}
		return ritorno;
	}

	

}
