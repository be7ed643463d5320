/*
 * Runs a drag-and-drop matching game inside one Android view: three shape bitmaps and three holder
 * bitmaps sit in two rows of three slots, and the player drags a shape onto a holder. A drop is
 * correct only if the shape matches the holder in that slot and is also the next entry of the
 * combination held by ComboHelperSmash. onSizeChanged derives all sizes, then the slot positions
 * and bitmaps. onTouchEvent picks a shape up on down, follows it on move and judges it on up.
 * onDraw paints the board, the dragged shape and a short flash. Results go out through
 * CustomListener, and random row swaps and shuffles become more likely as the global level rises.
 */
package com.example.colordragsmash.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.colordragsmash.R;
import com.example.colordragsmash.helper.BitmapHelperSmash;
import com.example.colordragsmash.helper.ComboHelperSmash;
import com.example.colordragsmash.helper.Constants;
import com.example.colordragsmash.helper.CustomListener;
import com.example.colordragsmash.helper.ShapesSmash;

import java.util.ArrayList;
import java.util.Collections;

public class CustomViewSmash extends View {


    /**
     * View size in pixels, copied in onSizeChanged; every position and size below is derived from
     * width alone, so the board is laid out as a square.
     */
    int width;
    int height;

    /**
     * Margin of 10% of the width, truncated, so a width of 1000 gives 100 and a width of 1079
     * gives 107.
     */
    int tenPercentW;
    /**
     * Half a shape bitmap; it centres the dragged bitmap under the finger and offsets the
     * background from point0.
     */
    private int bitmapSizeHalf;
    /**
     * Divisor taken from Constants in init; the shape bitmap size is the width divided by it.
     */
    private float sizeHeightsDivider;
    int bitmapSize;
    /**
     * Holders are drawn slightly larger than shapes: bitmapSize plus bitmapSize/70 in integer
     * math, so 250 gives 253, and any size below 70 adds nothing.
     */
    int holderSize;
    /**
     * Side of the square background, the width minus two margins and one bitmap.
     */
    int backgroundSize;

    //used to know the number of image touched
    int touchedShape = 0;
    //index of the next shape to place in the combination
    int globalOrder = 0;
    /**
     * Number (1 to 3) of the helper picked up on ACTION_DOWN; on ACTION_UP it must equal
     * returnShape() of the combination entry at globalOrder.
     */
    int tempID;


    /**
     * True from a down on a shape until the next up; it gates drop judging and the drawing of the
     * dragged bitmap.
     */
    public boolean moving = false;

    /**
     * Correct drops in the current round; when it reaches the combination size the round ends. It
     * rises together with globalOrder, and newGameStart resets both.
     */
    int newLevelCounter = 0;


    /**
     * Top-left corner for drawing the dragged bitmap, set on every ACTION_MOVE.
     */
    int xTemp;
    int yTemp;

    /**
     * Bitmap of the picked-up shape; a correct drop copies it into tempFlash.
     */
    Bitmap temp;

    /**
     * Offscreen bitmap and canvas made at each size change; onDraw paints through its own canvas
     * parameter, which shadows this field.
     */
    Bitmap main;
    Canvas canvas;

    /**
     * numLevel counts levels since numberOfCircles last grew and feeds that growth chance;
     * numLevelGlobal counts every level and scales the shuffle and row-swap chances.
     */
    int numLevel = 1;
    int numLevelGlobal = 1;

    //amount of combinations to display
    int numberOfCircles = 3;

    /**
     * Mistakes summed over all rounds, reported through setMistakes.
     */
    int totalNumOfMistakes = 0;

    int tempMistakes = 0;
    /**
     * Highest streak of consecutive correct drops, reported through setCombo.
     */
    int bestCombo = 0;

    /**
     * numMistakes counts wrong drops in the current round and picks the time and score bonus;
     * numCombo is the current streak, cleared by any wrong drop but not by a new round.
     */
    int numMistakes = 0;
    int numCombo = 0;

    //use this to check if we need to advance to a new level
    boolean newLevel;
    //true = shapes in the upper row and holders in the lower row, false = the other way round
    boolean reverse = true;
    /**
     * Set by a correct drop so that onDraw flashes tempFlash at the holder slot; flashImagesTimer
     * clears it.
     */
    public boolean hit = false;

