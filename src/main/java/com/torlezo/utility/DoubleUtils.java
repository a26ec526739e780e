/*
 * Formats a price as text, rounded to cents, dropping the decimals for whole amounts.
 */
package com.torlezo.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting for prices.
 */
public final class DoubleUtils {

    private DoubleUtils() {
    }

    /**
     * Rounds to two decimals, half up. A whole amount shows without decimals ("950"), any other
     * with two ("12.50").
     */
    public static String roundToString(double value) {
        // valueOf goes through the double's shortest decimal text, so 12.345 stays 12.345 and
        // rounds half up to 12.35.
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
        // 950.0 becomes 950.00, whose stripped form 9.5E+2 has scale -1, so it prints "950"; 12.5
        // strips to scale 1 and prints "12.50"; zero is caught by signum and prints "0".
        if (rounded.signum() == 0 || rounded.stripTrailingZeros().scale() <= 0) {
            // UNNECESSARY cannot throw here, because both branches of the condition have only zero
            // decimals.
            return rounded.setScale(0, RoundingMode.UNNECESSARY).toPlainString();
        }
        return rounded.toPlainString();
    }
}
