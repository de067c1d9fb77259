/*
 * Wraps MediaPlayer so a file given by path can be played from a byte range, by opening the file
 * and passing its descriptor with the offset and length.
 */
package com.evmelin.dreye.player;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class WMediaPlayer extends MediaPlayer {
	
   public void setDataSource(String fileName, long startOffset, long length) throws IOException,
            IllegalArgumentException, IllegalStateException {
        // If the file cannot be opened, the IOException is thrown before the try, so nothing needs
        // closing.
        FileInputStream fin = new FileInputStream(fileName);
        FileDescriptor fd = fin.getFD();
        File file = new File(fileName);
        file.length();
        try {
            setDataSource(fd, startOffset, length);

            getVideoWidth();
            getVideoHeight();
            
        } catch (SecurityException e) {
        	
        } finally {
        	// The stream is closed whether or not setDataSource succeeded, and a SecurityException
        	// from it is swallowed.
        	if (fin != null) {
        		fin.close();
        	}
        }
    }
}
