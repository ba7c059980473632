// Replacement for the ksoap2 library (not served by any registry here): a SOAP 1.1 envelope,
// written for the members that WS_Classifica calls.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request document, ready to be posted. */
    public abstract String write();

    /** Reads the response document; a SOAP fault throws. */
    public abstract void parse(InputStream in) throws IOException;
}
