package idteam.app.supertapper;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Chiama i webmethod del webservice della classifica.
 */
public class WS_Classifica {
	
	/** The RegistraRisultato_SOAP_ACTION. */
	private static final String RegistraRisultato_SOAP_ACTION = "http://leaderboard.example/RegistraRisultato";
	/** The OttieniClassifica_SOAP_ACTION. */
	private static final String OttieniClassifica_SOAP_ACTION = "http://leaderboard.example/OttieniClassifica";
	/** The ControllaUtenza_SOAP_ACTION. */
	private static final String ControllaUtenza_SOAP_ACTION = "http://leaderboard.example/ControllaUtenza";
	/** The PosizioneInClassifica_SOAP_ACTION. */
	private static final String PosizioneInClassifica_SOAP_ACTION = "http://leaderboard.example/PosizioneInClassifica";
	/** The PunteggioInClassifica_SOAP_ACTION. */
	private static final String PunteggioInClassifica_SOAP_ACTION = "http://leaderboard.example/PunteggioInClassifica";
	
	/** The OttieniClassifica method name. */
	private static final String OttieniClassifica_METHOD_NAME = "OttieniClassifica";
	/** The RegistraRisultato method name. */
	private static final String RegistraRisultato_METHOD_NAME = "RegistraRisultato";
	/** The ControllaUtenza method name. */
	private static final String ControllaUtenza_METHOD_NAME = "ControllaUtenza";
	/** The PosizioneInClassifica method name. */
	private static final String PosizioneInClassifica_METHOD_NAME = "PosizioneInClassifica";
	/** The PunteggioInClassifica method name. */
	private static final String PunteggioInClassifica_METHOD_NAME = "PunteggioInClassifica";
	
	/** The Namespace. */
	private static final String NAMESPACE = "http://leaderboard.example/";
	/** The service url. */
	private static final String URL = System.getProperty("leaderboard.url", "http://www.leaderboard.example/service.asmx");



	/** The Result soap object. */
	private SoapObject resultRequestSOAP;
	
