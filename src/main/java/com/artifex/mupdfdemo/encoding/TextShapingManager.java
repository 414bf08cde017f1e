/*
 * Static entry point that forwards shaping calls to a PersianShaper held by a single instance.
 * instance() returns null until init() runs, and each init() replaces the instance.
 * PersianCharactersTable.init must also have run before any shaping or unshaping call.
 */
package com.artifex.mupdfdemo.encoding;

import com.artifex.mupdfdemo.ligatures.DFALigatureTable.Ligature;

public class TextShapingManager {
    private static TextShapingManager textShapingManager;
    private TextShaper textShaper;

    public static TextShapingManager instance(){
        return textShapingManager;
    }

    public static void init(){
        textShapingManager = new TextShapingManager();
    }

    private TextShapingManager() {
        textShaper = new PersianShaper();
    }

    public String reshapeText(String text) {
        // This is the same call as reshapStringWithoutIsolated, so isolated forms come back as the
        // input's chars.
        return textShaper.reshapeWithoutIsolated(text);
    }

    public Ligature.Position getCharacterPosition(char shapedCharacter) {
        // Gives DEFAULT for a char that unshapes to itself, otherwise the position of its shaped
        // form.
        return textShaper.getSupposedPosition(shapedCharacter);
    }

    public String unshapeArabicCharacters(String shapedArabicCharacters) {
        return textShaper.unshape(shapedArabicCharacters);
    }

    public String reshapeStringPrefix(String text) {
        return textShaper.reshapePrefixWithoutIsolated(text);
    }

    public String reshapeStringMiddle(String text) {
        return textShaper.reshapeMedialWithoutIsolated(text);
    }

    public String reshapStringPostfix(String text) {
        return textShaper.reshapePostfixWithoutIsolated(text);
    }

    public String reshapStringWithoutIsolated(String text) {
        return textShaper.reshapeWithoutIsolated(text);
    }
}
