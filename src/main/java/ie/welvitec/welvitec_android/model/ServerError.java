/*
 * Wraps a server reply that was not a success so that Rx chains can fail with it; getMessage gives
 * the reply's user message, or null when there is no reply.
 */
package ie.welvitec.welvitec_android.model;

import ie.welvitec.welvitec_android.model.net.ResponseServerModel;

/** A not-success answer of the server. */
public class ServerError extends Exception {
    private final ResponseServerModel<?> response;

    public ServerError(ResponseServerModel<?> response) {
        this.response = response;
    }

    public ResponseServerModel<?> getResponse() { return response; }

    @Override
    public String getMessage() { return response != null ? response.getUserMessage() : null; }
}
