/*
 * Draws a row of ten small icons, one of them highlighted, to show roughly where the current image
 * sits among all the images of a folder. The view must be created with an MMEntryView context, and
 * it draws only while that activity's currentTag equals HOME_LAYOUTTAG. Callers must set the image
 * count before the current index, because setImgCur divides by the count to pick the highlighted
 * slot.
 */
package com.evmelin.dreye.mm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * MMStyle2CurView
 * 
 * class: Show Current Cursor
 */

public class MMStyle2CurView extends View {
	public static final int WIDTH = 120; // 背景框宽度  还要根据情况留边【2条边】
	public static final int SIDE_W = 2;
	public static final int HEIGHT = 40;
	public static final int SIDE_H = 9; // 背景条离上面边框的距离（顶到第2个图）
	
	public static final int NUM_SHOW = 10; // 最多显示 10 个图标

	public static final int IMG_W = 6;
	public static final int IMG_H = 6;
	public static final int MARGIN_W = 3; //（满10个图、背景条长度固定时，这里 =3 的话，就每个图片操作11 画图）
	/**
	 * Each icon slot is AVE_W wide, so slot i starts at x = SIDE_W + MARGIN_W + i * AVE_W; the
	 * last slot (i = 9) starts at 2 + 3 + 99 = 104.
	 */
	public static final int AVE_W = 11;  // 每个图片平均占用 宽度

	private MMEntryView myActivity = null;

	private Bitmap current = null;
	private Bitmap others = null;

	/**
	 * Stays 0 until setImgCur runs, so slot 0 is highlighted by default.
	 */
	private int showCur  ; // 要显示在选中状态的序号。注意：这里显示的位置 showCur 不一定 =  imgCur
	private int imgNums ; // 当前文件夹 图片总数
	private int imgCur; // 当前选择图片的序号

	private Paint mPaint = null; // 画笔	
	
	public MMStyle2CurView(Context context,AttributeSet attrs ) {
		super(context,attrs);
		// The cast throws ClassCastException if the view is inflated under any other context type.
		myActivity = (MMEntryView) context;
		init();		
	}

	private void init() {		
		current = createBitmapByRes(R.drawable.myview_current);
		others = createBitmapByRes(R.drawable.myview_others);	
	}

	public Bitmap createBitmapByRes(int resId) { // 根据 资源id 取图
		return BitmapFactory.decodeResource(myActivity.getResources(),
				resId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws nothing unless the host activity's currentTag is HOME_LAYOUTTAG.
		if(myActivity.currentTag != MMEntryView.HOME_LAYOUTTAG)
			return;
		
		Log.i("MMStyle2CurView", "my onDraw....");
		
		// The Paint is built on the first draw and reused on later ones.
		if(mPaint == null)
		{
			mPaint = new Paint();
			mPaint.setAntiAlias(true);//抗锯齿
			mPaint.setFilterBitmap(true);// 位图过滤
		}
		
		//画小图标（针对每个图原始大小是 6 * 6，先不缩放）
		for(int i = 0; i < NUM_SHOW ; i++ )
		{
			// Only the slot equal to showCur gets the current bitmap. If showCur falls outside
			// 0..9, every slot is drawn with the other bitmap.
			if(i == showCur)
				canvas.drawBitmap(current, SIDE_W + MARGIN_W + i * AVE_W , SIDE_H, mPaint); //画到canvas 上
			else
				canvas.drawBitmap(others, SIDE_W + MARGIN_W + i * AVE_W , SIDE_H, mPaint); 
		}


	}
	
	public int getImgNums() {
		return imgNums;
	}

	public void setImgNums(int imgNums) {
		this.imgNums = imgNums;
	}

	public int getImgCur() {
		return imgCur;
	}

	public void setImgCur(int imgCur) {
		this.imgCur = imgCur;
		// Integer division scales the index into the ten slots. For example, imgNums = 25 and
		// imgCur = 7 give 70 / 25 = 2. imgNums must already be positive, or the division throws
		// ArithmeticException.
		showCur = imgCur*NUM_SHOW/imgNums; // 小数取整
	}
}
