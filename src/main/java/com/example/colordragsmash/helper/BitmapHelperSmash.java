/*
 * Holds a bitmap together with a match number and a drawable resource id, set in the constructor
 * and read back through the return-prefixed getters.
 */
package com.example.colordragsmash.helper;

import android.graphics.Bitmap;

public class BitmapHelperSmash {

    int match;
    Bitmap bitmap;
    int resID;

    public BitmapHelperSmash(int match, int resID, Bitmap bitmap) {

        this.bitmap=bitmap;
        this.match=match;
        this.resID=resID;
    }

    public int returnMatch(){
        return match;
    }

    public Bitmap returnBitmap(){
        return bitmap;
    }

    public int returnID(){
        return resID;
    }
}
