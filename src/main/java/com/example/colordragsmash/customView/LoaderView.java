/*
 * Draws an octagonal progress loop. onSizeChanged builds the octagon path, its measured perimeter
 * and a sweep-gradient paint from the view width. onDraw strokes the whole outline in the
 * loader_empty color, then the leading part of the perimeter in the gradient. setPercentage only
 * stores the value; the next frame picks it up because onDraw requests another draw each time it
 * runs. drawProgress reads measure and corners, so onSizeChanged has to have run before the first
 * draw.
 */
package com.example.colordragsmash.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.example.colordragsmash.R;
import com.example.colordragsmash.activity.ApplicationClass;

public class LoaderView extends View {

    private double height = ApplicationClass.deviceScreenHeight;
    private double width = ApplicationClass.deviceScreenWidth;
    private Paint paint = new Paint(), progPaint = new Paint();
    private Path path = new Path();
    private PathMeasure measure;
    private PointF corners[] = new PointF[8];
    private float length, percentage = 0;
    int[] colors;

    public LoaderView(Context context) {
        super(context);
        init(context);
    }

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /**
     * Called from both constructors. Strokes are sized at 1.5 percent of the screen width, not the
     * view's, so a 1080-pixel-wide screen gives 16.2-pixel lines. colors must be loaded here
     * because onSizeChanged builds the gradient from it.
     */
    public void init(Context c) {

        colors = c.getResources().getIntArray(R.array.drag_colors);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(getResources().getColor(R.color.loader_empty));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth((float)(width*0.015));

        progPaint.setAntiAlias(true);
        progPaint.setDither(true);
        progPaint.setStyle(Paint.Style.STROKE);
        progPaint.setStrokeJoin(Paint.Join.ROUND);
        progPaint.setStrokeCap(Paint.Cap.ROUND);
        progPaint.setStrokeWidth((float)(width*0.015));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the width is used, so the octagon is laid out in a w-by-w square anchored at the
        // view's top-left.
        float dim = w;

        // octagon outline inscribed in the view's width
        corners[0] = new PointF(0.2929f*dim,0.01f*dim);
        corners[1] = new PointF(0.707f*dim,0.01f*dim);
        corners[2] = new PointF(0.99f*dim,0.2929f*dim);
        corners[3] = new PointF(0.99f*dim,0.707f*dim);
        corners[4] = new PointF(0.707f*dim,0.99f*dim);
        corners[5] = new PointF(0.2929f*dim,0.99f*dim);
        corners[6] = new PointF(0.01f*dim,0.707f*dim);
        corners[7] = new PointF(0.01f*dim,0.2929f*dim);

        path.reset();
        path.moveTo(corners[0].x, corners[0].y);
        for (int i = 0; i < 8; i++) path.lineTo(corners[i].x, corners[i].y);
        path.close();

        measure = new PathMeasure(path, true);
        length = measure.getLength();
        // With null positions the drag_colors entries are spread evenly around the octagon's
        // centre, so the progress color depends on the angle reached.
        progPaint.setShader(new SweepGradient(dim/2,dim/2,colors,null));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
        drawProgress(canvas);
        this.invalidate();
    }

    private void drawProgress(Canvas canvas) {
        Path mPath = new Path();
        // Starts at the octagon's first corner, where an empty segment at 0 percent leaves it.
        mPath.moveTo(corners[0].x, corners[0].y);
        // The segment covers percentage/100 of the perimeter; at 50 percent of a 1000-pixel
        // perimeter it runs 500 pixels from corner 0. A stop distance past the length is clamped
        // to the full perimeter.
        measure.getSegment(0, length*percentage/100, mPath, true);
        // Even at 0 percent the path then holds a zero-length stroke at the start corner, which
        // the round cap draws as a dot.
        mPath.rLineTo(0, 0);
        canvas.drawPath(mPath, progPaint);
    }

    /**
     * Expected on a 0 to 100 scale, since drawProgress divides it by 100.
     */
    public void setPercentage(float percentage) {
        // set the progress bar percentage
        this.percentage = percentage;
    }
}
