/*
 * Stand-in for the YY base library (com.yy.base.DateInfo), which no registry serves: a date and
 * time of day, field by field, ordered in time.
 */
package com.yy.base;

public class DateInfo implements Comparable<DateInfo> {

    public int mYear;
    public int mMonth;
    public int mDay;
    public int mHour;
    public int mMinute;
    public int mSecond;

    public DateInfo() {
    }

    @Override
    public int compareTo(DateInfo other) {
        int[] a = {mYear, mMonth, mDay, mHour, mMinute, mSecond};
        int[] b = {other.mYear, other.mMonth, other.mDay, other.mHour, other.mMinute, other.mSecond};
        for (int n = 0; n < a.length; n++) {
            if (a[n] != b[n]) {
                return a[n] < b[n] ? -1 : 1;
            }
        }
        return 0;
    }
}
