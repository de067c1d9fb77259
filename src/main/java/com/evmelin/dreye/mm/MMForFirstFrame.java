package com.evmelin.dreye.mm;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes front.png into a folder from a frame of the first media file found there.
 */
public class MMForFirstFrame{
	private MediaMetadataRetriever mMediaMetadataRetriever = null;
	
	private String dir = "";
	private String filePath = "";
	private String imgPath = "";
	
	public MMForFirstFrame(String dir) {
		this.dir = dir;
		// The cover is always written to "<dir>/front.png".
		this.imgPath = dir+"/"+"front.png";
		Log.i("public MMForFirstFrame() - dir", ""+dir);
		Log.i("public MMForFirstFrame() - imgPath", ""+this.imgPath);
	}
	
	public Bitmap getFirstFrame(String uri) {
    	Bitmap bm = null;
    	if (mMediaMetadataRetriever == null) {
    		mMediaMetadataRetriever = new MediaMetadataRetriever();
    	}
    	
    	try {
			// A bad source is logged and null is returned; bm stays null in that case.
			mMediaMetadataRetriever.setDataSource(uri);
			bm = mMediaMetadataRetriever.getFrameAtTime();
			String st = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			Log.i("extractMetadata During", " = "+st);
			
		} catch (RuntimeException e) {
			Log.e("MMGetFirstFrame - getFirstFrame - uri", e.toString() + " - " + uri);
		}

		return bm;
    }
	  
    
    /**
     * Returns true when the folder holds no file with one of the listed extensions. Only the first
     * match is used. listFiles returns null when dir is not a directory, and the loop then throws.
     */
    public boolean saveFirstFrame() {
    	File f = new File(dir);
    	
    	boolean isLost = true;
    	
    	File[] filesToRrefresh = f.listFiles();
    	for ( File songFile : filesToRrefresh ) {
    		filePath = songFile.getPath();
    		
if ( filePath.endsWith(".mp4") || filePath.endsWith(".3gp") || filePath.endsWith(".dcf") 
		|| filePath.endsWith(".swf") || filePath.endsWith(".cff") 
		|| filePath.endsWith(".mp3") || filePath.endsWith(".amr") || filePath.endsWith(".wav")) {
    			Log.i("public MMForFirstFrame() - saveFirstFrame - filePath", ""+filePath);
    			forFirstFrame( filePath ); 
    	    	isLost = false;
    	    	break;
			}
    	}
    	return isLost;
    }
    
    
    public void forFirstFrame(String path) {
        File file = new File(imgPath);
        // When front.png already exists, nothing is decoded or written.
        if (!file.exists()) {// only create the cover image when it is missing
            Log.i("forFirstFrame("+path+")", "!file.exists()");
        	Bitmap bm = getFirstFrame(path);
            try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgPath));
                    // If bm is null, this throws a NullPointerException; the catch logs it and no
                    // image is written.
                    bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                    bos.close();
            } catch (Exception e) {
            	Log.i("forFirstFrame catch err.", "catch Exception e");
                    e.printStackTrace();
            } finally {
                if (bm != null) {
                	bm.recycle();
                }
            }
        } 
    }
    
}
