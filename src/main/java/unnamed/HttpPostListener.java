/*
 * Receives the outcome of an HttpPostTask: an error message, the response text, or notice of a
 * cancel.
 */
package unnamed;

public interface HttpPostListener {
    public void onFailure(String message);
    public void onResult(String response);
    public void onCancel();
}
