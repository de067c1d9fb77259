/*
 * Draws a vertical rounded volume bar of a fixed size given at construction, filled from the
 * bottom in proportion to the current value over the maximum. The owner sets both values, then the
 * bar is redrawn from those fields.
 */
package com.evmelin.dreye.mm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 
 * MediaVolumeBarView 
 * Media调整音量进度条
 * 
 */

public class MediaVolumeBarView  extends View  {
	
    private Paint mPaint;
    /**
     * Starts at 1, so drawing before initBar does not divide by zero.
     */
    private int MaxPos = 1;
    private int CurPos = 0;
    
    private int hight ;
    private int width ;
    
	public MediaVolumeBarView(Context context,int iHight,int iWidth) {
		super(context );
		hight = iHight;
		width = iWidth;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	public void initBar(int iMaxPosition) { // 设置进度条最大值
		MaxPos = iMaxPosition;
	}

	public void setProgress(int iCurPosition) { // 设置当前位置
		CurPos = iCurPosition;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {// 绘制事件
		super.onDraw(canvas);


		//  外层圈
		RectF rect = new RectF(0, 0, width, hight); // 左，上，右，下
		mPaint.setColor(0xFFBDA567);
		canvas.drawRoundRect(rect, 5, 5, mPaint);
		
		// 内层圈
		RectF rect1 = new RectF(1, 1, width-1, hight-1); // 左，上，右，下
		canvas.drawRoundRect(rect1, 5, 5, mPaint);
		
		// 进度条
		mPaint.setColor(0xFFFE9807);// 橙
		// The fill is skipped for a zero maximum or a value outside 0..MaxPos.
		if(MaxPos == 0 || CurPos > MaxPos || CurPos < 0 ) //分母不为0  CurPos-在MAXPOS之内
		{

		}
		else
		{
			// 从下往上画，高度按音量比例
			RectF rect2 = new RectF(
					3, 
					(3+ (hight-3-3)* (MaxPos - CurPos) / MaxPos )
					,width-3, hight-3); // 左，上，右，下
			canvas.drawRoundRect(rect2, 5, 5, mPaint);
		}
		

		
	}// #onDraw
	
}//#Class
