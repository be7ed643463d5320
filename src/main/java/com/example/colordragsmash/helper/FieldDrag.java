/*
 * Holds one drag field: its bitmap, its order, a hit flag that starts false, and a point at (0,0)
 * until setPoint stores another.
 */
package com.example.colordragsmash.helper;

import android.graphics.Bitmap;
import android.graphics.Point;

public class FieldDrag {


    public Bitmap bitmap;
    public int order;
    public boolean hit;
    public Point point;

    public FieldDrag(Bitmap bitmap, int order) {
        this.bitmap = bitmap;
        this.order = order;
        this.hit = false;
        point = new Point();
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public void setHit(boolean h) {
        hit = h;
    }
}
