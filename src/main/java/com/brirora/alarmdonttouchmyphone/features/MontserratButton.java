/*
 * A button that, when created from a layout, loads Montserrat-Regular.ttf from assets and applies
 * it as its typeface.
 */
package com.brirora.alarmdonttouchmyphone.features;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class MontserratButton extends AppCompatButton {
    Typeface typeface;
    public MontserratButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadTypeface(context);
    }

    /**
     * Returns false and keeps the default typeface when the asset cannot be loaded, since
     * createFromAsset throws rather than returning null.
     */
    public boolean loadTypeface(Context context) {
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "Montserrat-Regular.ttf");
        } catch (Exception e) {
            Log.e("MontserratTextView", "Unable to load typeface: "+e.getMessage());
            return false;
        }
        setTypeface(typeface);
        return true;
    }

}
