/*
 * Draws one anti-aliased filled circle centred in the view, its diameter the view's shorter side;
 * setCircleColor changes the paint used by onDraw and invalidates the view so it repaints in the
 * new colour.
 */
package com.example.colordragsmash.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle in the colour set, used as a page indicator.
 */
public class CircleCustomImage extends View {

    /**
     * Until setCircleColor is called the paint keeps Paint's default colour, opaque black.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleCustomImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 40 by 20 view the circle is centred at (20, 10) with radius 10, so it touches the
        // shorter sides and fits inside the view.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
