/*
 * Shows a list whose rows hold text cells and a quick button, and tracks which row is selected,
 * playing or paused. The inner adapter keeps these three positions. On each change it finds the
 * affected row by looking up the view whose id equals that position; SetItemData assigns that id
 * when a row is bound. The row then picks its background, text color and quick-button visibility
 * from those positions and from the drawable ids and colors stored on the outer view. Rows read
 * those fields only when their state is applied, so a later change reaches a row on its next state
 * change or rebind.
 */
package com.evmelin.dreye.mm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

public  abstract class iBaseListView extends ListView
{
    Handler mHandler = null; 
    Context mcontext;
    int mUIStyle = 0;
    /**
     * Every position method below calls into this adapter, so it must be non-null before any of
     * them run; nothing in this class assigns it.
     */
    BaseListAdapter madp;
    
    /**
     * SetSelected reads this to choose between the focused and unfocused selected backgrounds.
     */
    boolean listviewFocused = false;
    
    /**
     * Drawable resource ids used as row backgrounds, 0 until set; the rows apply residUnSelected,
     * residFocusSelected and residUnFocusSelected.
     */
    int residUnSelected = 0;
    int residSelected = 0;
    int residPlaying = 0;
    int residSelPlaying = 0;
    int residFocusSelected = 0;
    int residUnFocusSelected = 0;
    
    /**
     * ARGB text colors for the playing row and for all other rows.
     */
    int fontcolorPlaying = Color.WHITE;
    int fontcolorUnPlaying = Color.BLACK;
    
    /**
     * SetItemData attaches these to each row's quick button, so a listener set later reaches a row
     * only when that row is next bound.
     */
    android.view.View.OnClickListener quickBtnClickListener;
    android.view.View.OnTouchListener quickBtnTouchListener;
    
	public  iBaseListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mcontext = context;
		// This lets the requestFocus call in setSelPos take focus while the device is in touch
		// mode.
		setFocusableInTouchMode(true);
		
