/*
 * A list view showing video names with their extensions removed, one column per entry of
 * listItemWidth. Callers set the name array and the column widths, then call setListAdapter. The
 * adapter reads both arrays on every getCount and getView.
 */
package com.evmelin.dreye.mm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 
 * 多媒体播放列表
 * 
 */

public class MMplayListView extends iBaseListView {

	public String[] videoList ; // 影片名 - 数据源
	Context mcontext ;
	
	public int[] listItemWidth ;
	
	public MMplayListView(Context context, AttributeSet attrs ) {
		super(context,attrs);
		this.mcontext = context;			
	}
	
	/**
	 * A null array is ignored, so the previous list stays in place.
	 */
	public void setVideoList(String[] curVideoList)
	{
		if (curVideoList != null) {
		    videoList = curVideoList;		
		}
	}
	
	public void setListItemWidth(int[] arrWidth)
	{
	    listItemWidth = arrWidth;		

	}
	
	
	/**
	 * Must come after setVideoList and setListItemWidth, since the adapter dereferences both.
	 */
	public void setListAdapter() {
		
	    madp = new AppsAdapter();
		setAdapter(madp);
	}

	public class AppsAdapter extends iBaseListView.BaseListAdapter {
		public View getView(int position, View convertView, ViewGroup parent) {
			iListLinear iLn = null;

			//多媒体播放时，显示的是准备好的数组,,去掉后缀名
			String[] msg = new String[] { FileExtension_Truncation(videoList[position]) }; // 选项中的内容

			
			// A recycled row is reused as is. A new row gets one item per column width.
			if (null == convertView) { // 尚未创建列表项
				iLn = new iListLinear(mcontext);
				iLn.CreateItems(listItemWidth.length);
			} else {
				iLn = (iListLinear) convertView;
			}// if

			iLn.SetItemData(position, listItemWidth, msg);
			return iLn;
		}

		public final int getCount() {
			return videoList.length;
		}

		public final Object getItem(int position) {
			return videoList[position];
		}

		/**
		 * Cuts at the last dot, so "clip.mp4" becomes "clip" and "a.b.mp4" becomes "a.b". A name
		 * without a dot is returned unchanged, and null gives "".
		 */
		public String FileExtension_Truncation(String fileName) { // 去掉字符串末尾的 .后缀名 
			String strResult = "";

			if( fileName != null)
			{
				strResult = fileName;
				int nEnd = fileName.lastIndexOf(".");
				if (nEnd >= 0) {
					strResult = fileName.substring(0, nEnd);
				}
				
			}
			
			return strResult;
		}
	}//#AppsAdapter
}
