/*
 * Formats amounts to two decimals and checks that amount text is a plain non-negative number.
 */
package com.yy.huanjubao.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 金额工具
 */
public class DecimalUtil {

    /**
     * Matches "12", "12.5" and "0.05", but not "12.", ".5", "-1" or "1.234".
     */
    private static final Pattern AMOUNT = Pattern.compile("^\\d+(\\.\\d{1,2})?$");

    /** 金额保留两位小数 */
    public static String getFMTAmount(BigDecimal amount) {
        if (amount == null) {
            return "0.00";
        }
        // Rounds HALF_UP, so 1.005 gives "1.01" and 2 gives "2.00". toPlainString never uses
        // exponent notation.
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** 金额为数字，最多两位小数 */
    public static boolean isDecimalAmount(String amount) {
        return amount != null && AMOUNT.matcher(amount).matches();
    }

}
