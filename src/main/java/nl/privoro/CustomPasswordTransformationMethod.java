/*
 * Shows a password as asterisks of the same length, by giving the view a wrapper over the source
 * text whose every character reads as '*'.
 */
package nl.privoro;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class CustomPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new CustomPasswordCharSequence(source);
    }

    private class CustomPasswordCharSequence implements CharSequence {

        private CharSequence mSource;

        public CustomPasswordCharSequence(CharSequence source) {
            setSource(source);
        }

        @Override
        public int length() {
            return getSource().length();
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        /**
         * Slices the real text and wraps the slice again, so sub-ranges stay masked:
         * subSequence(2, 5) of an 8-character source gives three asterisks.
         */
        @Override
        public CharSequence subSequence(int start, int end) {
            return new CustomPasswordCharSequence(getSource().subSequence(start, end));
        }

        private CharSequence getSource() {
            return mSource;
        }

        private void setSource(CharSequence source) {
            this.mSource = source;
        }
    }
}
