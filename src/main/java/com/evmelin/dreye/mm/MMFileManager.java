/*
 * Lists a directory's entries by name: either multimedia files chosen by extension, or
 * subdirectories. It also copies one video file and logs how long the copy took. Each listing
 * method passes its filter to File.listFiles and returns bare names, or null instead of an empty
 * array.
 */
package com.evmelin.dreye.mm;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;

public class MMFileManager {
	/**
	 * Returns the names of entries ending in mp4, 3gp, dcf, swf or cff, in any case; null when the
	 * path cannot be listed or nothing matches.
	 */
	public String[] getMMFile(String filePathAndName, String fileType,
			int fileAbsPath) {
		File f = new File(filePathAndName);
		if (f == null) {
			return null;
		}
		String[] files = null;
		File[] fs = f.listFiles(new filter());
		if (fs != null) {
			int len = fs.length;
			if (len > 0) {
				files = new String[len];
			}
			if (files == null) {
				return null;
			}
			for (int i = 0; i < len; i++) {
				files[i] = fs[i].getName(); // file name
			}
		}
		return files;
	}

	class filter implements FilenameFilter {

		public boolean accept(File dir, String strTemp) {
			boolean bRet = false;
			int nEnd = 0;
			if (strTemp != null) {
				// Only the text after the last dot counts, so "a.b.mp4" matches and a name with no
				// dot is rejected.
				nEnd = strTemp.lastIndexOf(".");
				if (nEnd >= 0) {
					strTemp = strTemp.substring(nEnd + 1, strTemp.length());

					if (strTemp.equalsIgnoreCase("mp4")) {
						bRet = true;
					} else if (strTemp.equalsIgnoreCase("3gp")) {
						bRet = true;
					} else if (strTemp.equalsIgnoreCase("dcf")) {
						bRet = true;
					} else if (strTemp.equalsIgnoreCase("swf")) {
						bRet = true;
					} else if (strTemp.equalsIgnoreCase("cff")) {
						bRet = true;
					}
				}
			}
			return bRet;
		}

	}

	/**
	 * Same shape as getMMFile, but it keeps directories only.
	 */
	public String[] getMMDir(String filePathAndName, String fileType,
			int fileAbsPath) {
		File f = new File(filePathAndName);
		String[] files = null;
		File[] fs = f.listFiles(new DirFilter());
		if (fs != null) {
			int len = fs.length;

			if (len > 0) {
				files = new String[len];
			}
			for (int i = 0; i < len; i++) {
				files[i] = fs[i].getName(); // dir name
			}
		}
		return files;
	}

	class DirFilter implements FileFilter {
		public boolean accept(File dir) {
			return dir.isDirectory();
		}
	}

	/**
	 * Copies between fixed paths in chunks of 0x30000 bytes and returns true once the end is read.
	 * IOExceptions reach the caller; if the output cannot be opened, the input is closed before
	 * the exception is rethrown.
	 */
	public boolean copyMMFile(String souFile, String desFile)
			throws IOException {
		String srcPath = "/sdcard/dreye/mmr/xz1.mp4";
		FileInputStream fileInStream = new FileInputStream(srcPath);
		if (fileInStream == null) {
			return false;
		} else {
			FileOutputStream fileOutStream;
			try {
				fileOutStream = new FileOutputStream(
						"/sdcard/dreye/dict/mmr/xz1.mp4");
			} catch (IOException e) {
				fileInStream.close();
				throw e;
			}
			if (fileOutStream != null) {

				Calendar cal = Calendar.getInstance();
				long start = cal.getTimeInMillis();
				Log.i("Copy File:", "Start Time=" + start);

				byte b[] = new byte[0x30000];
				int count = 0;
				// Both files are closed whether or not the copy fails.
				try {
					while (true) {
						// A read may return fewer bytes than asked and -1 at the end, so only
						// count bytes are written each time.
						count = fileInStream.read(b, 0, 0x30000);
						if (count == -1) {
							break;
						}
						fileOutStream.write(b, 0, count);
					}
				} finally {
					fileOutStream.close();
					fileInStream.close();
				}

				Calendar cal1 = Calendar.getInstance();
				long end = cal1.getTimeInMillis();
				Log.i("Copy File:", "End Time=" + end);
				long dur = end - start;
				Log.i("Copy Time=", "" + dur);

				return true;
			} else {
				return false;
			}
		}
	}
}
