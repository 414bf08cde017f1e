/*
 * Opens a raw Android resource by its id and wraps it in a buffered character reader for reading
 * line by line.
 */
package com.artifex.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileReader {
	
public static BufferedReader getBufferReaderFromRaw(Context context,int rawId){
		
		InputStream input = context.getResources().openRawResource(rawId);
	    // The reader decodes with InputStreamReader's default charset, and the caller must close
	    // it to release the opened resource stream.
	    return new BufferedReader(new InputStreamReader(input));
	}
}
