/*
 * Text view that starts with 24 sp text, opaque black color and vertically centered text; it
 * serves as the base for list cells.
 */
package com.evmelin.dreye.mm;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class iBaseTextView extends TextView
{
    public iBaseTextView( Context context )
    {
        super( context );
        //设置字体大小：
        setTextSize( 24 );
        //设置颜色：
        setTextColor( 0xFF000000 );//注意：在安卓中颜色值是0x AA RR GG BB
        //设置文字位置：
        setGravity( Gravity.CENTER_VERTICAL );
    }
    
}
