// Stand-in for the ksoap2 SOAP client library: only the members this app calls.
package org.ksoap2;

import java.io.IOException;

/** A SOAP fault that the server answered instead of a result. */
public class SoapFault extends IOException {

    public SoapFault(String faultString) {
        super(faultString);
    }
}
