/*
 * TextView that replaces any typeface set through setTypeface(Typeface, int) with an asset font.
 * It uses the heavier file for BOLD and the regular one otherwise.
 */
package com.brivetor.mixilauncher.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class KittithadaTextView extends TextView {
	public KittithadaTextView(Context context) {
        super(context);
    }
 
    public KittithadaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    public KittithadaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void setTypeface(Typeface tf, int style) {
    	String fontName = "fonts/kit45p.ttf";
		if(style == Typeface.BOLD){
			fontName = "fonts/kit75p.ttf";
		}
        // The font is read from assets again on each call, not cached.
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), fontName);
        super.setTypeface(typeFace);
    }
}
