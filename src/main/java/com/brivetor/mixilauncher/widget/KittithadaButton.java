/*
 * Button that loads its font from bundled assets whenever setTypeface(Typeface, int) is called,
 * ignoring the typeface passed in.
 */
package com.brivetor.mixilauncher.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class KittithadaButton extends Button {

	public KittithadaButton(Context context) {
		super(context);
	}

	public KittithadaButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KittithadaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public void setTypeface(Typeface tf, int style) {
		String fontName = "fonts/kit45p.ttf";
		// Only exactly BOLD picks the heavier file; ITALIC or BOLD_ITALIC falls back to the
		// regular one.
		if(style == Typeface.BOLD){
			fontName = "fonts/kit75p.ttf";
		}
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), fontName);
        super.setTypeface(typeFace);
    }

}
