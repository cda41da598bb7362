/*
 * ViewPager whose swiping can be switched off and which keeps exceptions from escaping page
 * changes or touch handling. A failed setCurrentItem is logged through DebugLog and dropped. Both
 * touch methods return false when paging is off, the pager has no children, the adapter is empty,
 * or an exception is thrown, so in those cases the pager consumes no gestures.
 */
package com.gardadex.weather.forecast.awaraapps.pro.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {


    /**
     * Starts true; when false, both touch methods return false before the superclass ever sees the
     * event.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item) {
        try{
            super.setCurrentItem(item);
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try{ 
            super.setCurrentItem(item, smoothScroll);  
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Touch is refused when paging is off, when there are no children, or when an adapter
            // is set and its getCount() is 0. Any exception counts as not handled.
            return this.pagingEnabled && getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0) && super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Same guard as onTouchEvent, so a disabled or empty pager never intercepts gestures
            // meant for its children.
            return this.pagingEnabled && getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0) && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }
}