    /**
     * Scaled bitmaps of the first three comboShapes entries, in that order.
     */
    Bitmap shape1;
    Bitmap shape2;
    Bitmap shape3;

    Bitmap holder1;
    Bitmap holder2;
    Bitmap holder3;

    /**
     * Used only for its size in calcScore; the two-argument constructor and newGameStart fetch it.
     */
    ArrayList<ShapesSmash> combination;

    Bitmap bckground;
    /**
     * Shuffled lists of three helpers each; the helper at index i is drawn in slot i of its row,
     * and the touch tests map slot i back to index i, so a reshuffle moves items without changing
     * the slot logic.
     */
    ArrayList<BitmapHelperSmash> shapes;
    ArrayList<BitmapHelperSmash> holders;

    /**
     * Top-left corners of the six slots: point0 to point2 form the first row and point3 to point5
     * the second.
     */
    Point point0;
    Point point1;
    Point point2;
    Point point3;
    Point point4;
    Point point5;

    /**
     * Timers that delay a reshuffle and end the hit flash.
     */
    CountDownTimer inverse;
    CountDownTimer flash;

    /**
     * The same six points grouped by row, so onDraw can loop over slot indexes.
     */
    ArrayList<Point> pointsFirstRow;
    ArrayList<Point> pointsSecondRow;

    BitmapHelperSmash shapeHelper1;
    BitmapHelperSmash shapeHelper2;
    BitmapHelperSmash shapeHelper3;

    BitmapHelperSmash holderHelper1;
    BitmapHelperSmash holderHelper2;
    BitmapHelperSmash holderHelper3;

    /**
     * Called without a null check on every drop and at the end of a round, so it must be set
     * before play starts.
     */
    CustomListener customListener;

    /**
     * Corner of the holder slot of the last correct drop and the bitmap flashed there.
     */
    int xFlash;
    int yFlash;
    Bitmap tempFlash;


    Context context;


    public CustomViewSmash(Context context) {
        super(context);
        this.context = context;
        init();
    }


    /**
     * Only this constructor fetches the combination; the other two leave it null until
     * newGameStart runs.
     */
    public CustomViewSmash(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        combination = ComboHelperSmash.getInstance(context).comboToGuess;


    }

