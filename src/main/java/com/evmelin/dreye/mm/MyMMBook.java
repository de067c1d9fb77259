/*
 * Shows one book cover as a gallery item, drawn as a warped cover image plus name labels on a
 * per-slot background. setMIpath(...) parses a "dir%..." path, records whether the folder has
 * media, takes the folder name as the title and finds a cover file ending in front.png.
 * setLoc(...) then picks the background drawable and size for a gallery slot and builds the cover
 * bitmap and two title bitmaps. The inner MyImageView draws those bitmaps through perspective
 * matrices chosen by the same loc. setMIpath should run before setLoc, because the bitmaps are
 * built from mImgPath, mName and isThereFile and are only built while their fields are null.
 */
package com.evmelin.dreye.mm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

/**
 * Must be created with an MMEntryView as its Context, since the constructor casts it.
 */
public class MyMMBook extends RelativeLayout {
	
	private MMEntryView myActivity = null;
	private MMStyle2 main = null;
	private int bgId;
	/**
	 * Index of the placeholder cover, from 1 to LOST_IMG_COUNT, derived from the folder name's
	 * first character.
	 */
	private int mLostImgType;
	public static final int LOST_IMG_COUNT = 3;	
	private String mIpath = "";
	private String mName = "";
	private String mImgPath = "";
	public MyImageView imgView = null;
	public boolean isLostImg = true;
	/**
	 * Gallery slot, -1 until setLoc runs; it selects the background and every warp point set in
	 * MyImageView.
	 */
	private int loc = -1;
	private boolean isThereFile = false;
	
	public static final String IMG_NAME = "front.png";
	
