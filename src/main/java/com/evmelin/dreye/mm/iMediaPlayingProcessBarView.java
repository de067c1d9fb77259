/*
 * Draws a rounded progress bar whose length is the current position's share of the maximum, within
 * a width and height fixed at construction. Callers set the maximum, the position and the color,
 * and the bar reflects them on the next draw.
 */
package com.evmelin.dreye.mm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class iMediaPlayingProcessBarView extends View 
{
	private int MaxPos = 1;
	private int CurPos = 0;
	
	private Paint mPaint;
	
	private String info = "";
	private int barColor =  0xfffe9807;
	private int hight,width;
	
	public iMediaPlayingProcessBarView(Context context, int iHight ,int iWidth)
	{
		super(context);
		
		hight = iHight;
		width = iWidth;
		
		mPaint = new Paint(); 
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(20);
		
	}
	
	public void initBar(int iMaxPosition)
	{
		MaxPos = iMaxPosition;
	}
	
	public void setProgress(int iCurPosition)
	{
		CurPos = iCurPosition;
	}
	
	public void setProgressInfo(String iProgerssInfo)
	{
			info = iProgerssInfo;
	}
	
	public void setProgressbarColor(int iColor)
	{
		barColor = iColor;
	}
	
	@Override
	 protected void onDraw(Canvas canvas) 
	 {
		
		super.onDraw(canvas);

		mPaint.setColor(barColor);
		
		// Nothing is drawn when the maximum is zero or the position falls outside 0 to MaxPos.
		if ((MaxPos==0)||(CurPos>MaxPos)||(CurPos<0))
			return;
		
		// Example: width 300, CurPos 45 and MaxPos 180 give a bar 75 wide. The top edge sits at 2,
		// and hight is the bottom edge.
		RectF rect = new RectF(0,2,width*CurPos/MaxPos,hight); 
			
		canvas.drawRoundRect(rect, 6f, 6f, mPaint);//圆角矩形

	 }
}
