/*
 * Runs a drag-to-connect puzzle: each colour in the shared combination becomes a square bitmap
 * placed at a shuffled grid point, and the player must drag from the circle with order 0 through
 * each next order in turn. onSizeChanged and newGameStart build the fields and points,
 * onTouchEvent checks hits and records finished segments in path and colorDone1, and onDraw paints
 * those segments, the live drag line and the bitmaps. The touch code counts mistakes and combos
 * and reports them to the CustomListener, which must be set before the first touch. After a
 * finished level, touches are ignored until setNewLevel(false) is called.
 */
package com.example.colordragsmash.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.example.colordragsmash.helper.ColorsDrag;
import com.example.colordragsmash.helper.ComboHelperDrag;
import com.example.colordragsmash.helper.Constants;
import com.example.colordragsmash.helper.CustomListener;
import com.example.colordragsmash.helper.FieldDrag;
import com.example.colordragsmash.helper.PathDrag;

import java.util.ArrayList;
import java.util.Collections;

public class CustomViewDrag extends View {

    Canvas canvas;
    CustomListener customListener;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    Bitmap main;


    /**
     * Index of the circle the current segment starts from; globalOrder2 is the circle expected
     * next and always equals globalOrder1 + 1, because both are reset and incremented together.
     */
    int globalOrder1 = 0;
    int globalOrder2 = 1;
    /**
     * numLevel counts levels since the circle count last grew and drives that growth;
     * globalNumLevel counts all levels and is only reported.
     */
    int numLevel = 1;
    int globalNumLevel = 1;
    /**
     * Starts at 3 and NewGame stops growing it at 8, the largest layout initPoints knows.
     */
    int numberOfCircles = 3;
    int totalNumOfMistakes = 0;
    int bestCombo = 0;
    int numMistakes = 0;
    int numCombo = 0;
    public boolean startDrawing = false;
    float x;
    float y;
    boolean newLevel = false;
    /**
     * True while no drag mistake is outstanding; false from entering a wrong circle until the
     * finger leaves it or lifts, so one visit counts one mistake.
     */
    boolean mistakePending = true;
    /**
     * Cleared by the first touch-down that lands on a circle, right or wrong, so one press records
     * at most one wrong-circle mistake; ACTION_UP sets it back.
     */
    boolean wrongTouchAllowed = true;
    /**
     * firstHit makes the listener hear about the first circle once per level; comboHit lets a
     * touch-down add to the combo only once until a segment is completed.
     */
    boolean firstHit = true;
    boolean comboHit = true;

    float width;
    float height;
    /**
     * Index of the wrong circle the drag entered, used to re-arm mistake detection once the finger
     * leaves it.
     */
    int mistakeIndex;

    Context context;

    Paint pB;
    /**
     * One gradient paint per finished segment, read in onDraw by the same index as path.
     */
    ArrayList<Paint> colorDone1;
    Paint colorDone;

    public ArrayList<ColorsDrag> combination;
    public ArrayList<Point> points;
    public ArrayList<FieldDrag> fields;
    /**
     * Segments of the chain; entry k starts at circle k and gets its end only when circle k + 1 is
     * reached.
     */
    public ArrayList<PathDrag> path;

    Point topLeft;
    Point topCenter;

    Point upperLeft;
    Point upperRight;

    Point lowerLeft;
    Point lowerRight;

    Point bottomLeft;
    Point bottomCenter;

    /**
     * Paints, lists and the combination are set up only here; the other two constructors only call
     * super and log. combination must be filled before onSizeChanged, which builds fields from it.
     */
    public CustomViewDrag(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.context = context;
        Log.v("CUSTOM_VIEW", "DEFAULT_2");

        pB = new Paint(Paint.ANTI_ALIAS_FLAG);
        pB.setStrokeWidth(30);
        pB.setStyle(Paint.Style.FILL);
        // The second setStyle overrides the first, so the live drag line is drawn as a stroke 30
        // pixels wide.
        pB.setStyle(Paint.Style.STROKE);

        colorDone1 = new ArrayList<>();
        colorDone = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorDone.setStrokeWidth(30);
        colorDone.setStyle(Paint.Style.FILL);
        colorDone.setStyle(Paint.Style.STROKE);

        points = new ArrayList<>();
        fields = new ArrayList<>();
        path = new ArrayList<>();
        combination = ComboHelperDrag.getInstance(context).combo1C;

    }


