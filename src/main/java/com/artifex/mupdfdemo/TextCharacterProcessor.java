/*
 * Callbacks for a walk over text: line start, each character, line end.
 */
package com.artifex.mupdfdemo;

interface TextCharacterProcessor {
	void onStartLine();
	void onEndLine();
	void onCharacter(TextChar text);
}
