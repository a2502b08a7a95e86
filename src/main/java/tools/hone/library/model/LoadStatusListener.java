/*
 * Receives load progress from DocumentLoader.loadAsync on the UI thread, and then the exception
 * after an ERROR status.
 */
package tools.hone.library.model;

public interface LoadStatusListener {

    public static enum Status {
        READY,
        LOADING,
        UPDATING,
        ERROR
    }

    void statusChanged(Status status);
    void onError(Exception e);

}