	/**
	 * Registra il punteggio dell'utente e restituisce la classifica.
	 *
	 * @param MyUser
	 *            the _myuser
	 * @param Punteggio
	 *            the _punteggio
	 * @param QuantiRisultati
	 *            the _QuantiRisultati
	 * @return the array list
	 */
	public ArrayList<String> RegistraRisultato(Utente MyUser, int Punteggio ,int QuantiRisultati) {
		// Parsed entries go here; on any failure the list ends with "Connection Error", possibly
		// after entries already added.
		ArrayList <String> ritorno = new ArrayList<String>();
        SoapObject request = new SoapObject(NAMESPACE, RegistraRisultato_METHOD_NAME);
       //inseriamo i parametri
	   request.addProperty("Username", MyUser.Username);
	   request.addProperty("Chiave", MyUser.Chiave);
	   request.addProperty("Risultato", Punteggio);
	   request.addProperty("Gioco", MyUser.Gioco);
	   request.addProperty("QuantiRisultati", QuantiRisultati);
	   // The ordinal is sent, so reordering the constants of the Abilitato enum changes the value
	   // the service receives.
	   request.addProperty("TipoAggiornamento", MyUser.Abilitato.ordinal());
	   SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
       // The endpoint is an .asmx service; dotNet makes ksoap2 encode parameters the way ASP.NET
       // web services expect.
       envelope.dotNet = true;
       envelope.setOutputSoapObject(request);
       HttpTransportSE androidHttpTransport  = new HttpTransportSE(URL);
       
       try {
           // this is the actual part that will call the webservice
           androidHttpTransport.call(RegistraRisultato_SOAP_ACTION, envelope);
           // Get the SoapResult from the envelope body.
           resultRequestSOAP = (SoapObject) envelope.getResponse();
           // The response must be a complex object; a plain value fails the cast and ends in the
           // catch below.
           String ElencoRisultati = resultRequestSOAP.toString();           
        	   
        	// ogni voce è racchiusa tra '§' e 'ç'
        	int iPos = ElencoRisultati.indexOf("§");
        	// Each entry runs from just after a '§' to the next 'ç'. For example, "x§Aç§Bç" gives
        	// ["A", "B"]. A '§' at index 0 is not read.
        	while (iPos>0) {
        		// A '§' without a later 'ç' makes substring throw, which the catch turns into
        		// "Connection Error".
        		ritorno.add(ElencoRisultati.substring(iPos+1, ElencoRisultati.indexOf("ç", iPos+1)));
        		iPos = ElencoRisultati.indexOf("§", iPos+1);
        	}
        }
           
       catch (Exception e) {
    	   // Network, cast and parsing failures all end here, so callers can only tell them apart
    	   // by this string.
    	   ritorno.add("Connection Error");
           }

		return ritorno;
       
	}   
/**
 * Ottiene la classifica del gioco.
 *
 * @param MyUser the _myuser
 * @param QuantiRisultati the _QuantiRisultati
 * @return the array list
 */

public ArrayList<String> OttieniClassifica(Utente MyUser, int QuantiRisultati) {
	ArrayList <String> ritorno = new ArrayList<String>();
    SoapObject request = new SoapObject(NAMESPACE, OttieniClassifica_METHOD_NAME);
   //inseriamo i parametri
   request.addProperty("Gioco", MyUser.Gioco);
   request.addProperty("QuantiRisultati", QuantiRisultati);
   SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
   envelope.dotNet = true;
   envelope.setOutputSoapObject(request);
   HttpTransportSE androidHttpTransport  = new HttpTransportSE(URL);
   
   try {
       // this is the actual part that will call the webservice
       androidHttpTransport.call(OttieniClassifica_SOAP_ACTION, envelope);
       // Get the SoapResult from the envelope body.
       resultRequestSOAP = (SoapObject) envelope.getResponse();
       String ElencoRisultati = resultRequestSOAP.toString();
    	   
    	// ogni voce è racchiusa tra '§' e 'ç'
    	int iPos = ElencoRisultati.indexOf("§");
    	while (iPos>0) {
    		ritorno.add(ElencoRisultati.substring(iPos+1, ElencoRisultati.indexOf("ç", iPos+1)));
    		iPos = ElencoRisultati.indexOf("§", iPos+1);
    	}
    }
       
   catch (Exception e) {
	   ritorno.add("Connection Error");
       }

	return ritorno;
   
}   


/**
 * Controlla se le chiavi memorizzate esistono già sulla classifica
 *
 * @param MyUser the myuser
 * @return Codice della classifica per l'utente
 */

public Utente.StatoUsername VerificaUsername(Utente MyUser) {
	// Stays DA_REGISTRARE for any code outside 0-3.
	Utente.StatoUsername uRet=Utente.StatoUsername.DA_REGISTRARE; 
    SoapObject request = new SoapObject(NAMESPACE, ControllaUtenza_METHOD_NAME);
    request.addProperty("Username", MyUser.Username);
	request.addProperty("Chiave", MyUser.Chiave);
	   request.addProperty("Gioco", MyUser.Gioco);
	   SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	   envelope.dotNet = true;
	   envelope.setOutputSoapObject(request);
	   HttpTransportSE androidHttpTransport  = new HttpTransportSE(URL);
	   // 3 = errore di connessione, se la chiamata fallisce
	   int Ret = 3;
	   try {
	       // this is the actual part that will call the webservice
		       androidHttpTransport.call(ControllaUtenza_SOAP_ACTION, envelope);
		       // Get the SoapResult from the envelope body.
		        Object receivedInt = envelope.getResponse();
		        // A non-numeric reply throws, so Ret keeps 3 and maps to ERRORE_CONNESSIONE.
		        Ret = Integer.parseInt(receivedInt.toString());

		   }
		       
		   catch (Exception e) {
		       }

	// Codes: 0 to register, 1 registered, 2 not valid, 3 connection error.
	switch (Ret) {
	case 0:
		uRet = Utente.StatoUsername.DA_REGISTRARE;
		break;	
	case 1:
		uRet = Utente.StatoUsername.REGISTRATO;
		break;	
	case 2:
		uRet = Utente.StatoUsername.NON_VALIDO;
		break;	
	case 3:
		uRet = Utente.StatoUsername.ERRORE_CONNESSIONE;
		break;	
		}
   
	return uRet;
	
}


/**
 * Returns the user's position from the service, or -1 if the call or the parse fails.
 */
public int PosizioneInClassifica(Utente MyUser) {
	
    SoapObject request = new SoapObject(NAMESPACE, PosizioneInClassifica_METHOD_NAME);
   request.addProperty("Gioco", MyUser.Gioco);
   request.addProperty("Username", MyUser.Username);
   request.addProperty("Chiave", MyUser.Chiave);
   SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
   envelope.dotNet = true;
   envelope.setOutputSoapObject(request);
   HttpTransportSE androidHttpTransport  = new HttpTransportSE(URL);
   int Ret=-1;
   try {
       // this is the actual part that will call the webservice
	       androidHttpTransport.call(PosizioneInClassifica_SOAP_ACTION, envelope);
	       // Get the SoapResult from the envelope body.
	        Object receivedInt = envelope.getResponse();
	        Ret = Integer.parseInt(receivedInt.toString());

	   }
	       
	   catch (Exception e) {
		   Ret = -1;
	       }

 
	return Ret;
	
}

/**
 * Returns the user's score from the service, or -1 if the call or the parse fails.
 */
public int PunteggioInClassifica(Utente MyUser) {
	
    SoapObject request = new SoapObject(NAMESPACE, PunteggioInClassifica_METHOD_NAME);
   request.addProperty("Gioco", MyUser.Gioco);
   request.addProperty("Username", MyUser.Username);
   request.addProperty("Chiave", MyUser.Chiave);
   SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
   envelope.dotNet = true;
   envelope.setOutputSoapObject(request);
   HttpTransportSE androidHttpTransport  = new HttpTransportSE(URL);
   int Ret=-1;
   try {
       // this is the actual part that will call the webservice
	       androidHttpTransport.call(PunteggioInClassifica_SOAP_ACTION, envelope);
	       // Get the SoapResult from the envelope body.
	        Object receivedInt = envelope.getResponse();
	        Ret = Integer.parseInt(receivedInt.toString());

	   }
	       
	   catch (Exception e) {
		   Ret = -1;
	       }

 
	return Ret;
	
}
	
	

	   }