        //背景透明：
        this.setCacheColorHint(Color.TRANSPARENT);
        //无分割线：
        setDividerHeight(0);
	}
	
	public final void SetHandle(Handler pHand)
	{
		mHandler  = pHand;
	}
	
	public int getCurPos()
	{
		return madp.getCurPos();
	}
	
	/**
	 * Clamps the position into the list range before the adapter marks it. With 5 items, 9 becomes
	 * 4 and -3 becomes 0. With an empty list, count-1 gives -1, which the second check raises to
	 * 0.
	 */
	public int setCurPos(int position)
	{
	    int pos = position;
	    if( pos >= this.getCount())
	        pos = this.getCount()-1;
	    if( pos < 0 )
	        pos = 0;
	    
        madp.SetSelect( pos );
        return pos;
	}
	
    public void setUIStyle(int uiStyle)
    {
    	mUIStyle = uiStyle;
    }
    
    /**
     * Takes focus, clamps and marks the row through the adapter, then scrolls with the clamped
     * value, so the ListView selection and the adapter's selectedPosition agree.
     */
    public void setSelPos( int position )
	{
    	iLog.i("----  iBaseListView  ----", "    setSelPos", iLog.getLineNumber(new Exception()));
        this.requestFocus();
        int pos = this.setCurPos(position);
        this.setSelection(pos);
	}
    
    /**
     * The adapter also clears any pausing position as part of this call.
     */
    public void setPlayingPos( int position )
    {
    	iLog.i("----  iBaseListView  ----", "    setPlayingPos", iLog.getLineNumber(new Exception()));
        madp.SetPlayingPosition(position);
    }
    
    public void setPausingPos( int position )
    {
    	iLog.i("----  iBaseListView  ----", "setPausingPos", iLog.getLineNumber(new Exception()));
    	
        madp.SetPausingPosition(position);
    }
    
	public void setFocused( boolean bFocused )
	{
		// The flag is stored before the row is updated, so rows bound later through SetSelected
		// use the same focused look.
		listviewFocused = bFocused;
		madp.SetSelectedListItem_Focused( bFocused );
	}
    
    public void setResourceID_unselectd( int resid)
    {
    	residUnSelected = resid;
    }
    
    public void setResourceID_selectd( int resid)
    {
    	residSelected = resid;
    }
    
    public void setResourceID_playing( int resid)
    {
    	residPlaying = resid;
    }
    
    public void setResourceID_selplaying( int resid)
    {
    	residSelPlaying = resid;
    }
    
    public void setResourceID_focusselected( int resid)
    {
        residFocusSelected = resid;
    }
    
    public void setResourceID_unfocusselected( int resid)
    {
        residUnFocusSelected = resid;
    }  
    
    public void setFontColor_playing( int argb )
    {
        fontcolorPlaying = argb;
    }
    
    public void setFontColor_unplaying( int argb )
    {
        fontcolorUnPlaying = argb;
    }
    
    public void setQuickBtnOnClickListener( android.view.View.OnClickListener l )
    {
    	quickBtnClickListener = l;
    }
    
    public void setQuickBtnOnTouchListener( android.view.View.OnTouchListener l )
    {
    	quickBtnTouchListener = l;
    }
    
    
    protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) 
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
    
    /**
     * Holds selectedPosition, playingPosition and pausingPosition, where -1 means none, and pushes
     * each change to the attached row whose id matches. Rows that are not attached are skipped
     * here; they pick up the state again from these fields when SetItemData binds them. Subclasses
     * must provide getCount, getItem and getView.
     */
    public abstract class BaseListAdapter extends BaseAdapter
    {
    	int selectedPosition = -1;
    	int playingPosition = -1;
    	
        /**
         * State codes that ChangePlayingState chooses from two facts, whether the row is playing
         * and whether it is the selected row, and passes to iListLinear.SetPlayingState.
         */
        final int ITEMSTATE_UNSELECTED = 1;
        final int ITEMSTATE_SELECTED = 2;
        final int ITEMSTATE_PLAYING = 3;
        final int ITEMSTATE_SELPLAYING = 4;
    	
        public void SetSelect( int position )
        {
        	iLog.i("----  BaseListAdapter  ----", "     SetSelect", iLog.getLineNumber(new Exception()));
            
            // The previous row is cleared before selectedPosition moves; with selectedPosition at -1 the
            // lookup finds no view and nothing is cleared.
            if( selectedPosition != position )
            {
                changeSelected(selectedPosition, false);
                selectedPosition = position;
            }

            // This runs even when position equals selectedPosition, which repaints the highlight
            // on a row that was rebuilt.
            changeSelected(position, true);
        }
        
        void changeSelected(int position, boolean selected )
        {
        	iLog.i("====  BaseListAdapter  ====", "     changeSelected", iLog.getLineNumber(new Exception()));
            
        	// Rows get their id from SetItemData, so this finds the row bound to this position
        	// only while it is attached to the list.
        	iListLinear l =  (iListLinear)findViewById( position );
        	if( l != null )
        		l.SetSelected( selected );
        }
        
        /**
         * When focus returns, the selected row is highlighted and the list scrolls to it. On focus
         * loss the row is drawn as unselected, but selectedPosition is kept. Nothing happens if no
         * row has been selected.
         */
        public final void onFocusChanged(boolean bfocus)
        {
        	iLog.i("----  BaseListAdapter  ----", "     onFocusChanged, selectedPosition = " + selectedPosition + ", bfocus = " + bfocus, iLog.getLineNumber(new Exception()));
            
            if( selectedPosition != -1 )
            {
                changeSelected(selectedPosition, bfocus);
                if( bfocus )
                	setSelection(selectedPosition);
            }
        }
        
        public final int getCurPos()
        {
            return selectedPosition;
        }
        
        public final long getItemId(int position)
        {
        	iLog.i("----  BaseListAdapter  ----", "     getItemId  position =" + position, iLog.getLineNumber(new Exception()));
            // The id is the position itself, which matches the row ids set in SetItemData.
            return position;
        }
        
        /**
         * A position of -1 clears the playing row, and any value of zero or more moves it. Other
         * negative values leave playingPosition unchanged. Every call ends by clearing the pausing
         * position. Example: selected 2, playing 2, then a call with 5 sets row 2 to
         * ITEMSTATE_SELECTED and row 5 to ITEMSTATE_PLAYING.
         */
        public void SetPlayingPosition( int position )
        {
        	iLog.i("----  BaseListAdapter  ----", "     SetPlayingPosition", iLog.getLineNumber(new Exception()));
            
            if( position == -1 )
            {
                ChangePlayingState(playingPosition, false );
                playingPosition = position;
            }
            if( position >= 0 )
            {    
                // The old row is reset before playingPosition moves, because ChangePlayingState
                // compares against selectedPosition, not against the playing position.
                ChangePlayingState(playingPosition, false );
                playingPosition = position;
                ChangePlayingState( position, true );
            }
			SetPausingPosition(-1);
        }
        
        /**
         * Example: with selectedPosition 3, ChangePlayingState(3, true) gives
         * ITEMSTATE_SELPLAYING, and ChangePlayingState(4, false) gives ITEMSTATE_UNSELECTED.
         */
        private void ChangePlayingState(int position, boolean playing )
        {
        	iLog.i("====  BaseListAdapter  ====", "     ChangePlayingState", iLog.getLineNumber(new Exception()));
            
            iListLinear itemView =  (iListLinear)findViewById( position );
            if( itemView!=null )
            {
                if( playing )
                {
                    if( position == selectedPosition )
                        itemView.SetPlayingState(  ITEMSTATE_SELPLAYING );
                    else
                        itemView.SetPlayingState(  ITEMSTATE_PLAYING );
                }
                else
                {
                    if( position == selectedPosition )
                        itemView.SetPlayingState( ITEMSTATE_SELECTED );
                    else
                        itemView.SetPlayingState( ITEMSTATE_UNSELECTED );
                }
            }
        }
        
        /**
         * -1 means no row is paused. SetPlayingPosition resets this on every call, so a pause has
         * to be set after the playing position.
         */
        int pausingPosition = -1;
        public void SetPausingPosition(int position)
        {
        	pausingPosition = position;
            // pausingPosition is set before ChangePausingState, because the row's
            // SetPausingState reads it by comparing against its own id.
            ChangePausingState(position);
        	
        	// A paused row that is not the playing row only produces a log message; the row state
        	// has already been applied above.
        	if( pausingPosition >= 0 )
	        	if( pausingPosition != playingPosition )
	        	{
				iLog.i("...BaseListAdapter...", "SetPausingPosition...ERROR...", iLog.getLineNumber(new Exception()));
	        	}
        }
        
        private void ChangePausingState(int position)
        {
			iLog.i("...BaseListAdapter...", "ChangePausingState", iLog.getLineNumber(new Exception()));
            
            // Only the row at this position is refreshed; with -1 the lookup finds no row.
            iListLinear itemView =  (iListLinear)findViewById( position );
            if( itemView!=null )
            {
                itemView.SetPausingState();
            }
        }

        /**
         * Swaps only the selected row's background between the focused and unfocused drawables;
         * text colors and the quick button stay as they are.
         */
        public void SetSelectedListItem_Focused( boolean bFocused )
        {
        	iLog.i("====  BaseListAdapter  ====", "     SetSelectedListItem_Focused", iLog.getLineNumber(new Exception()));

            if( selectedPosition != -1 )
            {
            	iListLinear l =  (iListLinear)findViewById( selectedPosition );
            	if( l!=null )
            	{
            		l.SetSelectedListItem_Focused( bFocused );
            	}
            }
        }
        
        /**
         * A single-line text cell that ends in an ellipsis when the text is too long; its color
         * comes from the outer view's playing and unplaying colors.
         */
        public class iListItem extends iBaseTextView
        {
            public iListItem( Context context )
            {
                super( context );
                
                //设置文字位置：
                setEllipsize( TextUtils.TruncateAt.END );
                setSingleLine(true);
                
                setPadding(2, 8, 2, 7);
            }
            
            /**
             * Uses fixed white and black, not the colors configured on the outer view.
             */
            public  void  SetFocus( boolean focused )
            {
                if( focused == true )
                    setTextColor( Color.WHITE );
                else
                    setTextColor( Color.BLACK );
            }
            
            /**
             * For styles 0 and 1 the color depends only on bPlaying: fontcolorPlaying when
             * playing, fontcolorUnPlaying otherwise. Any other style leaves the current color.
             */
            public void SetFontColor( int uiStyle, boolean bSelected, boolean bPlaying )
            {
                switch( uiStyle )
                {
                case 0://注意：在安卓中颜色值是0x AA RR GG BB
                    if( bSelected == true )
                    {
                        if( bPlaying )
                            setTextColor( fontcolorPlaying );
                        else
                            setTextColor( fontcolorUnPlaying );
                    }
                    else
                    {
                        if( bPlaying )
                             setTextColor( fontcolorPlaying );
                        else
                            setTextColor( fontcolorUnPlaying );
                    }
                    break;
                    
                case 1://注意：在安卓中颜色值是0x AA RR GG BB
                    if( bSelected == true )
                    {
                        if( bPlaying )
                            setTextColor( fontcolorPlaying );
                        else
                            setTextColor( fontcolorUnPlaying );
                    }
                    else
                    {
                        if( bPlaying )
                            setTextColor( fontcolorPlaying );
                        else
                            setTextColor( fontcolorUnPlaying );
                    }
                    break;
                    
                default:
                    break;
                }
            }
            
            public void SetPlaying(boolean bPlaying )
            {
                if( bPlaying )
                    setTextColor( fontcolorPlaying );
                else
                    setTextColor( fontcolorUnPlaying );
            }
        }
        
        /**
         * One row: the text cells in t followed by the quick button. CreateItems builds both, and
         * it must run before any other method here, since they all use t or btnQuickBtn.
         */
        public class iListLinear extends LinearLayout
        {
            iListItem[] t;
            Button btnQuickBtn;
            
            boolean single = true;
            boolean bFocused = false;
            boolean bPlaying = false;
			/**
			 * True when this row is the paused row; setQuickBtnBackground reads it only when the
			 * row is both playing and selected.
			 */
			boolean bPausing = false;
            

            public iListLinear( Context context )
            {
                super( context );
                
                setGravity(Gravity.CENTER_VERTICAL);
                // The minimum height is in pixels.
                setMinimumHeight(35);
            }

        	public void SetSelectedListItem_Focused( boolean bFocused )
        	{
        		iLog.i("----  iListLinear  ----", "    SetSelectedListItem_Focused", iLog.getLineNumber(new Exception()));
                
                if( bFocused )
                	setBackgroundResource( residFocusSelected );
                else
        			setBackgroundResource( residUnFocusSelected );
        	}
            
            public void SetPlayingState( int state )
            {
            	iLog.i("----  iListLinear  ----", "    SetPlayingState", iLog.getLineNumber(new Exception()));

				// bPausing is cleared first, so after this call a row that is both playing and
				// selected shows no quick button until SetPausingState or SetSelected runs again.
				bPausing = false;
            	
                switch( state )
                {
                case ITEMSTATE_UNSELECTED:   
                    for ( int i=0; i< t.length; i++ )
                        t[i].SetFontColor(mUIStyle, false, false);
                    setQuickBtnBackground(false, false);
                    break;
                    
                case ITEMSTATE_SELECTED:
                    for ( int i=0; i< t.length; i++ )
                        t[i].SetFontColor(mUIStyle, true, false);
                    setQuickBtnBackground(false, true);
                    break;
                    
                case ITEMSTATE_PLAYING:
                    for ( int i=0; i< t.length; i++ )
                        t[i].SetFontColor(mUIStyle, false, true);
                    setQuickBtnBackground(true, false);
                    break;
                    
                case ITEMSTATE_SELPLAYING:
                    for ( int i=0; i< t.length; i++ )
                        t[i].SetFontColor(mUIStyle, true, true);
                    setQuickBtnBackground(true, true);
                    break;
                    
                // For any other code only the cleared bPausing flag changes.
                default:
                        break;
                }
            }
			
            /**
             * Recomputes bPausing and selection from the adapter's positions, then updates the
             * button as it would for a row that is not playing. As a result the button shows
             * whenever this row is selected.
             */
            public void SetPausingState()
            {
            	boolean selected;
            	
				if( this.getId()==pausingPosition)
					bPausing=true;
				else
					bPausing=false;

				if( this.getId()==selectedPosition)
					selected=true;
				else
					selected=false;
				setQuickBtnBackground(false, selected);
            }
            
            public void SetSelected(boolean selected )
            {
            	// Playing and pausing are derived from the row id rather than stored per row, so a
            	// recycled row picks up the right state after SetItemData.
            	if( this.getId()==playingPosition )
            		bPlaying = true;
            	else
            		bPlaying = false;
            	bPausing = this.getId()==pausingPosition;
            	
                if( selected )
                {
                	if( listviewFocused )
                    	setBackgroundResource( residFocusSelected );
                	else
            			setBackgroundResource( residUnFocusSelected );
                }
                else
        			setBackgroundResource( residUnSelected );
                
                for ( int i=0; i< t.length; i++ )
                	t[i].SetFontColor(mUIStyle, selected, bPlaying);
                
                setQuickBtnBackground(bPlaying, selected);
            }
            
            /**
             * The button is shown for a selected row that is either not playing, or playing and
             * paused; in every other case it is hidden. Both branches set the same drawable.
             */
            private  void setQuickBtnBackground( Boolean playing, Boolean selected )
            {
                if(playing)
                {
                    btnQuickBtn.setBackgroundResource(R.drawable.qckplay_nor);
                    if( selected )
                    {
                    	if( bPausing )
                    		setQuickBtnVisibled( true );
                    	else
                    		setQuickBtnVisibled( false );
                    }
                    else
                        setQuickBtnVisibled( false );
                }
                else
                {
                    btnQuickBtn.setBackgroundResource(R.drawable.qckplay_nor);
                    if( selected )
                       setQuickBtnVisibled( true );
                    else
                       setQuickBtnVisibled( false );
                }
            }
            
            /**
             * The first text cell narrows from 290 to 220 pixels while the button is visible, so t
             * must hold at least one cell.
             */
            private void setQuickBtnVisibled( boolean visible  )
            {
                if( visible )
                {
                    btnQuickBtn.setVisibility( View.VISIBLE );
                    t[0].setWidth(220);
                }
                else
                {
                    btnQuickBtn.setVisibility( View.GONE );
                    t[0].setWidth(290);
                }
            }
            
            /**
             * Binds this row to position pos. The id lets the adapter's findViewById lookups reach
             * it, and the closing SetSelected reapplies selection, playing and pausing for a
             * recycled row. width and data are walked by the same index, so t and data need at
             * least width.length entries; a width of 0 keeps the cell's current width.
             */
            public void SetItemData( int pos, int width[], String[] data )
            {
            	this.setId(pos);
            	// single is true for even positions such as 0 and 2, and false for odd ones.
            	if( pos%2==0 )
            		single = true;
            	else
            		single = false;
            	
            	int len = width.length;
            	for( int i=0; i<len; ++i )
            	{
            		if( width[i] != 0 )
            			t[i].setWidth( width[i] );
            		t[i].setText("  "+data[i]);
            	}
            	
                // The button is reset to hidden here; SetSelected then decides whether it ends up
                // visible.
                setQuickBtnBackground( false, false );
                btnQuickBtn.setVisibility(View.GONE);
                // The listeners are reattached on every bind, so even a recycled row gets the
                // outer view's current listeners.
                btnQuickBtn.setOnClickListener( quickBtnClickListener );
                btnQuickBtn.setOnTouchListener( quickBtnTouchListener );
            	SetSelected( selectedPosition==pos?true:false );
            }
            
            /**
             * Call this once per row before SetItemData. A second call adds another set of cells
             * and another button to the layout, and t keeps only the newest set.
             */
            public void CreateItems( int len )
            {
                t = new iListItem[len];
                for( int i=0; i<len; ++i )
                {
                    t[i] = new iListItem( mcontext );
                    addView(t[i]);
                }
                
                btnQuickBtn = new Button(mcontext);
                // Keeping the button unfocusable leaves key focus with the list rather than moving
                // it into the row.
                btnQuickBtn.setFocusable(false);
                addView( btnQuickBtn );
            }
            
            public void SetItemCenter()
            {
                for( int i=0; i<t.length; ++i )
                    t[i].setGravity( Gravity.CENTER );
            }
            
            /**
             * pos here indexes a text cell within the row, not a list position.
             */
            public void SetItemTextSize( int pos, int size )
            {
            	t[pos].setTextSize( size );
            }
            
            protected void onDraw(Canvas canvas)
            {
                super.onDraw(canvas);
                Paint p = new Paint();
                
                int h = this.getHeight();
                for( int i=0; i<t.length; ++i )
                {
                }
            }
        }
    }
}
