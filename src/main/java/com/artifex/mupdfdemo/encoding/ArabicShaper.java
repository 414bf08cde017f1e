/*
 * Shapes and unshapes Arabic text with ICU's ArabicShaping in logical order, and lets the length
 * change when letters merge into ligatures. The position-specific reshapers add a joining letter
 * before, after or around the input, shape the whole, and cut that letter off, so the input takes
 * the form it would have in that spot. getSupposedPosition classifies a shaped char by unshaping
 * it and testing which reshaper reproduces it. These calls go through unshape and
 * reshapeWithoutIsolated, so a subclass that overrides those also changes the classification.
 */
package com.artifex.mupdfdemo.encoding;

import com.artifex.mupdfdemo.ligatures.DFALigatureTable.Ligature;
import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

public class ArabicShaper extends TextShaper {

    @Override
    public String reshapeWithIsolated(String text){
        String ret = null;
        try {
            // When ICU throws, the exception is only printed and null is returned.
            ret = new ArabicShaping(ArabicShaping.LENGTH_GROW_SHRINK | ArabicShaping.TEXT_DIRECTION_LOGICAL | ArabicShaping.LETTERS_SHAPE_TASHKEEL_ISOLATED).shape(text);
        } catch (ArabicShapingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public String reshapeWithoutIsolated(String text){
        String ret = null;
        try {
            ret = new ArabicShaping(ArabicShaping.LENGTH_GROW_SHRINK | ArabicShaping.TEXT_DIRECTION_LOGICAL | ArabicShaping.LETTERS_SHAPE_TASHKEEL_ISOLATED).shape(text);
            // Shaped isolated forms are swapped back for the input chars at the same index. If a
            // lam-alef merge changed the length, the input comes back unshaped.
            ret = replaceIsolatedCharactersWithDefault(text, ret);
        } catch (ArabicShapingException e) {
            e.printStackTrace();
        }
        return ret;
    }


    @Override
    public String reshapePrefixWithoutIsolated(String text){
        // The added seen sits before the text, so the text's first char takes the form joined to a
        // preceding letter. substring(1) then drops the added char.
        return reshapeWithoutIsolated("س" + text).substring(1);
    }

    @Override
    public String reshapeMedialWithoutIsolated(String text){
        // With the letter on both sides the text shapes as medial, and both added chars are cut
        // off again.
        String ret = reshapeWithoutIsolated("س" + text + "س");
        return ret.substring(1, ret.length()-1);
    }

    @Override
    public String reshapePostfixWithoutIsolated(String text){
        String ret = reshapeWithoutIsolated(text + "س");
        return ret.substring(0, ret.length()-1);
    }

    @Override
    public char reshapePrefixWithoutIsolated(char chatacter) {
        return reshapePrefixWithoutIsolated(chatacter + "").charAt(0);
    }

    @Override
    public char reshapeMedialWithoutIsolated(char chatacter) {
        return reshapeMedialWithoutIsolated(chatacter + "").charAt(0);
    }

    @Override
    public char reshapePostfixWithoutIsolated(char chatacter) {
        return reshapePostfixWithoutIsolated(chatacter + "").charAt(0);
    }


    @Override
    public String unshape(String text){
        String ret = null;
        try {
            ret = new ArabicShaping(ArabicShaping.TEXT_DIRECTION_LOGICAL | ArabicShaping.LETTERS_UNSHAPE | ArabicShaping.LENGTH_GROW_SHRINK).shape(text);
        } catch (ArabicShapingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public char unshape(char character) {
        return unshape(character + "").charAt(0);
    }

    @Override
    public Ligature.Position getSupposedPosition(char character){
        // Base letters unshape to themselves and are caught first. The prefix reshaper puts a
        // letter before the char and so yields its final form, hence FINAL. The postfix reshaper
        // puts one after it, yielding the initial form.
        if(isDefaultCharacter(character))
            return Ligature.Position.DEFAULT;
        else if(isIsolatedCharacter(character))
            return Ligature.Position.ISOLATED;
        else if(isPrefixCharacter(character))
            return Ligature.Position.FINAL;
        else if(isPostfixCharacter(character))
            return Ligature.Position.INITIAL;
        else if(isMedialCharacter(character))
            return Ligature.Position.MEDIAL;

        return Ligature.Position.UNDEFINED;
    }

    @Override
    protected boolean isDefaultCharacter(char character) {
        char unshaped = unshape(character);
        return unshaped == character;
    }

    @Override
    protected boolean isIsolatedCharacter(char character){
        // Relies on each letter's isolated form starting its run of presentation forms. The code
        // point before an isolated form unshapes to another letter, while the one before a later
        // form unshapes to the same letter.
        char challenger = (char) (character - 1);
        char unshaped = unshape(character);
        char unshapedChallenger = unshape(challenger);

        return unshaped != unshapedChallenger;
    }

    private boolean isPrefixCharacter(char character) {
        String unshaped = unshape(character) + "";
        char reshaped = reshapePrefixWithoutIsolated(unshaped).charAt(0);
        return reshaped == character;
    }

    private boolean isMedialCharacter(char character) {
        String unshaped = unshape(character) + "";
        char reshaped = reshapeMedialWithoutIsolated(unshaped).charAt(0);
        return reshaped == character;
    }

    private boolean isPostfixCharacter(char character) {
        String unshaped = unshape(character) + "";
        char reshaped = reshapePostfixWithoutIsolated(unshaped).charAt(0);
        return reshaped == character;
    }
}
