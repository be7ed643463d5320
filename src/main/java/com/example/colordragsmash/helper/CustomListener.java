package com.example.colordragsmash.helper;

/**
 * Callbacks from the game views to the screen hosting them.
 */
public interface CustomListener {

    void setMistakes(int mistake);
    void setCirclesDrag(int circle, int count);
    void setCirclesSmash(int circle, int count);
    void setCombo(int combo);
    void newLevelStart(int combo, long timer, int cH, int cW, int circlesNum, int patternSize);
}
