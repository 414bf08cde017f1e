/*
 * Receives a single boolean that tells whether a mark exists.
 */
package my.smart.reader.Callbacks;

public interface MarkCallback {
    void hasMark(boolean hasMark);
}
