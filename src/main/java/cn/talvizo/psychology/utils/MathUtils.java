/*
 * Rounds floats through their decimal text, so 2.675f becomes 2.68 and is not pulled down by its
 * binary value.
 */
package cn.talvizo.psychology.utils;

import java.math.BigDecimal;

public class MathUtils {

    /**
     * Rounds half up to the given number of decimals, e.g. round(65.125f, 2) is 65.13.
     */
    public static float round(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
