/*
 * Pairs a drawable resource id with a color int; the one-argument constructor leaves idRes at 0
 * until setRes assigns it.
 */
package com.example.colordragsmash.helper;

public class ColorsDrag {

    int idRes;
    int idColor;

    void setRes(int idRes) {
        this.idRes = idRes;
    }

    ColorsDrag(int idRes, int idColor) {
        this.idRes = idRes;
        this.idColor = idColor;
    }

    ColorsDrag(int idColor) {
        this.idColor = idColor;
    }

    public int getIdColor() {
        return idColor;
    }

    public int getIdRes() {
        return idRes;
    }
}
