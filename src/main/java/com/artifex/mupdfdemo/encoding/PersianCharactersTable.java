/*
 * Loads a raw text resource of Persian letters into two lookup maps held by one lazily created
 * instance. One map goes from each default letter to its PersianCharacter, which holds its shaped
 * form per position plus an Arabic equivalent. The other goes from each shaped form back to its
 * default. instance() returns null until init(context) runs, and a second init keeps the first
 * table. Each resource line is parsed by CharacterFileLine and, when valid, feeds both maps in
 * turn.
 */
package com.artifex.mupdfdemo.encoding;

import android.content.Context;

import com.artifex.mupdfdemo.R;
import com.artifex.mupdfdemo.ligatures.DFALigatureTable.InputValue;
import com.artifex.mupdfdemo.ligatures.DFALigatureTable.Ligature;
import com.artifex.utils.FileReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersianCharactersTable {
    private HashMap<InputValue, PersianCharacter> persianCharactersTable;
    private HashMap<InputValue, InputValue> persianShapesMapping;

    private static PersianCharactersTable persianTableObj;

    public static void init(Context context){
        if(persianTableObj == null)
            persianTableObj = new PersianCharactersTable(context);
    }

    public static PersianCharactersTable instance(){
        return persianTableObj;
    }

    private PersianCharactersTable(Context context){
        try {
            BufferedReader inputStreamReader = FileReader.getBufferReaderFromRaw(context, R.raw.parsian_characters);
            buildTables(inputStreamReader);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public PersianCharacter getPersianCharacter(InputValue inputValue) {
        return persianCharactersTable.get(inputValue);
    }

    public InputValue getDefaultCharacter(InputValue shapedCharacter){
        return persianShapesMapping.get(shapedCharacter);
    }

    public boolean isDefaultCharacter(InputValue inputValue){
        return getPersianCharacter(inputValue) != null;
    }

    public boolean isShapedCharacter(InputValue inputValue){
        return getDefaultCharacter(inputValue) != null;
    }

    private void initTables() {
        persianCharactersTable = new HashMap<>();
        persianShapesMapping = new HashMap<>();
    }

    private void buildTables(BufferedReader inputStreamReader) throws IOException {
        initTables();
        try {
            String lineString;

            while ((lineString = inputStreamReader.readLine()) != null) {
                CharacterFileLine line_obj = CharacterFileLine.from(lineString);
                if(line_obj != null){
                    addPersianCharacter(line_obj);
                    addPersianShape(line_obj);
                }
            }
        } catch (IOException e) {
            // An error mid-read is printed, and the lines parsed so far stay in the maps. The
            // reader is closed either way, and an IOException from close reaches the constructor's
            // catch.
            e.printStackTrace();
        } finally {
            inputStreamReader.close();
        }
    }

    private void addPersianShape(CharacterFileLine lineObj) {
        // This reverse lookup is used for unshaping. A shaped value listed on two lines keeps the
        // later line's default.
        persianShapesMapping.put(lineObj.shapedCharacterValue, lineObj.defaultCharacterValue);
    }

    private void addPersianCharacter(CharacterFileLine lineObj) {
        // The first line for a default letter creates its entry, taking the equivalent from that
        // line and mapping DEFAULT to the letter itself. Later lines for the same letter only add
        // their shaped form, so their equivalent is not used.
        if(persianCharactersTable.containsKey(lineObj.defaultCharacterValue)) {
            persianCharactersTable.get(lineObj.defaultCharacterValue).putValue(lineObj.shapedCharacterPosition, lineObj.shapedCharacterValue);
        }
        else {
            PersianCharacter persianCharacter = new PersianCharacter();
            persianCharacter.length = 1; // We assume that all characters last length equals one
            persianCharacter.equivalentCharacter = lineObj.equivalentCharacter;
            persianCharacter.putValue(lineObj.shapedCharacterPosition, lineObj.shapedCharacterValue);
            persianCharacter.putValue(Ligature.Position.DEFAULT, lineObj.defaultCharacterValue);
            persianCharactersTable.put(lineObj.defaultCharacterValue, persianCharacter);
        }
    }

    public static class PersianCharacter extends Ligature {
        public InputValue equivalentCharacter;
    }

    /**
     * Parses one resource line of the form shaped:[default=equivalent] POSITION, with hex values
     * that may carry 0x and an optional // comment. For example " 0x12 : [0x34=0x56] FINAL // x"
     * filters to "12:[34=56]FINAL". The part before the colon gives the shaped value, and the
     * bracketed pair after it gives the default and equivalent.
     */
    public static class CharacterFileLine {
        private static final String PATTERN_BETWEEN_BRACES = "\\[(.*?)\\]";
        private static final String PATTERN_CHARACTER_POSITION = "\\s+(INITIAL|MEDIAL|FINAL|ISOLATED)\\b";
        private static Pattern composedCharactersPattern = Pattern.compile(PATTERN_BETWEEN_BRACES);
        private static Pattern characterPositionPattern = Pattern.compile(PATTERN_CHARACTER_POSITION);

        public InputValue shapedCharacterValue;
        public Ligature.Position shapedCharacterPosition;
        public InputValue defaultCharacterValue;
        public InputValue equivalentCharacter;
        private String line;

        public static CharacterFileLine from(String line){
            return isValid(line) ? new CharacterFileLine(line) : null;
        }

        private CharacterFileLine(String line) {
            this.line = line;
            this.shapedCharacterValue = getShapedCharacterValue();
            this.shapedCharacterPosition = getShapedCharacterPosition();
            setDefaultAndEquivalentCharacterValue();
        }

        private void setDefaultAndEquivalentCharacterValue() {
            String defaultCharactersPart = filterLine().split(":")[1];
            Matcher matcher = composedCharactersPattern.matcher(defaultCharactersPart);

            // The bracket content is split on "=", and unless that gives exactly two parts, the
            // default and equivalent stay null.
            if(matcher.find() == true){
                String[] result = matcher.group(1).split("=");

                if (result.length == 2){
                    defaultCharacterValue = InputValue.fromHex(result[0]);
                    equivalentCharacter = InputValue.fromHex(result[1]);
                }
            }
        }

        private Ligature.Position getShapedCharacterPosition() {
            // Matched on the raw line because filtering removes the whitespace the pattern needs
            // before the position word. group(0) includes that leading whitespace.
            Matcher matcher = characterPositionPattern.matcher(line);

            return  matcher.find() == true ? Ligature.Position.from(matcher.group(0)) : null;
        }

        private InputValue getShapedCharacterValue() {
            String shapedCharacterHex = filterLine().split(":")[0];

            return InputValue.fromHex(shapedCharacterHex);
        }

        private static boolean isValid(String line){
            // A line counts only when its filtered text splits into two parts on ":". A
            // comment-only line filters to an empty string, so it is skipped.
            return line != null && !line.equals("") && filterLine(line).split(":").length == 2;
        }

        private static String filterLine(String line) {
            // All spaces and every 0x are removed, then everything from the first // on is
            // dropped.
            String[] filterLine = line.replaceAll(" ", "")
                                      .replaceAll("0x", "")
                                      .split("//"); // remove comment

            return filterLine[0];
        }

        private String filterLine() {
            return filterLine(line);
        }
    }

}
