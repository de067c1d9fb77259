/*
 * Shows the activity's mmFiles list as a Gallery of MyMMBook views, with an MMStyle2CurView
 * position indicator, and refreshFiles builds one book per path. Selecting an item stores it as
 * the adapter's mIndex, re-places each visible child around it and clears the back stage of books
 * seven positions away. Clicking the selected item opens it through the activity and, if its cover
 * was missing, tries to make one from the first frame. When MMUtil.isHasRight fails, the
 * constructor finishes the activity instead of building anything.
 */
package com.evmelin.dreye.mm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class MMStyle2 extends LinearLayout {
	private MMEntryView myActivity = null;
	
	private MMStyle2CurView mCurView = null;
	public Gallery galleryBooks = null;
		
	private BooksGalleryAdapter booksGalleryAdapter = null;
	private ArrayList<MyMMBook> books = null;
	public final int BOOKS_CURRENTSIZE = 7;
	
	public ArrayList<String> bookIpaths = null;
	
	public int booksSize = 0;
	public int firstSelected;		
	
	public MMStyle2(Context context) {
		super(context);
		
		// The context must be an MMEntryView, which supplies mmFiles and goToView.
		this.myActivity = (MMEntryView) context;					
    	
    	LayoutInflater inflater = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_style2, null);
		addView(layout);
		
		if (!MMUtil.isHasRight(myActivity)) {
			myActivity.finish();
		} else {
			this.initViews();
			this.init();
		}
	}
	
	// releases the back-stage resources of every book
	public void destroyStyle2() {		
		for (int i = 0; i < this.booksSize; i++) {
			MyMMBook book = books.get(i);
			book.clearForBackStage();
		}
		
		System.gc();
	}
	
	private void initViews() {
		this.galleryBooks = (Gallery)findViewById(R.id.style2entryview_inflipper_books);
		this.mCurView = (MMStyle2CurView)findViewById(R.id.style2style2_curview);
		
		this.galleryBooks.setOnItemClickListener(galleryBooksOnItemClickListener);
		this.galleryBooks.setOnItemSelectedListener(galleryBooksOnItemSelectedListener);		
	}
	
	private void init() {
		// The static fallback images are decoded again on every init, so a new instance replaces
		// the ones getLostImg returns.
		forLostImg1 = createBitmapByRes(R.drawable.forlostimg1);
		forLostImg2 = createBitmapByRes(R.drawable.forlostimg2);
		forLostImg3 = createBitmapByRes(R.drawable.forlostimg3);
		
		this.refreshFiles();
	}
	
	public void refreshFiles() {		
		// A missing list counts as empty. The count, the indicator, the book list and the adapter
		// are all rebuilt from it, so a second call drops the old MyMMBook views.
		bookIpaths = this.myActivity.mmFiles;
		if (bookIpaths == null) {
			bookIpaths = new ArrayList<String>();
		}
		booksSize = bookIpaths.size();
		this.mCurView.setImgNums(booksSize);
		
		books = new ArrayList<MyMMBook>();
		for (int i=0; i < booksSize; i++) {
			MyMMBook book = new MyMMBook(myActivity);
			book.setTag(i);
			books.add(book);
		}
		
		booksGalleryAdapter = new BooksGalleryAdapter(myActivity);
		galleryBooks.setAdapter(booksGalleryAdapter);
	
		// With 10 books the first selection is 7/2 = 3; with 5 books it is 5/2 = 2; with none it
		// is 0.
		if (booksSize > BOOKS_CURRENTSIZE) {
			firstSelected = (BOOKS_CURRENTSIZE / 2);
		} else {
			firstSelected = booksSize / 2;
		}		
		
		galleryBooks.setSelection(firstSelected);
	}
	
	private AdapterView.OnItemClickListener galleryBooksOnItemClickListener = new AdapterView.OnItemClickListener() {		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			MyMMBook book = books.get(position);
			
			// Only a click on the item that is already selected opens it.
			if (position == booksGalleryAdapter.mIndex) {	
				if (myActivity.goToView(book.getMIpath())) {
					if (book.isLostImg) {
						// The path from getFilePath is the folder that is scanned and that holds
						// front.png. saveFirstFrame returns true while the cover is still missing,
						// so isLostImg stays set and a later click tries again.
						MMForFirstFrame ff = new MMForFirstFrame(book.getFilePath(book.getMIpath()));
						boolean isLost = ff.saveFirstFrame();
						book.isLostImg = isLost;
						book.resetMImg();
						
						booksGalleryAdapter.notifyDataSetChanged();
					}					
				}
			}
		}
	};
	
	public static Bitmap forLostImg1 = null;
	public static Bitmap forLostImg2 = null;
	public static Bitmap forLostImg3 = null;
	/*
	 *  type are 1,2,3; any other value gets the first image
	 */
	public static Bitmap getLostImg(int type) {		
		Bitmap forMimg = null;
		switch (type) {
		case 1:
			forMimg = forLostImg1;
			break;

		case 2:
			forMimg = forLostImg2;
			break;
			
		case 3:
			forMimg = forLostImg3;
			break;
			
		default:
			forMimg = forLostImg1;
			break;
		}
		
		return forMimg;
	}
	
	private void refreshGallery(AdapterView<?> parent, int index) {		
		for (int i=0; i < parent.getChildCount(); i++) {
			MyMMBook bookLayout = (MyMMBook) parent.getChildAt(i);
			setConfigInGallery(bookLayout, index);
		}
	}
	
	/**
	 * Places a child by its tag, the book index, relative to the selected index: book 5 with index
	 * 4 gets 5 - 4 + 3 = 4, one right of centre.
	 */
	private void setConfigInGallery(MyMMBook bookLayout, int index) {		
		// 3 is the centre location
		int loc = Integer.valueOf(""+bookLayout.getTag()) - index + 3;
		
		bookLayout.setLoc(loc);
	}	

	private AdapterView.OnItemSelectedListener galleryBooksOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,	long id) {			
			// mIndex is set first so that getView and later clicks use the new selection.
			booksGalleryAdapter.mIndex = position;
			
			refreshGallery(parent, position);
			clearPassedStageBook(position);
			
			mCurView.setImgCur(position);
			mCurView.postInvalidate();
		}
		
		@Override
		public void onNothingSelected(android.widget.AdapterView<?> arg0) {
		}
	};
	
	private void clearPassedStageBook(int index) {
		boolean isMinSide = true;
		boolean isMaxSide = true;		
		
		// Only the two books exactly seven places away are reset: with index 10 and 20 books,
		// books 3 and 17. toMinSide must be above zero, so book 0 is never reset this way, and
		// toMaxSide must be below size - 1.
		int toMinSide = index - BOOKS_CURRENTSIZE;
		int toMaxSide = index + BOOKS_CURRENTSIZE;
		
		if (toMinSide > 0) {
			isMinSide = true;
		} else {
			isMinSide = false;
		}
		
		if (toMaxSide < books.size() - 1) {
			isMaxSide = true;
		} else {
			isMaxSide = false;
		}
		
		if (isMinSide) {
			toMinSide = index - BOOKS_CURRENTSIZE;
			books.get(toMinSide).resetBGForBackStage();
		}
		
		if (isMaxSide) {
			toMaxSide = index + BOOKS_CURRENTSIZE;
			books.get(toMaxSide).resetBGForBackStage();
		}
	}
	
    /**
     * getView returns the prebuilt MyMMBook for each position, without using convertView, after
     * setting its path and its place relative to mIndex.
     */
    class BooksGalleryAdapter extends BaseAdapter {
        public int mIndex = 0;

        public BooksGalleryAdapter(Context c) {            
            mIndex = 0;
        }

        public int getCount() {
            return books.size();
        }

        public Object getItem(int position) {
        	return books.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
  
        public View getView(int position, View convertView, ViewGroup parent) {
        	MyMMBook bookLayout;
	        
	        if (getCount() == 0) {
	            return null;
	        }
	        
	        bookLayout = books.get(position);
	        bookLayout.setMIpath(bookIpaths.get(position));
	        
	        setConfigInGallery(bookLayout, mIndex);
	        
	        return bookLayout;
        }  
    }
    
    public Bitmap createBitmapByRes(int resId) {
    	return BitmapFactory.decodeResource(myActivity.getResources(), resId);
    }
	
	public static Bitmap loadImgByFilePath(String filePath, int resize) {		
		Bitmap bm = null;
	    BitmapFactory.Options mOptions = new BitmapFactory.Options();
	    mOptions.inDither = false;
	    mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	    mOptions.inSampleSize = resize;
	    
	    try {
			URL url = new URL("file://" + filePath);
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			bm = BitmapFactory.decodeStream(bis, null, mOptions);
			bis.close();
		} catch (IOException e) {
			Log.e("TAG", "loadImgByFilePath err.");
			e.printStackTrace();
		}
	    
	    return bm;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);		
	}

}
