/*
 * Callbacks for reporting mistakes, drag and smash circle states, combo changes and the start of
 * each new level.
 */
package com.example.colordragsmash.helper;

public interface CustomListener {

    void setMistakes(int mistakes);
    void setCirclesDrag(int position, int type);
    void setCirclesSmash(int position, int type);
    void setCombo(int combo);
    void newLevelStart(int gameStageSize, long currentTime, int points, int currentMistakes, int currentCombo, int currentLevel);
}
