package com.brameria.diettraining.utils;

import java.math.BigDecimal;

public class NumberUtils {

    /**
     * Rounds away from zero to one decimal place
     */
    public static double roundToOneDecimal(double n) {
        // new BigDecimal(double) takes the exact binary value; 12.34 gives 12.4, and -12.34 gives
        // -12.4.
        BigDecimal bd = new BigDecimal(n);
        return bd.setScale(1, BigDecimal.ROUND_UP).doubleValue();
    }
}
