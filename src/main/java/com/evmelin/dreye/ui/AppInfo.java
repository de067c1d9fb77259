/*
 * Handles the app's self-update: it asks a SOAP update service for the latest app info, compares
 * that version with the installed one, downloads the package file and starts the system installer.
 * Callers usually run apk_checkUpdateVersion, then apk_downloadApk, then apk_installApk, and the
 * later steps depend on state left by the earlier ones: apkInfo holds the service reply and
 * localPath plus fileName name the downloaded file. Download progress goes to the caller's Handler
 * as Messages. A progress dialog's cancel button and back key set a flag that the download loop
 * polls. Results are returned as the RET_ codes.
 */
package com.evmelin.dreye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;

import com.evmelin.dreye.mm.R;
import com.evmelin.dreye.update.DreSoapAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AppInfo {
	
	private Activity myActivity;
	/**
	 * Receives one DOWNLOADING_APK_MSG per chunk written by downloadNetworkFile.
	 */
	private Handler msgHandler;
	
    /**
     * Directory for the download; apk_downloadApk replaces it with the storage it picked, and it
     * must end with a slash because it is concatenated with fileName.
     */
    private String localPath = "/dreye/dict/";
    private int currentdictid = -1;
    /**
     * Set by downloadNetworkFile; the cancel handlers and apk_installApk rebuild the file path
     * from it.
     */
    private String fileName="";
    public ProgressDialog addfileProDialog = null;
    /**
     * Set from the dialog listeners and read, then cleared, by the download loop.
     */
    private boolean cancelDownloadFlag = false;
    
    private URLConnection urlcon; 
    private StatFs mStatFs; 
    private long blockSize; 
    private long availableBlocks; 
	/**
	 * These hold the intermediate values of hasEnoughSpace, in megabytes for fileSize and result.
	 */
	private float result;
	private float filelength;
	private float fileSize;
	
	// Parameters sent to the update service
	private String updateVersionPCode = "OzgwMCo0ODA7OzAwMEFEMDAw";
	private String updateVersionType = "media";
	private String updateVersionLang;
	
	private int updateRet;
	/**
	 * Null until getUpdateVersionInfo gets a reply from the service; the version check, the
	 * download URL and the display text all read it.
	 */
	private ApkInfo apkInfo;
	
    /**
     * Result codes returned by the public apk_ methods and getUpdateVersionInfo.
     */
    private final int RET_SUCCESS = 0;
    private final int RET_NOSDCARD = 1;
    private final int RET_NONETWORK = 2;
    private final int RET_NOINTERMEMORY = 3;
    private final int RET_NOEXTMEMORY = 4;
    private final int RET_NOUPDATEVER = 5;
    private final int RET_UNKNOWNERROR = 6;
    
    /**
     * Values for Message.what sent to msgHandler.
     */
    private final int SHOW_INFO_MSG = 0;
    private final int DOWNLOADING_APK_MSG = 1;
    private final int DOWNLOADED_APK_MSG = 2;
    
    public AppInfo(Activity context,Handler appHandler ) {
    	myActivity = context;
    	msgHandler = appHandler;
    	// The language defaults to a string resource until apk_init or apk_checkUpdateVersion
    	// replaces it.
    	updateVersionLang = myActivity.getString(R.string.version_lang);
    }
    
    // Downloads the remote file into localPath, reporting progress to msgHandler
    private int downloadNetworkFile(String filepath){
    	// The result stays RET_UNKNOWNERROR unless the whole body arrives, so an exception or a
    	// cancel returns that code.
    	InputStream in;  
        FileOutputStream out;  
        int retCode = RET_UNKNOWNERROR;
         try {  
        	 // The local name is whatever follows the last '?' or '/', whichever comes later:
        	 // ".../app.apk" gives "app.apk", while ".../get?f=app.apk" gives "f=app.apk".
        	 int queryStart = filepath.trim().lastIndexOf("?") + 1;
        	 int nameStart = filepath.trim().lastIndexOf("/") + 1;
        	 if(queryStart >= nameStart){
        		 fileName = filepath.substring(queryStart);
        	 }
        	 else{
        		 fileName = filepath.substring(nameStart);
        	 }
        	 
        	 URL url=new URL(filepath);  
             URLConnection urlcon=url.openConnection();  
             // getContentLength is -1 when the server sends no length.
             int filelength=urlcon.getContentLength();
             in=urlcon.getInputStream();  
               
             File file=new File(localPath + fileName);  
             // The stream below opens in append mode, so an old file of the same name is removed
             // first; otherwise the new bytes would follow the old ones.
             if(file.exists()){
            	 file.delete();
             }            
               
             out=new FileOutputStream(file, true);  
             byte buffer[]=new byte[1024];  
             int counter = 0;
             int ch;  
             while ((ch = in.read(buffer)) != -1) {  
            	 // The flag is checked before each chunk is written, and it is cleared here so
            	 // that the next download starts uncancelled.
            	 if(isProgressCancel()){
            		 clearProgressCancel();
            		 break;
            	 }
                 out.write(buffer, 0, ch);
                 counter += ch;                 
                 // arg1 is the total number of bytes written so far and arg2 is the content
                 // length, e.g. 3072 of 10000 after three full 1024-byte reads.
                 Message curMsg = new Message();
				curMsg.what = DOWNLOADING_APK_MSG;
				curMsg.arg1 = counter;
				curMsg.arg2 = filelength;
				msgHandler.sendMessage(curMsg);				
             }  
             out.flush();   
             in.close();   
             out.close(); 
             // A cancel leaves counter below the length, so it is not a success; with an unknown
             // length of -1 any count passes.
             if(counter >= filelength){
            	 // Files outside the SD card must be readable by the package installer
            	 if(!localPath.toLowerCase().contains("sdcard")){
            		 File apkFile = new File(localPath + fileName);
            		 apkFile.setReadable(true, false);
            	 }
            	 retCode = RET_SUCCESS;
             }
        } catch(MalformedURLException e) {  
        	 System.out.println(" exception : MalformedURLException ");  
             e.printStackTrace();  
        }catch(Exception e) {  
        	 System.out.println(" exception : IOException ");  
              e.printStackTrace();  
        }
        return retCode; 
    }
    
    /**
     * Returns false for an empty path or a file that does not exist; true means the file existed
     * and a delete was attempted.
     */
    public boolean deleteLocalFile(String filepath){    	
    	boolean retFlag = false;
    	if(!filepath.equals("")){
	    	File file=new File(filepath);
	    	if (file != null){
		    	if(file.exists()){
		    		file.delete();
		    		retFlag = true;
		    	}
	    	}
    	}
    	return retFlag;
    }
    
    /**
     * True only when there is an active network and it reports itself available.
     */
    private boolean isNetworkAvailable(){
    	boolean retFlag = false;
    	ConnectivityManager cManager = (ConnectivityManager)myActivity.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo info = cManager.getActiveNetworkInfo(); 
        if (info!=null && info.isAvailable()) 
        { 
        	retFlag = true;
        }    
        return retFlag;
    }

    /**
     * Compares the remote content length with the free space of directoryPath, both in megabytes,
     * and returns true only when the free space is strictly larger.
     */
    public boolean hasEnoughSpace(String directoryPath,String urlStr){
    
        try { 
            URL url=new URL(urlStr);  
            urlcon=url.openConnection();  
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
        // The length comes from the response header; -1 makes fileSize negative, so any directory
        // passes.
        filelength=urlcon.getContentLength();  
        
        //convert in M                  
        fileSize = filelength/1024.0f/1024.0f;        
             
        mStatFs = new StatFs(directoryPath); 
          
        blockSize = mStatFs.getBlockSize();
        availableBlocks = mStatFs.getAvailableBlocks(); 
        // Integer division truncates the free space to whole megabytes: 3.9 MB free gives 3, so a
        // 3.2 MB file is rejected.
        result = (availableBlocks*blockSize)/1024/1024; 
        if(result > fileSize){	
            return true;
        }
        return false;           
    }
    
    private void showNoNetDialog(){
		new AlertDialog.Builder(myActivity)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.nonettitle)
		.setMessage(R.string.nonetmessage)
		.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();    	
    }
	
    /**
     * Only the MEDIA_MOUNTED state counts; read-only or removed cards return false.
     */
    private boolean isSDcardAvailable(){
	    String state = Environment.getExternalStorageState(); 
	    if(state.equals(Environment.MEDIA_MOUNTED)) 
	    { 
	    	return true;
	    } 
	    return false;
    }
    
    private void showNoSDcardDialog(){
		new AlertDialog.Builder(myActivity)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.downloading)
		.setMessage(R.string.nosdcardmessage)
		.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();  
    }
    
     /**
      * Returns an empty string when the package info or its version name is missing.
      */
     public String getApkSelfVersion() {
         try {  
        	 PackageInfo info = myActivity.getPackageManager().getPackageInfo(
        			 myActivity.getPackageName(), 0);
        	   if(info !=null && info.versionName != null){       		
        		   return info.versionName;
        	   }
         } catch (PackageManager.NameNotFoundException e) {
        	 e.printStackTrace();
         }
         return "";          
     }

     
     /**
      * Opens the file with the system package installer through an ACTION_VIEW intent and the
      * package-archive MIME type.
      */
     public void installApkFile(final String apkfilePath) {
         Intent i = new Intent(Intent.ACTION_VIEW);
         i.setDataAndType(Uri.fromFile(new File(apkfilePath)), "application/vnd.android.package-archive");
         myActivity.startActivity(i); 
     }

     /**
      * The maximum starts at 100, and setProgressDialogValue replaces it with the real total.
      */
     public void showProgressDialog(){
    	 addfileProDialog = new ProgressDialog(myActivity);		     	         
         addfileProDialog.setMax(100);
         addfileProDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);        
         addfileProDialog.setTitle(myActivity.getResources().getString(R.string.downloading));
         addfileProDialog.setButton(myActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() { 
             @Override
             public void onClick(DialogInterface dialog, int which) { 
            	 // The flag is set before the partial file is deleted, so the download loop stops
            	 // at its next chunk.
            	 setProgressCancel();
	     		 File file=new File(localPath + fileName);  
	             if(file.exists()){
	            	 file.delete();
	             }	 
                 dialog.cancel(); 
             } 
         });
         addfileProDialog.setOnKeyListener( new DialogInterface.OnKeyListener(){
 			@Override
 			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 			
 		     	// The back key does the same as the cancel button.
 		     	if(keyCode == KeyEvent.KEYCODE_BACK){
 		     		setProgressCancel();
 		     		File file=new File(localPath + fileName);  
 		            if(file.exists()){
 		           	 file.delete();
 		            }	 
 	                dialog.cancel(); 
 		     	}
 				// Returning false leaves the key event unconsumed, so default dialog handling
 				// still runs.
 				return false;
 			}    		
         	}
         );
         addfileProDialog.show();
     }
    
     /**
      * The field is cleared even when no dialog existed, so repeated calls do nothing.
      */
     public void dismissProgressDialog(){
 	    if(addfileProDialog != null){
 	             addfileProDialog.dismiss();         
 	    }    
 	    addfileProDialog = null;  
     }	
     
     /**
      * Needs the dialog from showProgressDialog still present, because both calls go straight to
      * addfileProDialog.
      */
     public void setProgressDialogValue(int maxValue, int processValue){
    	 addfileProDialog.setMax(maxValue); 
    	 addfileProDialog.setProgress(processValue); 
     }
     
     
     public boolean isProgressCancel(){
    	 return cancelDownloadFlag;
     }
     
     public void setProgressCancel(){
    	 cancelDownloadFlag = true;
     }
     
     public void clearProgressCancel(){
    	 cancelDownloadFlag = false;
     }
     
     // Waiting dialog shown while the update information is fetched
     public ProgressDialog checkVersionProDialog;
     public boolean versionFlag = true;
     /**
      * Back clears versionFlag and dismisses the spinner, and the caller can read versionFlag to
      * tell that the user gave up waiting.
      */
     public void showCheckVersionProgressDialog(){
	     	checkVersionProDialog = new ProgressDialog(myActivity);
	    	checkVersionProDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	checkVersionProDialog.setMessage(myActivity.getResources().getString(R.string.getupgradeinfo));
	    	checkVersionProDialog.setIndeterminate(false);
	    	checkVersionProDialog.setCancelable(true);
	     	checkVersionProDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	     		@Override
	     		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
	     			if (keyCode == KeyEvent.KEYCODE_BACK){
	     				versionFlag = false;
	     				// Back pressed: close the waiting dialog
	     				if(checkVersionProDialog!=null && versionFlag==false){
	     					checkVersionProDialog.dismiss();
	     					checkVersionProDialog = null;
	     				}
	     			}
	     			return false;
	     		}    		
	     		}
	     	);
	    	checkVersionProDialog.show();
     	}
    
     	public void dismissCheckVersionProgressDialog(){
     	}  
     
    /**
     * Stores the service reply in apkInfo for the later steps; a null reply is reported as
     * RET_NOUPDATEVER.
     */
    public int getUpdateVersionInfo(){
	         int ret;
	         if(!isNetworkAvailable()){
	        	 ret = RET_NONETWORK;
	         }
	         else{
	        	 DreSoapAdapter soapAdapter = new DreSoapAdapter();
	        	 if(soapAdapter == null){
	        		 ret = RET_UNKNOWNERROR;
	        	 }
	        	 else{
	        		 apkInfo = soapAdapter.getAppModifyInfo(updateVersionPCode, updateVersionType, updateVersionLang);
	        		 if(apkInfo == null){
	        			 ret = RET_NOUPDATEVER;        			 
	        		 }
	        		 else{
	        			 ret = RET_SUCCESS;
	        		 }
	        	 }        	 
	         }
	         return ret;
    	}
    
	/**
	 * Sets the service parameters without querying, for a later apk_downloadApk.
	 */
	public void apk_init(String pcode, String type, String lang){
    	updateVersionPCode = pcode;
    	updateVersionType = type;
    	updateVersionLang = lang;
    }
	
	/**
	 * Returns RET_SUCCESS only when the remote version is newer than the installed one; the first
	 * three dot-separated parts are compared as integers, so "1.2.10" is newer than "1.2.9".
	 */
	public int  apk_checkUpdateVersion(String pcode, String type, String lang) {
  		int ret;
  		updateVersionPCode = pcode;
    	updateVersionType = type;
    	updateVersionLang = lang;
    	ret = getUpdateVersionInfo();
    	if(ret == RET_SUCCESS){
    		// Fewer than three parts means no update; a non-numeric part makes parseInt throw.
    		String[] verArray = apkInfo.getVersion().split("[.]");
    		if(verArray.length < 3){
    			ret = RET_NOUPDATEVER;
    		}
    		else{
    			int updateMainVer = Integer.parseInt(verArray[0]);
    			int updateSubVer = Integer.parseInt(verArray[1]);
    			int updateBugVer = Integer.parseInt(verArray[2]);
    			boolean updateFlag = false;
    			String curApkVersionInfo =myActivity.getResources().getString(R.string.version_name);
    	    	// 13 is the 8-character prefix plus the shortest "x.y.z", e.g. "1.0.0".
    	    	if(curApkVersionInfo.length() < 13){
    	    		ret = RET_NOUPDATEVER;
    	    	}
    	    	else{
    	    		// The version number follows an 8-character prefix
        			String[] curverArray = curApkVersionInfo.substring(8).split("[.]");
        			if(curverArray.length < 3){
            			ret = RET_NOUPDATEVER;
        			}
        			else{
            			int curMainVer = Integer.parseInt(curverArray[0]);
            			int curSubVer = Integer.parseInt(curverArray[1]);
            			int curBugVer = Integer.parseInt(curverArray[2]);
            			// Main, then sub, then bug version decide in turn; equal versions, or an
            			// older remote one, give no update.
            			if(updateMainVer > curMainVer){
            				updateFlag = true;
            			}else if(updateMainVer == curMainVer){
            				if(updateSubVer > curSubVer){
                				updateFlag = true;
                			}else if(updateSubVer == curSubVer){
                				if(updateBugVer > curBugVer){
                    				updateFlag = true;
                    			}
                			}
                		}
            			if(!updateFlag){
                			ret = RET_NOUPDATEVER;
                		}
                		else{
                			ret = RET_SUCCESS;
                		}
        			}
    	    	}
    		}
    	}
    	return ret;
    }
	
	/**
	 * Runs the version check first if no reply is held, picks storage with enough free space,
	 * records it in localPath and downloads the package there.
	 */
	public int apk_downloadApk(){   
		int ret;
		if(!isNetworkAvailable()){
			ret = RET_NONETWORK;
       	}
       	else{
       		String curStorage;
       		if(apkInfo == null){
       			ret = apk_checkUpdateVersion(updateVersionPCode, updateVersionType, updateVersionLang);
           		if(ret != RET_SUCCESS){
           			return ret;
           		}
       		}
        	// Without a mounted SD card only the internal directory is tried; with one, the SD
        	// card is tried first and the internal directory is the fallback.
        	if(!isSDcardAvailable()){     		
        		curStorage ="/dreye/dict/";
                if(hasEnoughSpace(curStorage, apkInfo.getApkurl())){
                	
                }
                else{
                	return RET_NOINTERMEMORY;
                }         		
        	}   
        	else{
        		curStorage ="/sdcard/";
                if(hasEnoughSpace(curStorage, apkInfo.getApkurl())){
                	
                }
                else{
                	curStorage ="/dreye/dict/";
                    if(hasEnoughSpace(curStorage, apkInfo.getApkurl())){
                    	
                    }
                    else{
                    	return RET_NOINTERMEMORY;
                    } 
                } 
        	}
        	// localPath is set only after a space check passes, so the cancel handlers and
        	// apk_installApk use the directory that was actually chosen.
        	localPath = curStorage;
    		ret = downloadNetworkFile(apkInfo.getApkurl());	
       	}   
		return ret;
    }
	
	/**
	 * Installs whatever file the last download named and always returns RET_SUCCESS, so it should
	 * follow a successful apk_downloadApk.
	 */
	public int apk_installApk(){
		installApkFile(localPath + fileName);
		return RET_SUCCESS;
	}

    
    /**
     * Builds labelled lines from the string resources and the service reply, separated by blank
     * lines, and returns an empty string when no reply is held.
     */
    public String apk_getUpdateVersionDispInfo(){
    	String remoteApkInfo;
    	if(apkInfo != null){
    		remoteApkInfo = myActivity.getResources().getString(R.string.newapkinfo)+"\n\n";
        	remoteApkInfo += myActivity.getResources().getString(R.string.newapkname) + apkInfo.getAppname() +"\n\n";
        	remoteApkInfo += myActivity.getResources().getString(R.string.newapkversion) + apkInfo.getVersion() +"\n\n";
        	remoteApkInfo += myActivity.getResources().getString(R.string.newapktime) + apkInfo.getModifydate() +"\n\n";
        	remoteApkInfo += myActivity.getResources().getString(R.string.newapkdesc) + apkInfo.getDescription();
    	}
    	else{
    		remoteApkInfo = "";
    	}    	
    	return remoteApkInfo;
    }
}
