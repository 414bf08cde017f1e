/*
 * Adds to Android's TransformationMethod a setter choosing whether transformed text may differ in
 * length from its source.
 */
package nl.melvono.export;

import android.text.method.TransformationMethod;

public interface TransformationMethod2 extends TransformationMethod {

    void setLengthChangesAllowed(boolean allowLengthChanges);

}
