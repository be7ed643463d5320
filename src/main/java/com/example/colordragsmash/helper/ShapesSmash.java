/*
 * Pairs a shape drawable id with its holder drawable id; both are set once and then only read.
 */
package com.example.colordragsmash.helper;

public class ShapesSmash {

    int idShape , idHolder;

    ShapesSmash(int idShape,int holder){
         this.idShape = idShape;
         this.idHolder = holder;
    }

    public int returnShape( ) {
        return idShape;
    }

    public int returnHolder() {
        return idHolder;
    }
}