    public CustomViewSmash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();

    }

    /**
     * Receives the progress events: circle states, combo, mistakes and the start of a new level.
     */
    public void setCustomListener(CustomListener customListener) {
        this.customListener = customListener;

    }



    /**
     * Only the size divisor is read here; everything that depends on the view's size waits for
     * onSizeChanged.
     */
    private void init() {
        sizeHeightsDivider = Constants.screenDeviderSmash;
    }

    /**
     * Recomputes the geometry whenever the view is resized and rebuilds points and bitmaps, so all
     * sizes stay proportional to the width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


        main = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(main);

        width = getWidth();
        height = getHeight();

        // Example with width 1000 and a divisor of 4: margin 100, bitmapSize 250, half 125,
        // holderSize 253 and backgroundSize 1000 - (200 + 250) = 550.
        tenPercentW = (int) (width * 0.1);

        //change the divider to change the size of the shape (bitmaps)
        bitmapSize = (int) (width / sizeHeightsDivider);


        bitmapSizeHalf = bitmapSize / 2;
        holderSize = (bitmapSize / 70) + bitmapSize;

        // This size makes the background run from the centre of point0 to the centre of point5: it
        // starts at margin + half and ends at width - margin - half, which is point5.x + half.
        backgroundSize = width - (tenPercentW * 2 + bitmapSize);

        //calculate Points
        initPoints();
        //initialize the bitmaps
        initBitmaps();
    }

    /**
     * Builds the six slot corners from the margin and bitmap size; the second row's y uses the
     * width, not the height. With width 1000, margin 100 and bitmap 250, the first row is at
     * (100,100), (375,100), (650,100) and the second at (100,650), (375,650), (650,650).
     */
    void initPoints() {

        pointsFirstRow = new ArrayList<>();
        pointsSecondRow = new ArrayList<>();

        point0 = new Point();
        point1 = new Point();
        point2 = new Point();
        point3 = new Point();
        point4 = new Point();
        point5 = new Point();

        point0.x = tenPercentW;
        point0.y = tenPercentW;

        point1.x = (width / 2) - bitmapSizeHalf;
        point1.y = tenPercentW;

        point2.x = width - (tenPercentW + bitmapSize);
        point2.y = tenPercentW;

        point3.x = tenPercentW;
        point3.y = width - (tenPercentW + bitmapSize);

        point4.x = (width / 2) - bitmapSizeHalf;
        point4.y = width - (tenPercentW + bitmapSize);

        point5.x = width - (tenPercentW + bitmapSize);
        point5.y = width - (tenPercentW + bitmapSize);

        pointsFirstRow.add(point0);
        pointsFirstRow.add(point1);
        pointsFirstRow.add(point2);
        pointsSecondRow.add(point3);
        pointsSecondRow.add(point4);
        pointsSecondRow.add(point5);

    }

    /**
     * Decodes and scales the background, then three shapes and three holders from comboShapes
     * entries 0 to 2, so that list must hold at least three entries. Each helper gets the number 1
     * to 3 of its entry, the same resource id used for decoding and the scaled bitmap. Both lists
     * are then shuffled independently, so a shape's slot says nothing about where its holder sits.
     */
    void initBitmaps() {

        Bitmap back = BitmapFactory.decodeResource(getResources(), R.drawable.img_gameplay_background);
        bckground = Bitmap.createScaledBitmap(back, backgroundSize, backgroundSize, false);

        shapes = new ArrayList<>();
        holders = new ArrayList<>();

        Bitmap shap1 = BitmapFactory.decodeResource(context.getResources(), ComboHelperSmash.getInstance(context).comboShapes.get(0).returnShape());
        shape1 = Bitmap.createScaledBitmap(shap1, bitmapSize, bitmapSize, false);

        Bitmap shap2 = BitmapFactory.decodeResource(context.getResources(), ComboHelperSmash.getInstance(context).comboShapes.get(1).returnShape());
        shape2 = Bitmap.createScaledBitmap(shap2, bitmapSize, bitmapSize, false);

        Bitmap shap3 = BitmapFactory.decodeResource(context.getResources(), ComboHelperSmash.getInstance(context).comboShapes.get(2).returnShape());
        shape3 = Bitmap.createScaledBitmap(shap3, bitmapSize, bitmapSize, false);


        shapeHelper1 = new BitmapHelperSmash(1, ComboHelperSmash.getInstance(context).comboShapes.get(0).returnShape(), shape1);
        shapeHelper2 = new BitmapHelperSmash(2, ComboHelperSmash.getInstance(context).comboShapes.get(1).returnShape(), shape2);
        shapeHelper3 = new BitmapHelperSmash(3, ComboHelperSmash.getInstance(context).comboShapes.get(2).returnShape(), shape3);

        shapes.add(shapeHelper1);
        shapes.add(shapeHelper2);
        shapes.add(shapeHelper3);


        Bitmap hold1 = BitmapFactory.decodeResource(context.getResources(), ComboHelperSmash.getInstance(context).comboShapes.get(0).returnHolder());
        holder1 = Bitmap.createScaledBitmap(hold1, holderSize, holderSize, false);

        Bitmap hold2 = BitmapFactory.decodeResource(context.getResources(), ComboHelperSmash.getInstance(context).comboShapes.get(1).returnHolder());
        holder2 = Bitmap.createScaledBitmap(hold2, holderSize, holderSize, false);

        Bitmap hold3 = BitmapFactory.decodeResource(context.getResources(), ComboHelperSmash.getInstance(context).comboShapes.get(2).returnHolder());
        holder3 = Bitmap.createScaledBitmap(hold3, holderSize, holderSize, false);


        holderHelper1 = new BitmapHelperSmash(1, ComboHelperSmash.getInstance(context).comboShapes.get(0).returnHolder(), holder1);
        holderHelper2 = new BitmapHelperSmash(2, ComboHelperSmash.getInstance(context).comboShapes.get(1).returnHolder(), holder2);
        holderHelper3 = new BitmapHelperSmash(3, ComboHelperSmash.getInstance(context).comboShapes.get(2).returnHolder(), holder3);

        holders.add(holderHelper1);
        holders.add(holderHelper2);
        holders.add(holderHelper3);

        // Random shuffle shapes and holders
        Collections.shuffle(shapes);
        Collections.shuffle(holders);
    }


    // Shuffling both
    void reversePositions() {
        Collections.shuffle(shapes);
        Collections.shuffle(holders);
        invalidate();
    }

    //Swap rows
    void reverseRows() {

        if (reverse) {
            reverse = false;
        } else {
            reverse = true;
        }
        invalidate();
    }

    /**
     * Rolls whether to reshuffle after a drop. The chance in percent is the global level times one
     * factor with three circles, or another factor above three. Math.ceil(Math.random() * 100)
     * gives 1 to 100 in practice, so a chance of 15 reshuffles when the roll is 14 or less, and a
     * chance above 100 always does. The reshuffle runs through reverseTimer, not at once.
     */
    void reversePositionsProbability() {
        int chance;
        if (numberOfCircles > 3) {
            chance = numLevelGlobal * Constants.factorReversePostions2;
        } else {
            chance = numLevelGlobal * Constants.factorReversePostions1;
        }

        int random = (int) Math.ceil(Math.random() * 100);

        if (chance > random) {
            reverseTimer();
        }
    }

    /**
     * Same roll for swapping rows, using the row factor and applied at once; it runs once per new
     * round from newGameStart.
     */
    void reverseRowsProbability() {
        int chance = numLevelGlobal * Constants.factorReverseRows;
        int random = (int) Math.ceil(Math.random() * 100);

        if (chance > random) {
            reverseRows();
        }
    }

    /**
     * Rolls whether the combination grows by one: the chance is the given level times
     * Constants.factor in percent. On success numLevel goes back to 1, so the chance restarts low
     * after each growth. NewGame ignores the return value.
     */
    int numOfCircles(int temp) {
        temp *= Constants.factor;
        int random = (int) Math.ceil(Math.random() * 100);

        if (temp>random){
            numberOfCircles ++;
            numLevel = 1;
        }
        return numberOfCircles;
    }

    /**
     * Time passed on for the next level: 3000 ms after a round with no mistakes, otherwise 1000
     * ms.
     */
    long calcTime() {
        if (numMistakes == 0) {
            return 3000;
        } else {
            return 1000;
        }
    }

    /**
     * 50 points per combination entry, plus 50 for a round with no mistakes or minus 50 otherwise;
     * four entries give 250 or 150.
     */
    int calcScore() {
        int score = combination.size() * 50;

        if (numMistakes == 0) {
            score += 50;
        } else {
            score -= 50;
        }

        return score;
    }

    /**
     * Ends a round: raises both level counters and may grow the combination while it has fewer
     * than 8 circles, so it stops at 8. calcTime and calcScore read numMistakes before
     * newGameStart resets it, so the listener call must come first.
     */
    public void NewGame() {
        numLevel++;
        numLevelGlobal++;
        if (numberOfCircles<8){
            numOfCircles(numLevel);
        }
        customListener.newLevelStart(numberOfCircles, calcTime(), calcScore(), totalNumOfMistakes, bestCombo, numLevelGlobal);
    }

    /**
     * Sets up the next round from the current ComboHelperSmash state: bitmaps and helpers are
     * rebuilt from comboShapes and the per-round counters go back to zero. newLevel is left as it
     * is, so touches stay ignored until setNewLevel(false) is called.
     */
    public void newGameStart() {
        combination = ComboHelperSmash.getInstance(context).comboToGuess;
        initBitmaps();
        initPoints();
        newLevelCounter = 0;
        globalOrder = 0;
        numMistakes = 0;
        reverseRowsProbability();
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (!newLevel) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Hit tests use strict bounds, so a touch on a bitmap's exact edge misses. The
                    // shapes are in the first row when reverse is true and in the second
                    // otherwise; a touch outside them leaves moving false.
                    if (reverse) {// in the upper row

                        if (x > point0.x && x < (point0.x + bitmapSize) && y > point0.y && y < (point0.y + bitmapSize)) {
                            temp = shapes.get(0).returnBitmap();
                            touchedShape = shapes.get(0).returnMatch();
                            tempID = shapes.get(0).returnID();
                            moving = true;
                        } else if (x > point1.x && x < (point1.x + bitmapSize) && y > point1.y && y < (point1.y + bitmapSize)) {
                            temp = shapes.get(1).returnBitmap();
                            touchedShape = shapes.get(1).returnMatch();
                            tempID = shapes.get(1).returnID();
                            moving = true;
                        } else if (x > point2.x && x < (point2.x + bitmapSize) && y > point2.y && y < (point2.y + bitmapSize)) {
                            temp = shapes.get(2).returnBitmap();
                            touchedShape = shapes.get(2).returnMatch();
                            tempID = shapes.get(2).returnID();
                            moving = true;
                        }

                    } else {
                        if (x > point3.x && x < (point3.x + bitmapSize) && y > point3.y && y < (point3.y + bitmapSize)) {
                            temp = shapes.get(0).returnBitmap();
                            touchedShape = shapes.get(0).returnMatch();
                            tempID = shapes.get(0).returnID();
                            moving = true;
                        } else if (x > point4.x && x < (point4.x + bitmapSize) && y > point4.y && y < (point4.y + bitmapSize)) {
                            temp = shapes.get(1).returnBitmap();
                            touchedShape = shapes.get(1).returnMatch();
                            tempID = shapes.get(1).returnID();
                            moving = true;
                        } else if (x > point5.x && x < (point5.x + bitmapSize) && y > point5.y && y < (point5.y + bitmapSize)) {
                            temp = shapes.get(2).returnBitmap();
                            touchedShape = shapes.get(2).returnMatch();
                            tempID = shapes.get(2).returnID();
                            moving = true;
                        }
                    }
                    break;
                // The drop target is the row opposite the shapes: with reverse false the holders
                // are at point0 to point2, otherwise at point3 to point5. A release outside any
                // holder slot changes no count.
                case MotionEvent.ACTION_UP:


                    if (!reverse && moving) {


                        if (x > point0.x && x < (point0.x + bitmapSize) && y > point0.y && y < (point0.y + bitmapSize)) {
                            // Correct only if the dragged shape's match value equals that of the
                            // holder in this slot and its number is the one the combination
                            // expects at globalOrder; a right holder in the wrong order still
                            // counts as a mistake.
                            if ((touchedShape == holders.get(0).returnMatch()) && (tempID == ComboHelperSmash.getInstance(context).comboToGuess.get(globalOrder).returnShape())) {
                                //Correct
                                customListener.setCirclesSmash(globalOrder, 0);
                                globalOrder++;
                                hit = true;
                                xFlash = point0.x;
                                yFlash = point0.y;
                                numCombo++;
                                if (numCombo > bestCombo) {
                                    bestCombo = numCombo;
                                }
                                customListener.setCombo(bestCombo);

                                newLevelCounter++;
                                tempFlash = temp;

                                // The reshuffle is rolled after both correct and wrong drops.
                                reversePositionsProbability();


                            } else {
                                // Incorrect
                                reversePositionsProbability();
                                // The service may be missing on some devices, hence the null
                                // check; the vibration lasts 300 ms.
                                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                if (v != null) {
                                    v.vibrate(300);
                                }
                                numMistakes++;
                                totalNumOfMistakes++;
                                customListener.setMistakes(totalNumOfMistakes);
                                // Any mistake ends the current streak; bestCombo keeps its highest
                                // value.
                                numCombo = 0;
                                customListener.setCirclesSmash(globalOrder, 1);
                            }
                        } else if (x > point1.x && x < (point1.x + bitmapSize) && y > point1.y && y < (point1.y + bitmapSize)) {
                            // Same checks as the first slot, made against the holder at list index
                            // 1.
                            if ((touchedShape == holders.get(1).returnMatch()) && (tempID == ComboHelperSmash.getInstance(context).comboToGuess.get(globalOrder).returnShape())) {
                                //Correct
                                customListener.setCirclesSmash(globalOrder, 0);
                                globalOrder++;
                                hit = true;
                                xFlash = point1.x;
                                yFlash = point1.y;
                                numCombo++;
                                if (numCombo > bestCombo) {
                                    bestCombo = numCombo;
                                }
                                customListener.setCombo(bestCombo);

                                newLevelCounter++;
                                tempFlash = temp;


                                reversePositionsProbability();


                            } else {
                                // Incorrect
                                reversePositionsProbability();

                                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                if (v != null) {
                                    v.vibrate(300);
                                }
                                numMistakes++;
                                totalNumOfMistakes++;
                                customListener.setMistakes(totalNumOfMistakes);
                                numCombo = 0;
                                customListener.setCirclesSmash(globalOrder, 1);
                            }
                        } else if (x > point2.x && x < (point2.x + bitmapSize) && y > point2.y && y < (point2.y + bitmapSize)) {
                            // Same checks, made against the holder at list index 2.
                            if ((touchedShape == holders.get(2).returnMatch()) && (tempID == ComboHelperSmash.getInstance(context).comboToGuess.get(globalOrder).returnShape())) {
                                //Correct
                                customListener.setCirclesSmash(globalOrder, 0);
                                globalOrder++;
                                hit = true;
                                xFlash = point2.x;
                                yFlash = point2.y;
                                numCombo++;
                                if (numCombo > bestCombo) {

                                    bestCombo = numCombo;

                                }
                                customListener.setCombo(bestCombo);

                                newLevelCounter++;
                                tempFlash = temp;


                                reversePositionsProbability();


                            } else {
                                // Incorrect
                                reversePositionsProbability();

                                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                if (v != null) {
                                    v.vibrate(300);
                                }
                                numMistakes++;
                                totalNumOfMistakes++;
                                customListener.setMistakes(totalNumOfMistakes);
                                numCombo = 0;
                                customListener.setCirclesSmash(globalOrder, 1);
                            }
                        }

                    } else if (moving) {


                        // Mirror of the branch above, for holders in the second row.
                        if (x > point3.x && x < (point3.x + bitmapSize) && y > point3.y && y < (point3.y + bitmapSize)) {
                            if ((touchedShape == holders.get(0).returnMatch()) && (tempID == ComboHelperSmash.getInstance(context).comboToGuess.get(globalOrder).returnShape())) {
                                //Correct
                                customListener.setCirclesSmash(globalOrder, 0);
                                globalOrder++;
                                hit = true;
                                xFlash = point3.x;
                                yFlash = point3.y;
                                numCombo++;
                                if (numCombo > bestCombo) {
                                    bestCombo = numCombo;
                                }
                                customListener.setCombo(bestCombo);
                                newLevelCounter++;
                                tempFlash = temp;

                                reversePositionsProbability();


                            } else {
                                // Incorrect
                                reversePositionsProbability();

                                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                if (v != null) {
                                    v.vibrate(300);
                                }
                                numMistakes++;
                                totalNumOfMistakes++;
                                customListener.setMistakes(totalNumOfMistakes);
                                numCombo = 0;
                                customListener.setCirclesSmash(globalOrder, 1);
                            }
                        } else if (x > point4.x && x < (point4.x + bitmapSize) && y > point4.y && y < (point4.y + bitmapSize)) {
                            if ((touchedShape == holders.get(1).returnMatch()) && (tempID == ComboHelperSmash.getInstance(context).comboToGuess.get(globalOrder).returnShape())) {
                                //Correct
                                customListener.setCirclesSmash(globalOrder, 0);
                                globalOrder++;
                                hit = true;
                                xFlash = point4.x;
                                yFlash = point4.y;
                                numCombo++;
                                if (numCombo > bestCombo) {
                                    bestCombo = numCombo;
                                }
                                customListener.setCombo(bestCombo);
                                newLevelCounter++;
                                tempFlash = temp;

                                reversePositionsProbability();


                            } else {
                                // Incorrect
                                reversePositionsProbability();

                                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                if (v != null) {
                                    v.vibrate(300);
                                }
                                numMistakes++;
                                totalNumOfMistakes++;
                                customListener.setMistakes(totalNumOfMistakes);
                                numCombo = 0;
                                customListener.setCirclesSmash(globalOrder, 1);
                            }
                        } else if (x > point5.x && x < (point5.x + bitmapSize) && y > point5.y && y < (point5.y + bitmapSize)) {
                            if ((touchedShape == holders.get(2).returnMatch()) && (tempID == ComboHelperSmash.getInstance(context).comboToGuess.get(globalOrder).returnShape())) {
                                //Correct
                                customListener.setCirclesSmash(globalOrder, 0);
                                globalOrder++;
                                hit = true;
                                xFlash = point5.x;
                                yFlash = point5.y;
                                numCombo++;
                                if (numCombo > bestCombo) {
                                    bestCombo = numCombo;
                                }
                                customListener.setCombo(bestCombo);
                                newLevelCounter++;
                                tempFlash = temp;

                                reversePositionsProbability();


                            } else {
                                // Incorrect
                                reversePositionsProbability();

                                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                if (v != null) {
                                    v.vibrate(300);
                                }
                                numMistakes++;
                                totalNumOfMistakes++;
                                customListener.setMistakes(totalNumOfMistakes);
                                numCombo = 0;
                                customListener.setCirclesSmash(globalOrder, 1);
                            }
                        }
                    }
                    // Clearing moving removes the dragged bitmap on the redraw.
                    moving = false;
                    invalidate();

                    // The round ends once correct drops equal the combination size. Setting
                    // newLevel first blocks further touches, which also keeps get(globalOrder)
                    // from reading past the list's end.
                    if (newLevelCounter == ComboHelperSmash.getInstance(context).comboToGuess.size()) {
                        if (numMistakes == 0) {
                            if (numCombo > bestCombo) {
                                bestCombo = numCombo;
                            }
                        }
                        newLevel = true;
                        NewGame();
                    }
                    break;

                // Tracks the finger even when nothing was picked up; onDraw draws the dragged
                // bitmap only while moving is true.
                case MotionEvent.ACTION_MOVE:
                    xTemp = (int) (x - bitmapSizeHalf);
                    yTemp = (int) (y - bitmapSizeHalf);
                    invalidate();
                    break;

            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        canvas.drawBitmap(bckground, point0.x + bitmapSizeHalf, point0.y + bitmapSizeHalf, null);

        // Shape i is drawn in slot i of the shape row and holder i in slot i of the other row,
        // which is the mapping the touch tests assume.
        if (reverse) { //Upper row


            for (int i = 0; i < 3; i++) {

                canvas.drawBitmap(shapes.get(i).returnBitmap(), pointsFirstRow.get(i).x, pointsFirstRow.get(i).y, null);
                canvas.drawBitmap(holders.get(i).returnBitmap(), pointsSecondRow.get(i).x, pointsSecondRow.get(i).y, null);
            }

        } else {
            for (int j = 0; j < 3; j++) {
                canvas.drawBitmap(shapes.get(j).returnBitmap(), pointsSecondRow.get(j).x, pointsSecondRow.get(j).y, null);
                canvas.drawBitmap(holders.get(j).returnBitmap(), pointsFirstRow.get(j).x, pointsFirstRow.get(j).y, null);
            }
        }
        if (moving && !newLevel) {
            canvas.drawBitmap(temp, xTemp, yTemp, null);
        }

        // Each onDraw while hit is true starts another 300 ms timer; the first to finish clears
        // hit and redraws without the flash.
        if (hit) {
            canvas.drawBitmap(tempFlash, xFlash, yFlash, null);
            flashImagesTimer();
        }
    }

    // Short delay before shuffling the positions.

    void reverseTimer() {
        // One-shot 350 ms delay; the tick interval equals the whole duration and onTick does
        // nothing, so only onFinish matters.
        inverse = new CountDownTimer(350, 350) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                reversePositions();
            }
        }.start();
    }


    void flashImagesTimer() {
        // One-shot 300 ms delay that ends the flash of a correct drop.
        flash = new CountDownTimer(300, 300) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                setHit();
                invalidate();
            }
        }.start();
    }

    void setHit() {
        hit = false;
    }

    /**
     * The only way to clear newLevel, which re-enables touch handling after a round has ended.
     */
    public void setNewLevel(boolean newLevel) {
        this.newLevel = newLevel;
    }


}
