package com.artifex.mupdfdemo.converter;

/**
 * Converts between text and its UTF-16 hex form, four hex digits per char.
 */
public class StringConverter {

    public static String convertHexToString(String hex) {
        String digits = hex.trim();
        // A short value such as "627" stands for one char.
        while (digits.length() % 4 != 0) digits = "0" + digits;

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < digits.length(); i += 4) {
            text.append((char) Integer.parseInt(digits.substring(i, i + 4), 16));
        }
        return text.toString();
    }

    public static String convertStringToHex(String text) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            hex.append(String.format("%04X", (int) text.charAt(i)));
        }
        return hex.toString();
    }
}
