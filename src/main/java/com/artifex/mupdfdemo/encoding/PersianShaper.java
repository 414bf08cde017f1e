/*
 * Shapes Persian text by borrowing ICU's Arabic shaping. The text is unshaped, each Persian letter
 * found in PersianCharactersTable is swapped for its Arabic equivalent, and that Arabic text is
 * shaped. The form each equivalent received then picks which shaped form of the Persian letter is
 * emitted. Unshaping goes the other way, mapping shaped Persian forms back to their default
 * letters after the Arabic unshape. PersianCharactersTable.init must have run first, since each of
 * these paths reads its instance.
 */
package com.artifex.mupdfdemo.encoding;

import com.artifex.mupdfdemo.ligatures.DFALigatureTable.InputValue;

public class PersianShaper extends ArabicShaper {
    @Override
    public String reshapeWithIsolated(String text){
        return reshape(text, reshapeEquivalentArabicTextWithIsolated(text));
    }

    @Override
    public String reshapeWithoutIsolated(String text){
        return reshape(text, reshapeEquivalentArabicTextWithoutIsolated(text));
    }

    @Override
    public String unshape(String text){
        StringBuilder defaultCharactersSb = new StringBuilder();
        String unshapedArabicText = super.unshape(text);

        for (int i = 0; i < unshapedArabicText.length(); i++) {
            char shapedCharacter = unshapedArabicText.charAt(i);
            InputValue shapedCharacterObj = InputValue.fromChar(shapedCharacter);

            // Chars listed as shaped Persian forms become their default letter. Everything else,
            // including Arabic letters the ICU unshape already restored, passes through.
            if(PersianCharactersTable.instance().isShapedCharacter(shapedCharacterObj) == true){
                String defaultPersianCharacter = PersianCharactersTable.instance().getDefaultCharacter(shapedCharacterObj).text;
                defaultCharactersSb.append(defaultPersianCharacter);
            }
            else{
                defaultCharactersSb.append(shapedCharacter);
            }
        }

        return defaultCharactersSb.toString();
    }

    private String reshape(String text, String reshapedArabicText) {
        StringBuilder reshapedPersianCharacters = new StringBuilder();
        String unshapePersianText = unshape(text);

        // Index i walks the unshaped text and j the shaped equivalent; they differ where lam and
        // alef were merged into one ligature char.
        int j = 0;
        for (int i = 0; i < unshapePersianText.length(); i++, j++) {
            char character = unshapePersianText.charAt(i);
            InputValue inputValue = InputValue.fromChar(character);

            if(PersianCharactersTable.instance().isDefaultCharacter(inputValue)){
                // The position comes from the shaped Arabic equivalent at j. Where the superclass
                // put back an unshaped char for an isolated form, getSupposedPosition gives
                // DEFAULT, and the Persian letter's DEFAULT entry, the letter itself, is used.
                InputValue reshapedPersianCharacter = PersianCharactersTable.instance()
                        .getPersianCharacter(inputValue)
                        .getValue(getSupposedPosition(reshapedArabicText.charAt(j)));
                reshapedPersianCharacters.append(reshapedPersianCharacter.text);
            }
            else {
                char shapedCharacter = reshapedArabicText.charAt(j);
                reshapedPersianCharacters.append(shapedCharacter);
                // U+FEF5 to U+FEFC are the lam-alef ligatures. One shaped char stands for lam plus
                // the next alef, so i skips the alef while j moves only once.
                if (character == '\u0644' && shapedCharacter >= '\uFEF5' && shapedCharacter <= '\uFEFC') {
                    i++;
                }
            }
        }

        return reshapedPersianCharacters.toString();
    }

    private String reshapeEquivalentArabicTextWithoutIsolated(String text) {
        // Unshaping first lets already shaped Persian input be mapped to its Arabic equivalents
        // too.
        return super.reshapeWithoutIsolated(generateEquivalentDefaultArabicText(unshape(text)));
    }

    private String reshapeEquivalentArabicTextWithIsolated(String text) {
        return super.reshapeWithIsolated(generateEquivalentDefaultArabicText(unshape(text)));
    }

    private String generateEquivalentDefaultArabicText(String text) {
        StringBuilder arabicCharacters = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            char shapedCharacter = text.charAt(i);
            InputValue shapedCharacterObj = InputValue.fromChar(shapedCharacter);

            if (PersianCharactersTable.instance().isDefaultCharacter(shapedCharacterObj)) {
                PersianCharactersTable.PersianCharacter persianCharacter = PersianCharactersTable.instance().getPersianCharacter(shapedCharacterObj);
                arabicCharacters.append(persianCharacter.equivalentCharacter.text);
            }
            else {
                arabicCharacters.append(shapedCharacter);
            }
        }

        return arabicCharacters.toString();
    }
}
