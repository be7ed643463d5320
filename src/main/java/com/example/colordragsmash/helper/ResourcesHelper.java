/*
 * Collects the drawable resource ids whose names begin with a given prefix, through one shared
 * instance. Each list method reads every public field of the generated R.drawable class by
 * reflection and keeps the names that match. It turns each name into an id with
 * Resources.getIdentifier and writes the ids into a list the caller supplies, replacing what the
 * list held before.
 */
package com.example.colordragsmash.helper;

import android.content.Context;

import com.example.colordragsmash.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ResourcesHelper {

    private static ResourcesHelper _instance;
    public ArrayList<Integer> colors, shapes, holders;


    private ResourcesHelper ( ) {
    }

    /**
     * Lazily creates the instance on first call; there is no locking, so the first call should
     * come from one thread.
     */
    public static ResourcesHelper getInstance () {
        if ( _instance == null ) {
            _instance = new ResourcesHelper ( );
        }
        return _instance;
    }

    /**
     * Any name that starts with the prefix matches. Class.getFields gives no set order, so the
     * order of the ids is not defined. With a null list the loop still runs but stores nothing.
     */
    public void listRawDrag ( String s  , Context c ,   ArrayList<Integer>array) {
        if ( array != null ) {
            array.clear ( );
        }

        for ( Field f : R.drawable.class.getFields ( ) ) {//loop through the class
            if ( f.getName ( ).startsWith ( s ) ) {
                int resId = c.getResources ( ).getIdentifier (
                        f.getName ( ), "drawable" , c.getPackageName ( ) );
                if ( array != null ) {
                    array.add ( resId );
                }
            }
        }
    }
    public void listRawSmash ( String s  , Context c ,   ArrayList<Integer>array) {
        if ( array != null ) {
            array.clear ( );
        }

        for ( Field f : R.drawable.class.getFields ( ) ) {//loop through the class
            // only names where the prefix is directly followed by a digit
            if ( f.getName ( ).startsWith ( s ) && Character.isDigit ( f.getName ( ).charAt ( s.length ( ) ) ) ) {
                int resId = c.getResources ( ).getIdentifier (
                        f.getName ( ), "drawable" , c.getPackageName ( ) );
                if ( array != null ) {
                     array.add ( resId );
                }
            }
        }
    }
}
