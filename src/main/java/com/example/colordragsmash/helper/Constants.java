/*
 * Fixed game settings: timer lengths, token rewards and help prices, screen divisors, reversal
 * factors and per-achievement tables.
 */
package com.example.colordragsmash.helper;

public class Constants {

    public static final long finishTimer = 11000;
    public static final long timeTillNextReward = 10800000;
    public static final long mainTimer = 21000;
    public static final long taskTimer = 6000;
    public static final long taskTicker = 1000;
    public static final int rewardedTokens = 50;
    /**
     * priceNextHelp and priceTimeHelp are not final, so other code can change them at run time.
     */
    public static int priceNextHelp = 100;
    public static int priceTimeHelp = 80;
    public static final int rewardedTokensForAD = 100;
    public static final float screenDevider = 7f;
    public static final float screenDeviderSmash = 5f;
    public static final int factor = 5;
    /**
     * Tied to factor, so changing factor changes this as well; both are currently 5.
     */
    public static final int factorReversePostions1 = factor;
    public static final int factorReversePostions2 = 10;
    public static final int factorReverseRows = 20;

    /**
     * Both tables hold 22 entries, so an index that is valid in one is valid in the other.
     */
    public static final int[] achievementsTokenAwards = {100, 100, 500, 500, 1000, 1000, 200, 200, 500, 500, 1000, 1000, 50, 50, 100, 100, 200, 200, 300, 300, 500, 500};
    public static final int[] achievementsGoal = {10, 10, 50, 50, 100, 100, 20, 20, 50, 50, 100, 100, 5000, 5000, 10000, 10000, 20000, 20000, 50, 50, 100, 100};

}
