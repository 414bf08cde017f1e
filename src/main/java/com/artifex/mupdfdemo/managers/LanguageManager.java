/*
 * Lazily created, process-wide holder of the current text direction, which outline titles read to
 * decide which side of the title their indent goes on.
 */
package com.artifex.mupdfdemo.managers;

public class LanguageManager {
    private static LanguageManager languageManager;

    private LanguageDirection languageDirection;

    private LanguageManager() {
    }

    public static LanguageManager instance() {
        if (languageManager == null) {
            languageManager = new LanguageManager();
        }
        return languageManager;
    }

    public void setCurrentLanguage(LanguageDirection languageDirection) {
        this.languageDirection = languageDirection;
    }

    public LanguageDirection getCurrentLanguageDirection() {
        return this.languageDirection;
    }

    /**
     * False until a direction is set, since the field starts out null.
     */
    public boolean isRTL() {
        return getCurrentLanguageDirection() == LanguageDirection.RTL;
    }
}
