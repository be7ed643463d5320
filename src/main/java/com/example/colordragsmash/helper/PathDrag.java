package com.example.colordragsmash.helper;

import android.graphics.Point;

/**
 * One line of the drag game, from the circle it starts at to the circle it reached; the end stays
 * (0, 0) while the line is open.
 */
public class PathDrag {

    /**
     * Both points are public and mutable; setS and setE change these Point objects in place.
     */
    public Point s = new Point();
    public Point e = new Point();

    public void setS(int x, int y) {
        s.set(x, y);
    }

    public void setE(int x, int y) {
        e.set(x, y);
    }
}
