/*
 * Image view that starts its drawable's frame animation while it is being built, so an animated
 * drawable given in layout attributes plays without any outside start call.
 */
package com.evtebex.android.Common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class AnimalImagView extends ImageView {

    public AnimalImagView(Context context) {
        this(context, null);
    }

    public AnimalImagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a drawable already set by the superclass constructor from attrs is started here,
        // and it must be an AnimationDrawable or the cast throws.
        Drawable animationDrawable = this.getDrawable();
        if (animationDrawable != null) {
            ((AnimationDrawable) animationDrawable).start();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