	public MyMMBook(Context context) {
		super(context);
		// Throws ClassCastException when the context is not an MMEntryView.
		myActivity = (MMEntryView) context;
		main = myActivity.layoutStyle2;					
		imgView = new MyImageView(context);		
		
		addView(imgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));		
	}

	/**
	 * Uses Gallery.LayoutParams, so the sizes only take effect while this view is a Gallery child.
	 */
	public void resetBgInGallery(int w, int h) {
		setBackgroundResource(bgId);
		setLayoutParams(new Gallery.LayoutParams(w, h));
	}	

	public int getLoc() {
		return loc;
	}

	/** Picks the background and size for the given gallery slot, then builds the bitmaps. */
	public void setLoc(int loc) {
		this.loc = loc;		
		switch (loc) {
		case -1:			
			bgId = R.drawable.mmbook_bg_0;			
			resetBgInGallery(122, 351);
			break;
		case 0:			
			bgId = R.drawable.mmbook_bg_0;
			resetBgInGallery(122, 351);
			break;
		case 1:			
			bgId = R.drawable.mmbook_bg_1;
			resetBgInGallery(106, 351);
			break;
		case 2:			
			bgId = R.drawable.mmbook_bg_2;
			resetBgInGallery(132, 351);
			break;
		case 3:			
			bgId = R.drawable.mmbook_bg_3;
			resetBgInGallery(201, 351);	
			break;
		case 4:			
			bgId = R.drawable.mmbook_bg_4;
			resetBgInGallery(132, 351);
			break;
		case 5:			
			bgId = R.drawable.mmbook_bg_5;	
			resetBgInGallery(106, 351);
			break;
		case 6:
			bgId = R.drawable.mmbook_bg_6;
			resetBgInGallery(122, 351);
			break;
		case 7:			
			bgId = R.drawable.mmbook_bg_6;
			resetBgInGallery(122, 351);
			break;
		default:
			break;
		}
		// Each builder skips a bitmap that already exists, so a later setLoc only changes
		// background and warp points unless clear* ran first; a loc outside -1..7 keeps the
		// previous background but MyImageView falls back to the slot 3 warp points.
		setMImg();
		setMText();
		setMText3();
	}	
	
	/**
	 * Drawing a recycled bitmap throws, so each caller nulls the field afterwards and onDraw's
	 * null checks skip it.
	 */
	public void destroyBitmap(Bitmap b) {
		if(null != b) {
			b.recycle();
		}
	}

	public void clearImg() {
		destroyBitmap(imgView.img);
		imgView.img = null;
	}
	
	public void clearText() {
		destroyBitmap(imgView.text);		
		imgView.text = null;
	}
	
	public void clearText3() {
		destroyBitmap(imgView.text3);		
		imgView.text3 = null;
	}
	
	/**
	 * Frees all three bitmaps; the next setLoc rebuilds them from the current path and name.
	 */
	public void clearForBackStage() {
		clearImg();
		clearText();
		clearText3();
	}
	
	/**
	 * Uses a smaller 120x299 size than any setLoc slot.
	 */
	public void resetBGForBackStage() {
		bgId = R.drawable.mmbook_bg_0;
		resetBgInGallery(120, 299);
	}

	public String getMIpath() {
		return mIpath;
	}

	public void setMIpath(String path) {
		this.mIpath = path;	
		// Only the part before the first '%' names the folder, e.g. "/sdcard/books/Foo%1" gives
		// "/sdcard/books/Foo".
		String[] temps = path.split("%");
		String bookDir = temps[0];
		// isThereFile is true when the folder holds media.
		if (myActivity.hasMediaFiles(bookDir)) isThereFile = true;
		else isThereFile = false;
		
		String img = "";			
		
		// isBuiltInFolder also sets mLostImgType, and it is called for every path; built-in
		// folders first look for the cover with "/sdcard" removed, then fall back to the full
		// path.
		if (isBuiltInFolder(path)) {
			img = getImgFilePath(path.replace("/sdcard", ""));								
			if (img.equals("")) img = getImgFilePath(path);
		} else {
			img = getImgFilePath(path);
		}		
		
		setMImgPath(img);			
	}

	/** Returns true if the book folder name matches one of the built-in folder name strings. */
	public boolean isBuiltInFolder(String path) {
		// Compares the folder name with MM_NUM consecutive string resources starting at
		// MM_STARTID.
		int resId = MMEntryView.MM_STARTID;
		int len = MMEntryView.MM_NUM;
		
		for (int i = 0; i < len; i++, resId++) {
			String s = myActivity.getString(resId);
			String[] temps = path.split("%");
			String filePath = temps[0];
			String[] temps_ = filePath.split(File.separator);
			String name = temps_[temps_.length - 1];			
			// The value depends only on name, so each pass sets the same type; when MM_NUM is zero
			// the loop never runs and mLostImgType keeps its previous value.
			setLostImgType(name);

			if (s.equals(name)) return true;
		}

		return false;
	}
	
	private void setLostImgType(String name) {	
		char firstChar = name.charAt(0);
		// Example: a name starting with 'A' (65) gives 65 % 3 + 1 = 3; an empty name makes
		// charAt(0) throw.
		mLostImgType = firstChar % LOST_IMG_COUNT + 1;
	}
		
	/**
	 * Also sets mName to the last folder segment; returns the first listed file whose path ends
	 * with front.png, or "" when the folder can't be listed or has no match.
	 */
	private String getImgFilePath(String path) {	
		String[] temps = path.split("%");
		String bookDir = temps[0];
		String[] temps_ = bookDir.split(File.separator);
		String name = temps_[temps_.length - 1];
		setMName(name);
		
		String temp = "";				
		File bDir = new File(bookDir);		
		File[] fs = bDir.listFiles();
		
		if (fs != null) {
			for (File f : fs) {
				if (f.getAbsolutePath().endsWith(IMG_NAME)) {
					return f.getAbsolutePath();
				}
			}
		} else return temp;
		
		return temp;
	}	

	public void setMIpath(int i) {
		// Reads the path for gallery index i from MMStyle2's list.
		setMIpath(main.bookIpaths.get(i));
	}

	public String getFilePath(String path) {
		String temp = "";
		
		String[] temps = path.split("%");
		temp = temps[0];

		return temp;
	}
	
	/**
	 * Returns the text after the first '%' of mIpath and throws when mIpath has none.
	 */
	private String getPlayType() {
		String temp = "";
		
		String[] temps = mIpath.split("%");		
		temp = temps[1];
		
		return temp;
	}
	
	public String getMName() {
		return mName;
	}

	public void setMName(String name) {
		this.mName = name;
	}

	public String getMImgPath() {
		return mImgPath;
	}

	public void setMImgPath(String imgPath) {
		this.mImgPath = imgPath;		
	}
	
	private void setMImg() {
		// Only loads when no bitmap is held. A failed load falls back to the placeholder chosen by
		// mLostImgType, and isLostImg decides whether the title overlay (text3) is drawn.
		if (imgView.img == null) {
			imgView.img = MMStyle2.loadImgByFilePath(mImgPath, 2);
			if (imgView.img == null) {
				imgView.img = MMStyle2.getLostImg(mLostImgType);
				isLostImg = true;
			} else {
				isLostImg = false;
			}
		}
	}
	
	public void resetMImg() {
		// Placeholder covers are not reloaded.
		if(!isLostImg) imgView.img = MMStyle2.loadImgByFilePath(mImgPath, 2);
	}	
	
	/**
	 * Renders the title into a transparent 192x55 bitmap, white when the folder has media and gray
	 * otherwise.
	 */
	public void setMText() {
		if (imgView.text == null) {
			String text = mName;
			int textSize = 22;			
			Paint p = new Paint();
			int color;
			if (isThereFile) color = Color.WHITE;
			else color = Color.GRAY;
			p.setColor(color);
			p.setTextSize(textSize);
			p.setAntiAlias(true);
			int wText = 192;
			int hText = 55;		
			imgView.text = Bitmap.createBitmap(wText, hText,					
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(imgView.text);
			// drawText takes a baseline: for a 22px title 80px wide, tX = 96 - 40 = 56 and tY = 27
			// + 11 = 38.
			float tX = wText / 2 - (int) p.measureText(mName) / 2;
			float tY = hText / 2 + textSize / 2;
			c.drawColor(Color.TRANSPARENT);
			c.drawText(text, tX, tY, p);
		}
	}
	
	/**
	 * The bold 123x25 title, drawn only over placeholder covers (see onDraw).
	 */
	public void setMText3() {
		if (imgView.text3 == null) {
			String text = mName;
			int textSize = 22;			
			Paint p = new Paint();
			int color;
			if (isThereFile) color = Color.argb(255, 245, 245, 245);
			else color = Color.argb(255, 87, 87, 87);
			p.setColor(color);
			p.setTextSize(textSize);
			p.setTypeface(Typeface.DEFAULT_BOLD);
			p.setAntiAlias(true);
			p.setShadowLayer(1, -1, 0, Color.BLACK);
			p.setShadowLayer(1, 1, 0, Color.BLACK);
			p.setShadowLayer(1, 0, -1, Color.BLACK);
			p.setShadowLayer(1, 0, 1, Color.BLACK);
			int wText = 123;
			int hText = 25;
			imgView.text3 = Bitmap.createBitmap(wText, hText,
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(imgView.text3);
			float tX = wText / 2 - (int) p.measureText(mName) / 2;
			// For the 25px height, tY = 12 + 11 - 4 = 19, lifting the baseline so the text sits
			// centred.
			float tY = hText / 2 + textSize / 2 - 4;
			c.drawColor(Color.TRANSPARENT);
			c.drawText(text, tX, tY, p);
		}
	}	
	
	public boolean isThereFile() {
		return isThereFile;
	}

	public void setThereFile(boolean isThereFile) {
		this.isThereFile = isThereFile;
	}

	/** Draws the cover image and title bitmaps warped onto the book background. */
	class MyImageView extends ImageView {
		/**
		 * Each src/dst pair holds four x,y corners in the order top-left, bottom-left, top-right,
		 * bottom-right, in bitmap and view pixels.
		 */
		float src1[] = null;
		float dst1[] = null;		
		float src2[] = null;
		float dst2[] = null;
		float src3[] = null;
		float dst3[] = null;
		Bitmap img = null;
		Bitmap text = null;
		Bitmap text3 = null;
		private Paint mPaint = null;
		public Matrix mMatrix1 = null;	
		public Matrix mMatrix2 = null;
		public Matrix mMatrix3 = null;

		public MyImageView(Context context) {
			super(context);						
		}
		
		@Override
		protected void onDraw(Canvas canvas) {			
			// Created once on first draw and reused for later frames.
			if (mPaint == null) {
				mPaint = new Paint();
				mPaint.setAntiAlias(true);
				mPaint.setFilterBitmap(true);
			}
			
			// Drawn in this order so both titles sit on top of the cover.
			drawImg(mPaint, canvas);
			
			drawText(mPaint, canvas);		
			
			if (isLostImg) drawText3(mPaint, canvas);			
			
		}
		
		private void drawImg(Paint p, Canvas c) {
			if (img != null) {
				resetMMatrix1();								
				c.drawBitmap(img, mMatrix1, p);
			}
		}
		
		private void resetMMatrix1() {
			mMatrix1 = new Matrix();
			// src1.length >> 1 is 4 point pairs, which lets setPolyToPoly map the bitmap rectangle
			// onto any four-corner shape.
			if (resetMatrix1PolyToPoly())
				mMatrix1.setPolyToPoly(src1, 0, dst1, 0, src1.length >> 1);
		}
		
		private void drawText(Paint p, Canvas c) {			
			if (text != null) {
				resetMMatrix2();
				c.drawBitmap(text, mMatrix2, p);
			}
		}
		
		private void resetMMatrix2() {
			mMatrix2 = new Matrix();
			if (resetMatrix2PolyToPoly())
				mMatrix2.setPolyToPoly(src2, 0, dst2, 0, src2.length >> 1);			
		}
		
		private void drawText3(Paint p, Canvas c) {			
			if (text3 != null) {
				resetMMatrix3();
				c.drawBitmap(text3, mMatrix3, p);
			}
		}
		
		private void resetMMatrix3() {
			mMatrix3 = new Matrix();
			if (resetMatrix3PolyToPoly())
				mMatrix3.setPolyToPoly(src3, 0, dst3, 0, src3.length >> 1);			
		}
		
		private boolean resetMatrix3PolyToPoly() {
			int wText = text3.getWidth();
			int hText = text3.getHeight();		

			// The full text3 rectangle, mapped onto the slot's label area below.
			src3 = new float[] { 0, 0, 0, hText, wText, 0, wText, hText };	
			
			// Slots -1, 0, 6 and 7 share one shape; any other loc uses the slot 3 shape.
			switch (loc) {
			case -1:
				dst3 = new float[] { 26, 114, 26, 128, 95, 114, 95, 128 };	
				break;
			case 0:
				dst3 = new float[] { 26, 114, 26, 128, 95, 114, 95, 128 };	
				break;
			case 1:
				dst3 = new float[] { 16, 113, 16, 127, 86, 106, 86, 124 };	
				break;
			case 2:
				dst3 = new float[] { 22, 104, 22, 122, 104, 95, 104, 117 };
				break;
			case 3:
				dst3 = new float[] { 40, 88, 40, 113, 163, 88, 163, 113 };
				break;
			case 4:
				dst3 = new float[] { 32, 97, 32, 118, 114, 102, 114, 121 };
				break;
			case 5:
				dst3 = new float[] { 26, 109, 26, 126, 87, 114, 87, 129 };
				break;
			case 6:
				dst3 = new float[] { 26, 114, 26, 128, 95, 114, 95, 128 };	
				break;
			case 7:
				dst3 = new float[] { 26, 114, 26, 128, 95, 114, 95, 128 };	
				break;
			default:
				dst3 = new float[] { 40, 88, 40, 113, 163, 88, 163, 113 };
				break;
			}			

			return true;
		}
		
		private boolean resetMatrix1PolyToPoly() {
			int wImg = img.getWidth();
			int hImg = img.getHeight();		

			// Example at loc 0: a 100x200 cover maps (0,0) to (26,77) and (100,200) to (101,185),
			// whatever its size.
			src1 = new float[] { 0, 0, 0, hImg, wImg, 0, wImg, hImg };	
			
			switch (loc) {
			case -1:
				dst1 = new float[] { 26, 77, 26, 185, 101, 77, 101, 185 };				
				break;
			case 0:
				dst1 = new float[] { 26, 77, 26, 185, 101, 77, 101, 185 };
				break;
			case 1:
				dst1 = new float[] { 14, 72, 14, 187, 87, 57, 87, 194 };				
				break;
			case 2:
				dst1 =  new float[] { 18, 54, 18, 198, 107, 36, 107, 205 };	
				break;
			case 3:
				dst1 = new float[] { 34, 23, 34, 209, 167, 23, 167, 209 };
				break;
			case 4:
				dst1 = new float[] { 24, 36, 24, 204, 114, 55, 114, 194 };				
				break;
			case 5:
				dst1 = new float[] { 21, 64, 21, 190, 88, 78, 88, 183 };				
				break;
			case 6:
				dst1 = new float[] { 21, 77, 21, 181, 94, 77, 94, 181 };				
				break;
			case 7:
				dst1 = new float[] { 21, 77, 21, 181, 94, 77, 94, 181 };				
				break;
			default:
				dst1 = new float[] { 34, 23, 34, 209, 167, 23, 167, 209 };
				break;
			}			

			return true;
		}
		
		private boolean resetMatrix2PolyToPoly() {
			int wText = text.getWidth();
			int hText = text.getHeight();

			src2 = new float[] { 0, 0, 0, hText, wText, 0, wText, hText };
			
			// Slots -1, 0, 6 and 7 share one shape and unknown slots take the slot 3 shape, as for
			// the cover.
			switch (loc) {
			case -1:
				dst2 = new float[] { 0, 196, 0, 227, 120, 196, 120, 227 };				
				break;
			case 0:
				dst2 = new float[] { 0, 196, 0, 227, 120, 196, 120, 227 };
				break;
			case 1:
				dst2 = new float[] { 0, 200, 0, 233, 100, 213, 100, 253 };				
				break;
			case 2:
				dst2 = new float[] { 0, 214, 0, 256, 130, 232, 130, 285 };				
				break;
			case 3:
				dst2 = new float[] { 3, 230, 3, 285, 195, 230, 195, 285 };
				break;
			case 4:
				dst2 = new float[] { 0, 232, 0, 284, 130, 213, 130, 256 };
				break;
			case 5:
				dst2 = new float[] { 0, 213, 0, 256, 102, 200, 102, 232 };
				break;
			case 6:
				dst2 = new float[] { 0, 196, 0, 227, 120, 196, 120, 227 };
				break;
			case 7:
				dst2 = new float[] { 0, 196, 0, 227, 120, 196, 120, 227 };
				break;
			default:
				dst2 = new float[] { 3, 230, 3, 285, 195, 230, 195, 285 };
				break;
			}	
			return true;
		}
		
	}

}
