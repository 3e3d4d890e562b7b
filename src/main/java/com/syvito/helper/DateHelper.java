package com.syvito.helper;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the device's time zone. A null Date means now (today, for the day methods). ISO dates
 * are "yyyy-MM-dd", formatted as AbstractDAB.nowAsDate formats them, so the strings compare.
 */
public class DateHelper
{
    /** An event that starts more than this many days after today is far in the future. */
    private static final int FAR_FUTURE_DAYS = 30;

    private static Calendar calendar(Date _d)
    {
        Calendar c = Calendar.getInstance();
        if (_d != null)
        {
            c.setTime(_d);
        }
        return c;
    }

    private static String format(String _pattern, Date _d, Locale _locale)
    {
        return new SimpleDateFormat(_pattern, _locale).format(_d != null ? _d : new Date());
    }

    public static String isoFormatDate(Date _d)
    {
        return new SimpleDateFormat("yyyy-MM-dd").format(_d != null ? _d : new Date());
    }

    /**
     * Local midnight of the day the first ten characters name, so "2024-05-01T10:00" also parses.
     * Returns null for null, empty or unparsable text.
     */
    public static Date parseIsoDate(String _s)
    {
        return parseIsoDate(_s, null);
    }

    public static Date parseIsoDate(String _s, Date _default)
    {
        if (_s == null || _s.length() < 10)
        {
            return _default;
        }
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        parser.setLenient(false);
        try
        {
            return parser.parse(_s.substring(0, 10));
        }
        catch (ParseException e)
        {
            return _default;
        }
    }

    /** Today at 00:00 local time. */
    public static Date today()
    {
        Calendar c = calendar(null);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date addDays(Date _d, int _days)
    {
        Calendar c = calendar(_d != null ? _d : today());
        c.add(Calendar.DAY_OF_MONTH, _days);
        return c.getTime();
    }

    /** True when _a's calendar day is before _b's. */
    public static boolean isDateBeforeDate(Date _a, Date _b)
    {
        return intizeYMD(_a) < intizeYMD(_b);
    }

    public static boolean isToday(Date _d)
    {
        return intizeYMD(_d) == intizeYMD(null);
    }

    /** Same calendar day; two nulls are the same, one null is not. */
    public static boolean isSameDate(Date _a, Date _b)
    {
        if (_a == null || _b == null)
        {
            return _a == _b;
        }
        return intizeYMD(_a) == intizeYMD(_b);
    }

    public static Date epoch()
    {
        return new Date(0);
    }

    public static boolean isEpoch(Date _d)
    {
        return _d != null && _d.getTime() == 0;
    }

    /** 1 for Monday through 7 for Sunday, the digits of "event_days". */
    public static int isoWeekDay(Date _d)
    {
        return (calendar(_d).get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    public static int getDayOfMonth(Date _d)
    {
        return calendar(_d).get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(Date _d)
    {
        return calendar(_d).get(Calendar.HOUR_OF_DAY);
    }

    public static String formatWeekday3(Date _d)
    {
        return formatWeekday3(_d, Locale.getDefault());
    }

    public static String formatWeekday3(Date _d, Locale _locale)
    {
        return format("EEE", _d, _locale);
    }

    public static String formatMonth3(Date _d)
    {
        return formatMonth3(_d, Locale.getDefault());
    }

    public static String formatMonth3(Date _d, Locale _locale)
    {
        return format("MMM", _d, _locale);
    }

    /** Day first, e.g. "Monday 3 March 2025". */
    public static String formatDateAustralia(Date _d)
    {
        return format("EEEE d MMMM yyyy", _d, Locale.getDefault());
    }

    /**
     * The weekdays whose ISO digits _days holds, in that order: "135" gives "Monday, Wednesday,
     * Friday". Other characters are skipped.
     */
    public static String formatIsodays(String _days)
    {
        return formatIsodays(_days, false);
    }

    /** With _short, "Mon, Wed, Fri". */
    public static String formatIsodays(String _days, boolean _short)
    {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String[] names = _short ? symbols.getShortWeekdays() : symbols.getWeekdays();
        StringBuilder sb = new StringBuilder();
        for (char c : StringHelper.unnulled(_days).toCharArray())
        {
            if (c < '1' || c > '7')
            {
                continue;
            }
            if (sb.length() > 0)
            {
                sb.append(", ");
            }
            // ISO 1 (Monday) is Calendar.MONDAY (2); ISO 7 (Sunday) is Calendar.SUNDAY (1).
            sb.append(names[(c - '0') % 7 + 1]);
        }
        return sb.toString();
    }

    /** yyyyMMdd as a number, e.g. 20120401. */
    public static int intizeYMD(Date _d)
    {
        Calendar c = calendar(_d);
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /** HHmm as a number, e.g. 1430. */
    public static int intizeHM(Date _d)
    {
        Calendar c = calendar(_d);
        return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
    }

    public static long intizeYMDHM(Date _d)
    {
        return intizeYMD(_d) * 10000L + intizeHM(_d);
    }

    /** True when _isoStart is more than FAR_FUTURE_DAYS after today; false if it does not parse. */
    public static boolean isFarFuture(String _isoStart)
    {
        Date start = parseIsoDate(_isoStart);
        return start != null && isDateBeforeDate(addDays(null, FAR_FUTURE_DAYS), start);
    }
}