    public CustomViewDrag(Context context) {
        super(context);
        Log.v("CUSTOM_VIEW", "DEFAULT_1");
    }



    public CustomViewDrag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.v("CUSTOM_VIEW", "DEFAULT_3");
    }

    public void setCustomListener(CustomListener customListener) {
        this.customListener = customListener;
    }

    /**
     * Adds one field per combination entry, giving entry i order i and its colour's drawable
     * scaled to a square one grid cell wide.
     */
    private void initBitmaps(){
        // The cell size comes from the width only, so fields stay square on any aspect ratio.
        int h = (int)(width/Constants.screenDevider);
        for(int i = 0; i < combination.size(); i++) {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),combination.get(i).getIdRes());
            Bitmap b = Bitmap.createScaledBitmap(bmp, h, h, false);
            FieldDrag f = new FieldDrag(b,i);
            fields.add(f);
        }


    }

    private void initPoints(){
        topLeft = new Point();
        topCenter =  new Point();

        upperLeft = new Point();
        upperRight = new Point();

        lowerLeft = new Point();
        lowerRight = new Point();

        bottomLeft = new Point();
        bottomCenter = new Point();

        // Positions use multiples 0, 2, 4 and 6 of a cell, horizontally from width and vertically
        // from height; with a width of 1080 and a divider of 9, a cell is 120 pixels, so
        // topCenter.x is 480 and upperRight.x is 720.
        topLeft.x = (int) (width/Constants.screenDevider * 2);
        topLeft.y = 0;

        topCenter.x = (int) (width/Constants.screenDevider * 4);
        topCenter.y = 0;

        upperLeft.x = 0;
        upperLeft.y = (int) (height/Constants.screenDevider * 2);

        upperRight.x = (int) (width/Constants.screenDevider * 6);
        upperRight.y = (int) (height/Constants.screenDevider * 2);

        lowerLeft.x = 0;
        lowerLeft.y = (int) (height/Constants.screenDevider * 4);

        lowerRight.x = (int) (width/Constants.screenDevider * 6);
        lowerRight.y = (int) (height/Constants.screenDevider * 4);

        bottomLeft.x = (int) (width/Constants.screenDevider * 2);
        bottomLeft.y = (int) (height/Constants.screenDevider * 6);

        bottomCenter.x = (int) (width/Constants.screenDevider * 4);
        bottomCenter.y = (int) (height/Constants.screenDevider * 6);

        // Each count from 3 to 8 has its own layout with exactly as many points as circles, so the
        // loop below finds a point for every field.
        switch (combination.size()) {
            case 3:
                points.add(topLeft);
                points.add(upperRight);
                points.add(bottomLeft);
                break;
            case 4:
                points.add(topLeft);
                points.add(upperRight);
                points.add(lowerLeft);
                points.add(bottomCenter);
                break;
            case 5:
                points.add(topCenter);
                points.add(upperLeft);
                points.add(lowerLeft);
                points.add(lowerRight);
                points.add(bottomCenter);
                break;
            case 6:
                points.add(topLeft);
                points.add(topCenter);
                points.add(upperLeft);
                points.add(upperRight);
                points.add(lowerLeft);
                points.add(lowerRight);
                break;
            case 7:
                points.add(topLeft);
                points.add(topCenter);
                points.add(upperLeft);
                points.add(upperRight);
                points.add(lowerLeft);
                points.add(lowerRight);
                points.add(bottomLeft);
                break;
            case 8:
                points.add(topLeft);
                points.add(topCenter);
                points.add(upperLeft);
                points.add(upperRight);
                points.add(lowerLeft);
                points.add(lowerRight);
                points.add(bottomLeft);
                points.add(bottomCenter);
                break;
        }

        // Shuffling changes which colour sits where on each build, while the set of spots stays
        // fixed per count.
        Collections.shuffle(points);

        // Field i takes point i after the shuffle; fields must already be filled, which is why
        // initBitmaps runs first.
        for(int i = 0; i < combination.size(); i++) fields.get(i).setPoint(points.get(i));
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        Log.v("CUSTOM_VIEW", "onSizeChanged");
        main = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(main);

        width = getWidth();
        height = getHeight();

        // Rebuilt for the new size, as newGameStart does for a new combination.
        fields = new ArrayList<>();
        points = new ArrayList<>();
        // Both lists were just replaced, so the appends in initBitmaps and initPoints start from
        // empty instead of adding to an old layout.
        initBitmaps();
        initPoints();
    }

    /*This function returns the number of circles for the next level*/
    int numOfCircles(int numLevel) {

        /*The higher the level is, the higher the chance to add a new field*/
        int rand = (int) Math.ceil(Math.random() * 100);

        // rand is in 1..100 in practice, so the chance of an extra circle grows with numLevel
        // times the factor and is certain once that product exceeds 100; on success numLevel
        // restarts at 1 so the chance drops again.
        if (numLevel * Constants.factor > rand) {
            numberOfCircles++;
            this.numLevel = 1;
        }

        return numberOfCircles;
    }

    /**
     * Gives 3000 after a level without mistakes and 1000 otherwise; the value is only passed on to
     * the listener.
     */
    long calcTime() {

        long time = 1000;

        if (numMistakes == 0) time = 3000;

        return time;
    }

    int calcScore() {

        // Five circles with no mistakes give 250 + 50 = 300; with any mistake, 250 - 50 = 200.
        int score = 50 * combination.size();

        if (numMistakes == 0) score += 50;
        else score -= 50;

        return score;
    }

    /*Advances the level counters and notifies the listener that a new level starts*/
    public void NewGame() {

        numLevel++;
        globalNumLevel++;

        // Below 8 circles the count may grow; the result is read back from numberOfCircles, not
        // from the return value.
        if (numberOfCircles < 8) numOfCircles(numLevel);


        // customListener is dereferenced without a check, so it must have been set before a level
        // can be completed.
        customListener.newLevelStart(numberOfCircles, calcTime(), calcScore(), totalNumOfMistakes, bestCombo, globalNumLevel);
    }

    /**
     * Rebuilds the level from the combination now held by ComboHelperDrag and resets the chain
     * counters and per-level flags; newLevel is left as it is, so touches stay ignored until
     * setNewLevel(false).
     */
    public void newGameStart(){

        combination = ComboHelperDrag.getInstance(context).combo1C;
        path = new ArrayList<>();

        fields = new ArrayList<>();
        points = new ArrayList<>();
        initBitmaps();
        initPoints();

        globalOrder1 = 0;
        globalOrder2 = 1;
        wrongTouchAllowed = true;
        mistakePending = true;
        firstHit = true;
        numMistakes = 0;

        invalidate();

    }

    /**
     * Always returns true so the view keeps getting MOVE and UP events for a gesture; while
     * newLevel is true, events are consumed and ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // halfFieldWidth turns a field's top-left corner into the circle centre.
        int fieldWidth = (int) (width / Constants.screenDevider);
        int halfFieldWidth = fieldWidth / 2;
        // Tolerance in pixels added on every side of a field's square, so a touch slightly outside
        // a circle still counts.
        int precize = 20;

        int num = combination.size();
        if (!newLevel) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    // A press is checked against every field; fields already in the chain are
                    // skipped.
                    for (int i = 0; i < num; i++) {

                        int xFields = fields.get(i).point.x;
                        int yFields = fields.get(i).point.y;

                        if (x >= xFields - precize && x <= xFields + fieldWidth + precize &&
                                y >= yFields - precize && y <= yFields + fieldWidth + precize) {

                            if (fields.get(i).hit == false) {

                                /*First smash-----------------------*/
                                if (fields.get(i).order == globalOrder1) {

                                    /*Notify the listener only on the first hit*/
                                    if (firstHit) {

                                        customListener.setCirclesDrag(globalOrder1, 0);
                                        firstHit = false;
                                    }

                                    // Clearing wrongTouchAllowed keeps any later field in this
                                    // loop, and any later press before lifting, from adding a
                                    // mistake.
                                    wrongTouchAllowed = false;

                                    pB.setColor(combination.get(globalOrder1).getIdColor());

                                    // A fresh press adds one to the combo unless the previous
                                    // segment has not been completed since the last press;
                                    // reaching a circle sets comboHit again.
                                    if (comboHit) {

                                        numCombo++;

                                        if (numCombo > bestCombo) bestCombo = numCombo;

                                        customListener.setCombo(bestCombo);
                                        comboHit = false;
                                    }

                                    /*We save start point where he hit first time any field/circle*/
                                    startX = fields.get(i).point.x + halfFieldWidth;
                                    startY = fields.get(i).point.y + halfFieldWidth;

                                    // The start circle is marked hit at once so a second press on
                                    // it is ignored.
                                    fields.get(globalOrder1).hit = true;


                                    PathDrag p = new PathDrag();
                                    path.add(p);
                                    // The segment starts at the circle centre and its end stays
                                    // unset until the drag reaches the next circle.
                                    path.get(globalOrder1).setS((int) startX, (int) startY);

                                    startDrawing = true;

                                } else if (wrongTouchAllowed) {

                                    // Pressing a circle that is not the chain's current start is a
                                    // mistake: counts rise, the device vibrates for 300 ms, the
                                    // combo resets and the listener gets state 1.
                                    numMistakes++;
                                    totalNumOfMistakes++;
                                    customListener.setMistakes(totalNumOfMistakes);

                                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                                    if (v != null) {

                                        v.vibrate(300);
                                    }

                                    numCombo = 0;
                                    wrongTouchAllowed = false;
                                    customListener.setCirclesDrag(globalOrder1, 1);
                                }
                            }
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    // Lifting ends the live line; the two checks below send state 2 to clear any
                    // mistake or press marker left on globalOrder2 or globalOrder1.
                    startDrawing = false;


                    if(!mistakePending){
                        mistakePending = true;
                        customListener.setCirclesDrag(globalOrder2,2);
                    }

                    if(!wrongTouchAllowed) {
                        wrongTouchAllowed = true;
                        customListener.setCirclesDrag(globalOrder1,2);
                    }

                    // An end still at (0,0) means the drag left the start circle without reaching
                    // the next one, so that circle is freed for another press.
                    if(path.size() > 0) {
                        if(path.get(globalOrder1).e.x == 0
                                && path.get(globalOrder1).e.y == 0 ){
                            fields.get(globalOrder1).hit = false;
                        }
                    }


                    invalidate();

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves only count after a valid press on the current start circle.
                    if (startDrawing) {

                        // Following the finger gives onDraw the loose end of the live line.
                        endX = x;
                        endY = y;

                        for (int i = 0; i < num; i++) {

                            int xFields = fields.get(i).point.x;
                            int yFields = fields.get(i).point.y;



                            // Unlike the press test, the bounds here are strict, so a point
                            // exactly on the tolerance edge is outside.
                            if (x > xFields - precize && x < xFields + fieldWidth + precize &&
                                    y > yFields - precize && y < yFields + fieldWidth + precize) {

                                if (!fields.get(i).hit) {


                                    /*Other smashing*/
                                    if (fields.get(i).order == globalOrder2 && i > 0 &&
                                            fields.get(i - 1).hit) {

                                        // A correct step needs the field to carry the next order
                                        // and the field before it to be hit; the end is then
                                        // snapped to the circle centre.
                                        customListener.setCirclesDrag(globalOrder2,0);

                                        endX = fields.get(i).point.x + halfFieldWidth;
                                        endY = fields.get(i).point.y + halfFieldWidth;

                                        path.get(globalOrder1).setE((int)endX, (int)endY);

                                        // Each reached circle adds to the combo, so an unbroken
                                        // chain of three circles in one drag gives a combo of 3.
                                        numCombo++;

                                        if (numCombo > bestCombo) bestCombo = numCombo;

                                        customListener.setCombo(bestCombo);
                                        comboHit = true;

                                        /*Paint will serve to draw line */
                                        colorDone1.add(new Paint(Paint.ANTI_ALIAS_FLAG));
                                        /*set new saved paint*/
                                        colorDone1.get(globalOrder1).setStrokeWidth(30);
                                        colorDone1.get(globalOrder1).setStyle(Paint.Style.FILL);
                                        colorDone1.get(globalOrder1).setStyle(Paint.Style.STROKE);


                                        // The finished segment fades from the colour of the circle
                                        // it leaves to the colour of the circle it reaches; null
                                        // positions spread the two colours evenly.
                                        int[] color = {combination.get(globalOrder1).getIdColor(),
                                                combination.get(globalOrder2).getIdColor()};

                                        /*The line fades from the previous circle's color to the next one*/
                                        Shader shader = new LinearGradient(startX,
                                                startY,
                                                endX,
                                                endY,
                                                color,
                                                null,
                                                Shader.TileMode.REPEAT);


                                        colorDone1.get(globalOrder1).setShader(shader);

                                        /*Change color*/
                                        pB.setColor(combination.get(globalOrder2).getIdColor());


                                        // Advancing both counters turns the reached circle into
                                        // the start of the next segment.
                                        globalOrder1++;
                                        globalOrder2++;

                                        fields.get(globalOrder1).hit = true;

                                        /*The next segment starts at the circle just reached*/
                                        startX = endX;
                                        startY = endY;

                                        PathDrag p = new PathDrag();
                                        path.add(p);
                                        path.get(globalOrder1).setS((int)startX, (int)startY);

                                        /*When the last circle is reached, the level is passed*/
                                        if (i == combination.size() - 1) {

                                            if (numMistakes == 0) {

                                                if (numCombo > bestCombo) bestCombo = numCombo;
                                            }

                                            // Setting newLevel blocks further touch handling and
                                            // hides the live line until the host calls
                                            // setNewLevel(false).
                                            newLevel = true;
                                            startDrawing = false;
                                            NewGame();
                                        }
                                    } else {

                                        // Entering any not-hit circle other than the next one is a
                                        // mistake; mistakePending lets only the first frame inside
                                        // it count.
                                        mistakeIndex = i;

                                        if(mistakePending){
                                            numCombo = 0;
                                            mistakePending = false;
                                            numMistakes++;
                                            customListener.setCirclesDrag(globalOrder2,1);

                                            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                                            if (v != null) {

                                                v.vibrate(300);
                                            }

                                            totalNumOfMistakes++;
                                            customListener.setMistakes(totalNumOfMistakes);
                                        }
                                    }
                                }
                            } else {
                                // Once the finger is outside the wrong circle, detection is
                                // re-armed and the listener gets state 2, so entering it again
                                // counts as a new mistake.
                                if (!mistakePending) {

                                    if (i == mistakeIndex) {
                                        mistakePending = true;
                                        customListener.setCirclesDrag(globalOrder2,2);
                                    }
                                }
                            }
                        }

                        invalidate();
                    }

                    break;
            }
        }
        return true;
    }

    /**
     * Draws the live line first, then each finished segment with its gradient, then every bitmap,
     * so the circles cover the line ends.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int num = combination.size();

        if(startDrawing) {
            if (!newLevel) {
                Log.v("CUSTOM_VIEW", "draw_1");
                canvas.drawLine(startX, startY, endX, endY, pB);
            }
        }

        if(path.size() > 0) {
            for (int i = 0; i < path.size(); i++) {
                // Finished ends are circle centres, which have positive coordinates, so a zero
                // coordinate marks a segment still open.
                if((path.get(i).e.x > 0 && path.get(i).e.y > 0)) {
                    canvas.drawLine(path.get(i).s.x, path.get(i).s.y,
                            path.get(i).e.x, path.get(i).e.y, colorDone1.get(i));
                    Log.v("CUSTOM_VIEW", "draw_2");
                }
            }
        }

        for(int i = 0; i < num; i++){

            x = fields.get(i).point.x;
            y = fields.get(i).point.y;
            canvas.drawBitmap(fields.get(i).bitmap, x, y, null);

        }

    }

    /**
     * Passing false after newGameStart lets the next level accept touches.
     */
    public void setNewLevel(boolean newLevel) {
        this.newLevel = newLevel;
    }
}
