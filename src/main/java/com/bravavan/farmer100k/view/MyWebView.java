/*
 * Extends the Tencent X5 WebView and passes every constructor straight to the matching superclass
 * constructor. Its only change in behavior is where scrollBy goes.
 */
package com.bravavan.farmer100k.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class MyWebView extends WebView {

    public MyWebView(Context context, boolean privateBrowsing) {
        super(context, privateBrowsing);
    }

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, Map<String, Object> jsInterfaceMap, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, jsInterfaceMap, privateBrowsing);
    }


    /**
     * Forwards scrolling to the view returned by getView instead of scrolling this wrapper.
     */
    @Override
    public void scrollBy(int x,int y) {
        getView().scrollBy(x, y);
    }

}
