/*
 * Declares the shaping operations a language-specific shaper provides. It also shares one helper
 * that undoes isolated forms after shaping, relying on the subclass's isIsolatedCharacter.
 */
package com.artifex.mupdfdemo.encoding;

import com.artifex.mupdfdemo.ligatures.DFALigatureTable.Ligature;

public abstract class TextShaper
{
    public abstract String reshapeWithIsolated(String text);
    public abstract String reshapeWithoutIsolated(String text);

    public abstract String reshapePrefixWithoutIsolated(String text);
    public abstract String reshapeMedialWithoutIsolated(String text);
    public abstract String reshapePostfixWithoutIsolated(String text);

    public abstract char reshapePrefixWithoutIsolated(char chatacter);
    public abstract char reshapeMedialWithoutIsolated(char chatacter);
    public abstract char reshapePostfixWithoutIsolated(char chatacter);

    public abstract Ligature.Position getSupposedPosition(char character);
    public abstract String unshape(String text);
    public abstract char unshape(char character);

    protected String replaceIsolatedCharactersWithDefault(String defaultText, String shapedText){
        StringBuilder ret = new StringBuilder();

        // Only with equal lengths does index i in the shaped text match index i in the input.
        // Otherwise, such as when two letters merged into one ligature, the input is returned
        // unshaped.
        if(defaultText.length() == shapedText.length()) {
            for (int i = 0; i < shapedText.length(); i++) {
                char character = shapedText.charAt(i);

                // An isolated form is put back as the input char, so a letter standing alone keeps
                // its unshaped code.
                if (isIsolatedCharacter(character)) {
                    ret.append(defaultText.charAt(i));
                } else {
                    ret.append(character);
                }
            }
        }
        else{
            ret.append(defaultText);
        }

        return ret.toString();
    }

    protected abstract boolean isDefaultCharacter(char character);
    protected abstract boolean isIsolatedCharacter(char character);
}
