/*
 * Checked exception carrying a prepared response, which the device server's serve returns
 * unchanged.
 */
package tools.hone.library.network;

import fi.iki.elonen.NanoHTTPD;

public class RequestException extends Exception {
    private final NanoHTTPD.Response response;

    public RequestException(NanoHTTPD.Response response) {
        this.response = response;
    }

    NanoHTTPD.Response getResponse() {
        return response;
    }
}
