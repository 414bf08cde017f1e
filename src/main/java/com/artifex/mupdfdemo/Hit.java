/*
 * Four named constants, Nothing, Widget, Annotation and NOTE, with no fields or methods.
 */
package com.artifex.mupdfdemo;

enum Hit {
	Nothing, Widget, Annotation, NOTE
}
