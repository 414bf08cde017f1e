/*
 * Finds which ligatures could replace character runs in a search string, using the DFA table and
 * the ligatures indexed in the open PDF. proceed first expands the string into plain characters
 * (unshaping it, then splitting any known ligature into its parts), appends '\0', and then walks
 * the automaton recursively. At each final state the walk branches: one branch keeps the plain
 * character. For each position that fits the character's shaped form and whose ligature occurs in
 * the PDF, another branch substitutes the ligature and restarts at START_STATE. A list of visited
 * (state, index) pairs keeps any branch from being explored twice, and the matches found are
 * stored by character index for getUsedLigatureAtCharacterIndex.
 */
package com.artifex.mupdfdemo.ligatures;

import android.util.Pair;

import com.artifex.mupdfdemo.encoding.TextShapingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LigatureGenerator {

    /**
     * Captured when the singleton is first created, so DFALigatureTable.init must run before the
     * first instance call.
     */
    private DFALigatureTable dfaLigatureTable;
    private static LigatureGenerator ligatureGenerator;

    /* List(Pair(State,Index)) where 'Index' is the character index upon generator call. */
    private List<Pair<Integer, Integer>> generatorCallsTable;
    /**
     * Keyed by the index, in the expanded text, of the last character of a match.
     */
    private HashMap<Integer, DFALigatureTable.Ligature> queryUsedLigatures;

    public static LigatureGenerator instance() {
        if (ligatureGenerator == null) ligatureGenerator = new LigatureGenerator();

        return ligatureGenerator;
    }

    private LigatureGenerator() {
        this.dfaLigatureTable = DFALigatureTable.instance();
    }

    /**
     * Each call replaces both tables, so results from an earlier query are discarded. The appended
     * '\0' is the stop signal: a non-final step on it ends the branch instead of reading past the
     * end.
     */
    public void proceed(String text) {
        String adaptedText = generateEquivalentDefaultText(text);
        adaptedText += '\0'; /* End of String Character */

        generatorCallsTable = new ArrayList<>();
        queryUsedLigatures = new HashMap<>();
        generateQueryLigatures(adaptedText, new StringBuilder(),
                dfaLigatureTable.START_STATE, 0);
    }

    /**
     * Returns null when no ligature ended at that index; indices count characters of the expanded
     * text, not of the string passed to proceed.
     */
    public DFALigatureTable.Ligature getUsedLigatureAtCharacterIndex(int index) {
        return queryUsedLigatures.get(index);
    }

    private String generateEquivalentDefaultText(String arabicText) {
        StringBuilder equivalentTextBuilder = new StringBuilder();

        /* Unshape Arabic */
        String unshapedText = TextShapingManager.instance().unshapeArabicCharacters(arabicText);

        for (int i = 0; i < unshapedText.length(); i++) {
            /* Decompose Ligature Manually */
            char character = unshapedText.charAt(i);
            DFALigatureTable.InputValue[] composedCharacters =
                    dfaLigatureTable.getComposedCharacters(DFALigatureTable.InputValue.fromChar(character));
            if (composedCharacters != null) {
                // A character that is itself a ligature is replaced by its composed characters, so
                // the automaton sees only plain sequences.
                for (DFALigatureTable.InputValue adapted : composedCharacters)
                    equivalentTextBuilder.append(adapted.text);
            } else {
                equivalentTextBuilder.append(character);
            }
        }

        return equivalentTextBuilder.toString();
    }

    private void generateQueryLigatures(String text, StringBuilder ligaturesBuilder, Integer currentState, int index) {
        char currentCharacter = text.charAt(index);
        DFALigatureTable.InputValue parameter = DFALigatureTable.InputValue.fromChar(currentCharacter);

        // Unmatched characters drop back to the start state inside getNextAppropriateState, so the
        // walk never stalls.
        currentState = dfaLigatureTable.getNextAppropriateState(currentState, parameter);

        /* It may be the final state */
        if (dfaLigatureTable.isFinalState(currentState)) {
            handleFinalState(text, ligaturesBuilder, currentState, index, currentCharacter);
        } else if (currentCharacter != '\0') {
            handleAppendCharacter(index, currentState, text, ligaturesBuilder, currentCharacter);
        }
    }

    private void handleAppendCharacter(int index, Integer currentState,
                                       String text, StringBuilder ligaturesBuilder, char currentCharacter) {
        // The branch continues in the same state on the next character, and the new builder copy
        // keeps sibling branches from sharing text.
        int nextIndex = index + 1;
        // An already recorded (state, index) pair would repeat identical work, so it is skipped;
        // because handleFinalState calls this once per position, only the first of those calls
        // continues.
        if (isExistCall(nextIndex, currentState)) {
            /* - Skip when the call has been recorded before */
        } else {
            /* - Otherwise, record this call and increment call index */
            StringBuilder builder = new StringBuilder(ligaturesBuilder).append(currentCharacter);
            recordCall(nextIndex, currentState);
            generateQueryLigatures(text, builder, currentState, nextIndex);
        }
    }

    private void handleAppendLigature(int index, String text,
                                      StringBuilder ligaturesBuilder, DFALigatureTable.InputValue ligatureInput, int ligatureLength) {
        int nextIndex = index + 1;
        if (isExistCall(nextIndex, dfaLigatureTable.START_STATE)) {
            /* - Skip when the call has been recorded before */
        } else {
            /* - Otherwise, record this call and increment call index */
            int lastCharacterIndex = index - (ligatureLength - 1);
            StringBuilder builder = new StringBuilder(ligaturesBuilder).replace(lastCharacterIndex, index, ligatureInput.text);

            // Keyed on the start state, so ligatures ending at the same index lead to one shared
            // restart.
            recordCall(nextIndex, dfaLigatureTable.START_STATE);

            /* Search from the start state as a new word is formed after accepting a final state */
            generateQueryLigatures(text, builder, dfaLigatureTable.START_STATE, nextIndex);
        }
    }

    private void handleFinalState(String text, StringBuilder ligaturesBuilder,
                                  Integer currentState, int index, char currentCharacter) {

        DFALigatureTable.Ligature finalInput = dfaLigatureTable.getFinalInput(currentState);

        // An empty position list, for a character whose shape is none of the four, ends this
        // branch at the final state.
        for (DFALigatureTable.Ligature.Position pos :
                getAppropriatePositions(text, index)) {
            DFALigatureTable.InputValue ligatureInput = finalInput.getValue(pos);
            // A missing value for this position, or a ligature not found in the PDF, leaves only
            // the plain-character branch.
            if (!isIndexedLigatureInFile(ligatureInput)) {
                /* Recall the same call but with appending this character */
                handleAppendCharacter(index, currentState, text, ligaturesBuilder, currentCharacter);
            } else {
                handleLigatureInput(text, ligaturesBuilder, index, pos, ligatureInput, finalInput.length);
                handleAppendCharacter(index, currentState, text, ligaturesBuilder, currentCharacter);
            }
        }
    }

    private void handleLigatureInput(String text, StringBuilder ligaturesBuilder, int index,
                                     DFALigatureTable.Ligature.Position pos, DFALigatureTable.InputValue ligatureInput, int length) {
        handleAppendLigature(index, text, ligaturesBuilder, ligatureInput, length);
        // Recorded even when the substitution branch was skipped as already explored, so every
        // matching position ends up in queryUsedLigatures.
        addUsedLigature(index, pos, ligatureInput, length);
    }

    private void addUsedLigature(int index, DFALigatureTable.Ligature.Position pos,
                                 DFALigatureTable.InputValue input, int length) {
        // Several positions matched at the same index merge into one Ligature, whose length comes
        // from the first.
        if (queryUsedLigatures.containsKey(index))
            queryUsedLigatures.get(index).putValue(pos, input);
        else {
            DFALigatureTable.Ligature ligature = new DFALigatureTable.Ligature();
            ligature.length = length;
            ligature.putValue(pos, input);
            queryUsedLigatures.put(index, ligature);
        }
    }

    private boolean isExistCall(int targetIndex, Integer currentState) {
        /* True when the call has been recorded before */
        return generatorCallsTable.contains(new Pair<>(currentState, targetIndex));
    }

    private void recordCall(int targetIndex, Integer targetState) {
        generatorCallsTable.add(new Pair<>(targetState, targetIndex));
    }

    private boolean isIndexedLigatureInFile(DFALigatureTable.InputValue ligatureValue) {
        // Depends on LigatureIndexer having been initialized, and returns false until its page map
        // has loaded.
        return ligatureValue != null && LigatureIndexer.instance().isExistLigatureInPdfFile(ligatureValue);
    }

    private ArrayList<DFALigatureTable.Ligature.Position> getAppropriatePositions(String text, int index) {
        ArrayList<DFALigatureTable.Ligature.Position> positions = new ArrayList<DFALigatureTable.Ligature.Position>();
        // The whole text is reshaped on every call, and the character at the same index is read
        // from the reshaped form.
        String reshaped = TextShapingManager.instance().reshapeText(text);
        /* Find the character position */
        char character = reshaped.charAt(index);
        DFALigatureTable.Ligature.Position charPosition =
                TextShapingManager.instance().getCharacterPosition(character);

        // Maps shapes to allowed ligature positions: initial and medial allow INITIAL and MEDIAL,
        // final also allows FINAL, and isolated allows only ISOLATED.
        switch (charPosition) {
            case INITIAL: {
                positions.add(DFALigatureTable.Ligature.Position.INITIAL);
                positions.add(DFALigatureTable.Ligature.Position.MEDIAL);
                break;
            }

            case MEDIAL: {
                positions.add(DFALigatureTable.Ligature.Position.INITIAL);
                positions.add(DFALigatureTable.Ligature.Position.MEDIAL);
                break;
            }

            case FINAL: {
                positions.add(DFALigatureTable.Ligature.Position.INITIAL);
                positions.add(DFALigatureTable.Ligature.Position.MEDIAL);
                positions.add(DFALigatureTable.Ligature.Position.FINAL);
                break;
            }

            case ISOLATED: {
                positions.add(DFALigatureTable.Ligature.Position.ISOLATED);
                break;
            }
        }

        return positions;
    }
}
