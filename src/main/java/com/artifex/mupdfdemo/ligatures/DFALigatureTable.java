/*
 * Builds, once per process, a character-sequence automaton from the raw ligature_table resource
 * and answers lookups on it. Each parsed line adds a path from START_STATE through its composed
 * characters, reusing existing transitions so that shared prefixes share states. The end of each
 * path becomes a final state that holds the ligature for each contextual position. After all lines
 * are read, connectDFA copies the continuations of the start state's branches onto other states
 * reached by the same character, so a new match can begin partway through one that failed. init
 * must run before instance returns anything but null, and the tables are filled only in the
 * constructor and only read afterwards.
 */
package com.artifex.mupdfdemo.ligatures;

import android.content.Context;
import android.util.Pair;

import com.artifex.mupdfdemo.R;
import com.artifex.mupdfdemo.converter.StringConverter;
import com.artifex.utils.FileReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DFALigatureTable {
    /**
     * Every generated state id is at least 1001, so this id never collides with a built state.
     */
    public final Integer START_STATE = 1;
    /**
     * Set only by init and null until then.
     */
    private static DFALigatureTable dfaTableObject;

    /* State-parameter combination as a key & next state as a value */
    private HashMap<Pair<Integer, InputValue>, Integer> dfaTable;
    /* Final states as a key & ligature data as a value  */
    private HashMap<Integer, Ligature> dfaFinalStatesTable;

    /**
     * Maps a ligature value to the characters it is composed of, as listed in the file; a later
     * line with the same ligature value overwrites an earlier one.
     */
    private HashMap<InputValue, InputValue[]> ligatureMapping;
    /**
     * Ligature values in file order, one entry per parsed line, so a value that appears on several
     * lines is listed several times.
     */
    private ArrayList<InputValue> ligaturesValues;

    /**
     * Outgoing edge inputs of each state, recorded only for transitions created while reading the
     * file; connectState reads these but never adds to them.
     */
    private HashMap<Integer, ArrayList<InputValue>> stateEdgesValues;
    /**
     * For each input, every state that a file-created transition on that input leads to;
     * connectDFA uses this to find states to merge with the start state's branch.
     */
    private HashMap<InputValue, ArrayList<Integer>> inputToStates;

    /**
     * Returns null until init has been called.
     */
    public static DFALigatureTable instance() {
        return dfaTableObject;
    }

    /**
     * Repeated calls keep the first table; the context is used only to open the raw resource.
     */
    public static void init(Context context) {
        if (dfaTableObject == null)
            dfaTableObject = new DFALigatureTable(context);
    }

    private DFALigatureTable(Context context) {
        // Building must finish before linking, because connectDFA reads the edge and target
        // indexes that buildTables fills.
        buildTables(FileReader.getBufferReaderFromRaw(context, R.raw.ligature_table));
        connectDFA(START_STATE);
    }

    private void initTables() {
        dfaTable = new HashMap<>();
        dfaFinalStatesTable = new HashMap<>();
        ligatureMapping = new HashMap<>();
        ligaturesValues = new ArrayList<>();
        stateEdgesValues = new HashMap<>();
        inputToStates = new HashMap<>();
    }

    /**
     * Falls back to a fresh start when the current state has no edge for the input. Example: in
     * state 1002 with no transition on c, it tries (1, c); if that exists, the match restarts with
     * c as its first character, otherwise the result is START_STATE and c belongs to no match.
     */
    public Integer getNextAppropriateState(Integer currentState, InputValue parameter) {
        Integer nextState = getNextState(currentState, parameter);

        /* If the next state is not exist, force to start state */
        if (nextState == null) {
            nextState = getNextState(START_STATE, parameter);
            if (nextState == null) nextState = START_STATE;
        }

        return nextState;
    }

    public boolean isFinalState(Integer currentState) {
        if (dfaFinalStatesTable.containsKey(currentState)) return true;
        else return false;
    }

    /**
     * Returns null for a non-final state, otherwise the Ligature holding one value per position
     * that ends here.
     */
    public Ligature getFinalInput(Integer currentState) {
        return isFinalState(currentState) ? dfaFinalStatesTable.get(currentState) : null;
    }

    /**
     * Returns the field itself, so changes made by the caller affect the table.
     */
    public ArrayList<InputValue> getLigaturesValues() {
        return ligaturesValues;
    }

    private void buildTables(BufferedReader reader) {
        // Resets all tables so they hold only this reader's content.
        initTables();

        String line;
        // Counts every line read, valid or not, and feeds the state-id formula, so ids depend on
        // line numbers in the file.
        Integer prefix = 0;
        try {
            while ((line = reader.readLine()) != null) {
                // Returns null for blank lines and for lines without exactly one ':' before any
                // '//'; those lines are skipped.
                LigatureFileLine ligLine = LigatureFileLine.from(line);

                if (ligLine != null) {
                    Integer currentState = START_STATE, nextState;

                    // Walks or extends this line's path one composed character at a time, leaving
                    // currentState on the state reached after the last character.
                    for (int i = 0; i < ligLine.composedInputValues.length; i++) {
                        nextState = fillTransitionData(ligLine.composedInputValues[i], currentState, prefix, i);
                        currentState = nextState;
                    }

                    // Lines with the same character sequence end on the same state, so their
                    // ligatures are merged into one entry keyed by position.
                    addFinalInputState(currentState, ligLine.ligaturePosition, ligLine.ligatureValue, ligLine.ligatureLength);
                    addLigatureMapping(ligLine.ligatureValue, ligLine.composedInputValues);
                    addLigatureValue(ligLine.ligatureValue);
                }

                prefix++;
            }
        } catch (IOException e) {
            // A read failure stops parsing, the tables keep the lines processed before it, and the
            // constructor still links them.
            e.printStackTrace();
        } finally {
            try {
                // Runs in every case, so the raw resource stream is released even after an error.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses the existing transition when the (state, input) pair is already known, which is what
     * lets lines with a common prefix share states.
     */
    private Integer fillTransitionData(InputValue nextInput, Integer currentState, int prefix, int index) {
        Integer nextState;
        Pair<Integer, InputValue> transitionPair = generateTransition(currentState, nextInput);

        if (dfaTable.containsKey(transitionPair)) {
            nextState = dfaTable.get(transitionPair);
        } else {
            nextState = (prefix + 1) * 1000 + (index + 1);

            dfaTable.put(transitionPair, nextState);
            // Both indexes are updated only for new transitions, so each edge and each target is
            // listed once.
            addEdgeValue(currentState, nextInput);
            addInputLeadsToState(nextInput, nextState);
        }

        return nextState;
    }

    private void addEdgeValue(Integer state, InputValue edgeValue) {
        if (stateEdgesValues.containsKey(state)) stateEdgesValues.get(state).add(edgeValue);
        else {
            ArrayList<InputValue> values = new ArrayList<>();
            values.add(edgeValue);
            stateEdgesValues.put(state, values);
        }
    }

    private void addInputLeadsToState(InputValue edgeValue, Integer state) {
        if (inputToStates.containsKey(edgeValue)) inputToStates.get(edgeValue).add(state);
        else {
            ArrayList<Integer> values = new ArrayList<>();
            values.add(state);
            inputToStates.put(edgeValue, values);
        }
    }

    private void addFinalInputState(Integer state, Ligature.Position position, InputValue ligatureInput, Integer ligatureLength) {
        // The length comes from the first line that reaches this state; later lines only add or
        // replace the value for their own position.
        if (dfaFinalStatesTable.containsKey(state)) dfaFinalStatesTable.get(state).putValue(position, ligatureInput);
        else {
            Ligature ligature = new Ligature();
            ligature.length = ligatureLength;
            ligature.putValue(position, ligatureInput);

            dfaFinalStatesTable.put(state, ligature);
        }
    }

    private void addLigatureMapping(InputValue ligatureValues, InputValue[] composedCharacters) {
        ligatureMapping.put(ligatureValues, composedCharacters);
    }

    private void addLigatureValue(InputValue ligatureValue) {
        ligaturesValues.add(ligatureValue);
    }

    public InputValue[] getComposedCharacters(InputValue ligatureValue) {
        return ligatureMapping.get(ligatureValue);
    }

    /**
     * For each character c leaving the start state, every other state reached by c receives the
     * start branch's continuations. Example: with 1 -c-> 1001 and 1 -a-> 2001 -c-> 2002, state
     * 2002 gets 1001's edges, so after "ac" the walk can go on as if c had begun a new match.
     */
    private void connectDFA(Integer state) {
        for (InputValue input : stateEdgesValues.get(state)) {
            Pair<Integer, InputValue> transition = generateTransition(state, input);
            Integer nextState = dfaTable.get(transition);

            for (Integer toState : inputToStates.get(input)) {
                // Skips the start branch's own target, which would otherwise be merged into
                // itself.
                if (!nextState.equals(toState))
                    connectState(nextState, toState);
            }
        }
    }

    /**
     * Copies each file-created edge of fromState onto toState where toState has none for that
     * input; where toState already has one, recursion merges the two successors in the same way.
     */
    private void connectState(Integer fromState, Integer toState) {
        ArrayList<InputValue> inputValues = stateEdgesValues.get(fromState);

        if (inputValues != null) {
            for (InputValue input : inputValues) {
                Pair<Integer, InputValue> transitionFromState = generateTransition(fromState, input);
                Pair<Integer, InputValue> transitionToState = generateTransition(toState, input);
                Integer nextFromState = dfaTable.get(transitionFromState);

                if (!dfaTable.containsKey(transitionToState)) {
                    // Points toState at the same successor, so the two paths share states from
                    // here on instead of duplicating them.
                    dfaTable.put(transitionToState, nextFromState);
                } else {
                    connectState(nextFromState, dfaTable.get(transitionToState));
                }
            }
        }
    }

    /**
     * Returns null when the pair has no transition.
     */
    private Integer getNextState(Integer state, InputValue parameter) {
        Pair<Integer, InputValue> pair = generateTransition(state, parameter);
        Integer nextState = null;

        if (dfaTable.containsKey(pair)) nextState = dfaTable.get(pair);

        return nextState;
    }

    /**
     * Lookups rely on Pair equality, which uses InputValue.equals and hashCode, so a freshly built
     * pair finds the stored entry.
     */
    private Pair<Integer, InputValue> generateTransition(Integer state, InputValue parameter) {
        return new Pair<>(state, parameter);
    }

    /**
     * Parses one table line: a hex ligature value, ':', a bracketed comma-separated list of hex
     * composed characters, an optional position word after whitespace, and an optional '//'
     * comment.
     */
    public static class LigatureFileLine {
        private static Pattern composedCharactersPattern = Pattern.compile("\\[(.*?)\\]");
        /**
         * The pattern needs whitespace before the word, so it runs on the raw line, because
         * filterLine removes spaces.
         */
        private static Pattern ligaturePositionPattern =
                Pattern.compile("\\s+(INITIAL|MEDIAL|FINAL|ISOLATED)\\b");
        private String line;

        private static final String PATTERN_BETWEEN_BRACES = "\\[(.*?)\\]";
        private static final String PATTERN_LIGATURE_POSITION = "\\s+(INITIAL|MEDIAL|FINAL|ISOLATED)\\b";

        public InputValue[] composedInputValues;
        public InputValue ligatureValue;
        public Ligature.Position ligaturePosition;
        public Integer ligatureLength;

        public static LigatureFileLine from(String line) {
            LigatureFileLine ligatureFileLine = null;
            if (isValid(line)) ligatureFileLine = new LigatureFileLine(line);

            return ligatureFileLine;
        }

        /**
         * The ligature value and position are parsed first; the length is the number of composed
         * characters.
         */
        private LigatureFileLine(String line) {
            this.line = line;
            ligatureValue = getLigatureValue();
            ligaturePosition = getLigaturePosition();
            composedInputValues = getComposedInputValues();
            ligatureLength = composedInputValues.length;
        }

        private InputValue[] getComposedInputValues() {
            InputValue[] ligatureComposedCharacters = null;
            String line = filterLine();

            // Only the part after ':' is searched for brackets, and the result is null when none
            // is found.
            line = line.split(":")[1];

            Matcher composedCharactersMatcher = composedCharactersPattern.matcher(line);
            if (composedCharactersMatcher.find()) {
                String composedCharacters = composedCharactersMatcher.group(1);
                // Each comma-separated entry becomes one composed character; filterLine has
                // already stripped the '0x' prefixes.
                String[] splitValues = composedCharacters.split(",");

                ligatureComposedCharacters = new InputValue[splitValues.length];

                for (int i = 0; i < ligatureComposedCharacters.length; i++) {
                    ligatureComposedCharacters[i] = InputValue.fromHex(splitValues[i]);
                }
            }

            return ligatureComposedCharacters;
        }

        private Ligature.Position getLigaturePosition() {
            Ligature.Position ligPosition = null;

            Matcher ligaturePositionMatcher = ligaturePositionPattern.matcher(line);
            if (ligaturePositionMatcher.find()) {
                // group(0) includes the leading whitespace, which Position.from trims away.
                String ligPositionString = ligaturePositionMatcher.group(0);
                ligPosition = Ligature.Position.from(ligPositionString);
            }

            // Null when no position word appears.
            return ligPosition;
        }

        private InputValue getLigatureValue() {
            String[] splitter = filterLine().split(":");
            return InputValue.fromHex(splitter[0]);
        }

        /**
         * A line is kept only when, after filtering, it splits into exactly two parts on ':'. A
         * comment-only line filters to an empty string and fails this test.
         */
        private static boolean isValid(String line) {
            boolean valid = false;
            if (line != null && !line.equals("")) {
                String filteredLine = filterLine(line);
                String[] splitter = filteredLine.split(":");
                if (splitter.length == 2) {
                    valid = true;
                }
            }

            return valid;
        }

        private static String filterLine(String line) {
            // Removes all spaces and every "0x", then drops everything from the first "//".
            // Example: "0xAB : [0x1, 0x2] // note" becomes "AB:[1,2]".
            String[] splitted = line.replaceAll(" ", "")
                    .replaceAll("0x", "")
                    .split("//");
            return splitted[0];
        }

        private String filterLine() {
            return filterLine(line);
        }
    }

    /**
     * Holds the ligature value for each contextual position that shares one composed sequence;
     * length is the number of composed characters.
     */
    public static class Ligature {
        private HashMap<Position, InputValue> ligatureValues = new HashMap<>();
        public int length;

        public Ligature() {
        }

        public void putValue(Position position, InputValue value) {
            ligatureValues.put(position, value);
        }

        public InputValue getValue(Position position) {
            return ligatureValues.get(position);
        }

        public Collection<InputValue> values() {
            return ligatureValues.values();
        }

        public enum Position {
            INITIAL,
            MEDIAL,
            FINAL,
            ISOLATED,
            DEFAULT,
            UNDEFINED;

            /**
             * Trims the text first; any other word, including DEFAULT, gives UNDEFINED.
             */
            public static Position from(String text) {
                Position position = UNDEFINED;

                switch (text.trim()) {
                    case "INITIAL":
                        position = INITIAL;
                        break;
                    case "MEDIAL":
                        position = MEDIAL;
                        break;
                    case "FINAL":
                        position = FINAL;
                        break;
                    case "ISOLATED":
                        position = ISOLATED;
                        break;
                }

                return position;
            }
        }
    }

    /**
     * One character, kept both as text and as a normalized upper-case hex string.
     */
    public static class InputValue {
        public String text;
        public String hex;

        public static InputValue fromHex(String hexValue) {
            return new InputValue(hexValue, true);
        }

        public static InputValue fromText(String value) {
            return new InputValue(value, false);
        }

        public static InputValue fromChar(char value) {
            return fromText("" + value);
        }

        /**
         * Hex input keeps the raw hex for the text conversion and the padded form for hex; text
         * input gets its hex through StringConverter.
         */
        private InputValue(String value, boolean hex) {
            if (hex) {
                this.hex = adaptHexInput(value);
                this.text = StringConverter.convertHexToString(value);
            } else {
                String hexEquivalent = StringConverter.convertStringToHex(value);

                this.hex = adaptHexInput(hexEquivalent);
                this.text = value;
            }
        }

        private String adaptHexInput(String hexValue) {
            String adapted = hexValue;

            // Adds at most one leading zero. Example: "644" becomes "0644", but "41" becomes
            // "041"; upper-casing then makes "fb" and "FB" compare equal.
            if (adapted.length() < 4) adapted = "0" + adapted;
            adapted = adapted.toUpperCase();

            return adapted;
        }

        @Override
        public boolean equals(Object obj) {
            InputValue value = (InputValue) obj;
            // Two values are equal when either the text or the hex matches.
            return value.text.equals(this.text) || value.hex.equals(this.hex);
        }

        @Override
        public int hashCode() {
            // The hash is the numeric value of the hex. Example: "0644" hashes to 1604, so map
            // lookups depend on the hex string being valid hex.
            return Integer.parseInt(hex,16);
        }
    }
}
