package my.smart.reader.Callbacks;

/**
 * Notified after a highlight has been stored, if a callback was given.
 */
public interface HighLightCallback
{
    /**
     * Adding highlight done
     */
    public void done();
}
