/*
 * Holds a shared session id plus an in-flight flag, so that concurrent tile tasks start at most
 * one session request at a time.
 */
package app.maptiles;

public class SessionState {

    private String sessionId = null;
    private boolean requested = false;

    protected synchronized boolean beginRequest() {
        if (sessionId == null && (!requested)) {
            requested = true;
            return true;
        } else {
            return false;
        }
    }

    protected String getSessionId() {
        return sessionId;
    }

    /**
     * Clears the flag even when given null, so a later task can retry after a failed request.
     */
    protected synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        requested = false;
    }
}
