/*
 * Checks that the Persian character table and the ligature automaton are loaded in full. For one
 * character, each of its four positional forms and its equivalent character must be read, and a
 * two-letter walk through the automaton must yield the ligature's forms.
 */
package com.artifex.mupdfdemo.encoding;

import com.artifex.mupdfdemo.ligatures.DFALigatureTable;
import com.artifex.mupdfdemo.ligatures.DFALigatureTable.InputValue;
import com.artifex.mupdfdemo.ligatures.DFALigatureTable.Ligature.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The raw tables, as the application reads them at start: every line keeps its position, the
 * last word on the line included.
 */
@RunWith(RobolectricTestRunner.class)
public class PersianCharactersTableTest {

    @Test
    public void everyPositionOfALineIsRead() {
        // The character is looked up by its input value and returns one form per Position.
        PersianCharactersTable.PersianCharacter keheh = PersianCharactersTable.instance().getPersianCharacter(InputValue.fromChar('\u06A9'));
        assertEquals("\uFB8E", keheh.getValue(Position.ISOLATED).text);
        assertEquals("\uFB8F", keheh.getValue(Position.FINAL).text);
        assertEquals("\uFB90", keheh.getValue(Position.INITIAL).text);
        assertEquals("\uFB91", keheh.getValue(Position.MEDIAL).text);
        assertEquals("\u0643", keheh.equivalentCharacter.text);

        DFALigatureTable table = DFALigatureTable.instance();
        // The walk goes from START_STATE through lam and then alef. getFinalInput reads the
        // ligature stored at the state that walk reaches.
        Integer lam = table.getNextAppropriateState(table.START_STATE, InputValue.fromChar('\u0644'));
        DFALigatureTable.Ligature lamAlef = table.getFinalInput(table.getNextAppropriateState(lam, InputValue.fromChar('\u0627')));
        assertEquals("\uFEFB", lamAlef.getValue(Position.ISOLATED).text);
        assertEquals("\uFEFC", lamAlef.getValue(Position.FINAL).text);
    }
}
