/*
 * Reports that loading started, completed with a book id, or was cancelled with a message.
 */
package my.smart.reader.Callbacks;

public interface LoadingContentCallback {
    public void onStart();
    public void onComplete(int bookId);
    public void onCancel(String message);
}
