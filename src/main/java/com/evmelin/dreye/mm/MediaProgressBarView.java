/*
 * Draws a horizontal rounded progress bar of a fixed size given at construction, with a text
 * label. The owner sets the maximum, the current position and the label, then the bar is redrawn
 * from those fields. The fill width is proportional to the current value over the maximum.
 */
package com.evmelin.dreye.mm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * MediaProgressBarView
 * ----------------------------------------------------------
 * 立体Bar，专门用来画Media播放的进度条
 * ----------------------------------------------------------
 */

public class MediaProgressBarView  extends View  {
	
    private Paint mPaint;
    /**
     * Starts at 1, so drawing before initBar does not divide by zero.
     */
    private int MaxPos = 1;
    private int CurPos = 0;
    private String info = "";
    
    private int hight ;
    private int width ;
    
	public MediaProgressBarView(Context context,int iHight,int iWidth) {
		super(context );
		hight = iHight;
		width = iWidth;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(20);
	}

	public void initBar(int iMaxPosition) { // 设置进度条最大值
		MaxPos = iMaxPosition;
	}
	
	public void setProgress(int iCurPosition) { // 设置当前位置
		CurPos = iCurPosition;
	}
	
	public void setProgressInfo(String iProgerssInfo) { // 文字描述信息
		info = iProgerssInfo;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {// 绘制事件
		super.onDraw(canvas);


		//  外层圈
		RectF rect = new RectF(0, 0, width, hight-1); // 左，上，右，下
		mPaint.setColor(0xFFBDA567);
		canvas.drawRoundRect(rect, 10, 10, mPaint);
		
		// 内层圈
		RectF rect1 = new RectF(1, 1, width-1, hight-2); // 左，上，右，下
		canvas.drawRoundRect(rect1, 10, 10, mPaint);
		
		// 进度条
		mPaint.setColor(0xFFFE9807);// 橙
		// The fill is skipped for a zero maximum or a position outside 0..MaxPos, leaving only the
		// frame and text.
		if(MaxPos == 0 || CurPos > MaxPos || CurPos < 0)
		{
			// 数值无效，不画进度
		}
		else
		{
			// Integer math keeps a 3-pixel inset. With width 206, CurPos 50 and MaxPos 100, the
			// right edge is 3 + 200 * 50 / 100 = 103.
			RectF rect2 = new RectF(3, 3, 3+ (width-6)* CurPos / MaxPos , hight-4); // 左，上，右，下
			canvas.drawRoundRect(rect2, 10, 10, mPaint);
		}
		
		mPaint.setColor(0xFF000000);
		// The label starts 8 pixels left of the horizontal centre, with its baseline 5 pixels
		// above the bottom.
		canvas.drawText(info, (width/2)-8, (hight-5), mPaint);
		
	}// #onDraw
	
}//#Class
