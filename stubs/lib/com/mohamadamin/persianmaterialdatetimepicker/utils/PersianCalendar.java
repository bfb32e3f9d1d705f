// Stand-in for the Persian material date/time picker library's PersianCalendar: only the members this app calls.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;

/**
 * A GregorianCalendar (set to now) that also reports its date in the Solar Hijri (Jalali)
 * calendar. Leap years follow the 33-year arithmetic rule, which matches the official
 * calendar for the years this app will see.
 */
public class PersianCalendar extends GregorianCalendar {

    /** Epoch day (days since 1970-01-01) of 1 Farvardin 1403, i.e. 2024-03-20. */
    private static final long EPOCH_DAY_1403_01_01 = 19802;
    private static final int BASE_YEAR = 1403;

    public PersianCalendar() {
        super();
    }

    public int getPersianYear() {
        return toPersian()[0];
    }

    /** Zero-based month: 0 is Farvardin, 11 is Esfand. */
    public int getPersianMonth() {
        return toPersian()[1];
    }

    public int getPersianDay() {
        return toPersian()[2];
    }

    /** Returns {year, month (0-based), day} for this calendar's current date. */
    private int[] toPersian() {
        long days = epochDay(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH)) - EPOCH_DAY_1403_01_01;
        int year = BASE_YEAR;
        while (days < 0) {
            year--;
            days += yearLength(year);
        }
        while (days >= yearLength(year)) {
            days -= yearLength(year);
            year++;
        }
        int dayOfYear = (int) days; // 0-based
        int month;
        int day;
        if (dayOfYear < 6 * 31) {
            month = dayOfYear / 31;
            day = dayOfYear % 31 + 1;
        } else {
            int rest = dayOfYear - 6 * 31;
            month = 6 + rest / 30;
            day = rest % 30 + 1;
        }
        return new int[]{year, month, day};
    }

    private static boolean isPersianLeap(int year) {
        int r = ((year % 33) + 33) % 33;
        return r == 1 || r == 5 || r == 9 || r == 13 || r == 17 || r == 22 || r == 26 || r == 30;
    }

    private static int yearLength(int year) {
        return isPersianLeap(year) ? 366 : 365;
    }

    /** Days since 1970-01-01 for a Gregorian date (month 1..12, year > 0). */
    private static long epochDay(int year, int month, int day) {
        long y = year;
        long m = month;
        if (m <= 2) {
            y--;
            m += 12;
        }
        // days from 0000-03-01 (shifted year) to the given date
        long days = 365 * y + y / 4 - y / 100 + y / 400
                + (153 * (m - 3) + 2) / 5 + day - 1;
        // 1970-01-01 in the same count
        long epoch = 365L * 1969 + 1969 / 4 - 1969 / 100 + 1969 / 400 + (153 * 10 + 2) / 5;
        return days - epoch;
    }
}
