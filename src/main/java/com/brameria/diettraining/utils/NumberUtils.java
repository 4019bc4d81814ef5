package com.brameria.diettraining.utils;

import java.math.BigDecimal;

public class NumberUtils {

    /**
     * Rounds away from zero to one decimal place
     */
    public static double roundToOneDecimal(double n) {
        // BigDecimal.valueOf takes the decimal value, so 354.3 stays 354.3; 12.34 gives 12.4, and
        // -12.34 gives -12.4.
        BigDecimal bd = BigDecimal.valueOf(n);
        return bd.setScale(1, BigDecimal.ROUND_UP).doubleValue();
    }
}
