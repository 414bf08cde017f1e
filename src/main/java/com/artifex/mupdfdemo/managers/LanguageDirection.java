/*
 * Two text directions, left-to-right and right-to-left, for layout choices.
 */
package com.artifex.mupdfdemo.managers;

public enum LanguageDirection {
    LTR,
    RTL
}
