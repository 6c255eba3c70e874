package galvoRix;

/**
 * Result of a server call: progress text, then either the result or the failure.
 */
public interface ICallback<T, E extends Exception> {
    void onUpdate(String message);

    void onSuccess(T result);

    void onFailure(E exception);
}
