package com.evmelin.dreye.mm;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
		} finally {
			// The retriever's native resources are let go after each use; the next call makes a
			// new one.
			try {
				mMediaMetadataRetriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mMediaMetadataRetriever = null;
		}

		return bm;
    }
	  
    
    /**
     * Returns true when the folder holds no file with one of the listed extensions, or when no
     * cover could be made from the first match, which is the only one used. listFiles returns
     * null when dir is not a directory, and the loop then throws.
     */
    public boolean saveFirstFrame() {
    	File f = new File(dir);
    	
    	boolean isLost = true;
    	
    	File[] filesToRefresh = f.listFiles();
    	for ( File songFile : filesToRefresh ) {
    		filePath = songFile.getPath();
    		
if ( filePath.endsWith(".mp4") || filePath.endsWith(".3gp") || filePath.endsWith(".dcf") 
		|| filePath.endsWith(".swf") || filePath.endsWith(".cff") 
		|| filePath.endsWith(".mp3") || filePath.endsWith(".amr") || filePath.endsWith(".wav")) {
    			Log.i("public MMForFirstFrame() - saveFirstFrame - filePath", ""+filePath);
    			forFirstFrame( filePath ); 
    	    	isLost = !new File(imgPath).exists();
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
        	BufferedOutputStream bos = null;
            try {
                    // With no frame no file is made, so a later call tries again.
                    if (bm == null) {
                        return;
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(imgPath));
                    bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
            } catch (Exception e) {
            	Log.i("forFirstFrame catch err.", "catch Exception e");
                    e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bm != null) {
                	bm.recycle();
                }
            }
        } 
    }
    
}
