/*
 * Parses numbers leniently: a null, empty or malformed input gives the caller's default instead of
 * an exception. It also formats distances in meters and durations in seconds as short display
 * strings, and provides a fast approximate atan2 and a degree normalizer. When DEBUG_DISTANCE is
 * set, every distance formatter returns the raw whole meters instead.
 */
package com.syvito.helper;

public class NumberHelper
{
    public static int parseInt(String _x)
    {
        return parseInt(_x, 0);
    }

    public static int parseInt(String _x,
                               int _otherwise)
    {
        try
        {
            // Null and empty inputs go straight to the default. Whitespace is not trimmed, so "
            // 42" fails in Integer.parseInt and also gives the default.
            _x = StringHelper.nulled(_x);
            if (_x == null)
            {
                return _otherwise;
            }
            return Integer.parseInt(_x);
        }
        catch (Exception e)
        {
            /* Don't care, return default value. */
            return _otherwise;
        }
    }

    /**
     * With a boxed default, the caller can pass null to tell a parse failure from a real zero.
     */
    public static Integer parseInt(String _x,
                                   Integer _otherwise)
    {
        try
        {
            _x = StringHelper.nulled(_x);
            if (_x == null)
            {
                return _otherwise;
            }
            return Integer.valueOf(_x);
        }
        catch (Exception e)
        {
            /* Don't care, return default value. */
            return _otherwise;
        }
    }

    public static double parseDouble(String _x)
    {
        return parseDouble(_x, 0);
    }

    public static double parseDouble(String _x,
                                     double _otherwise)
    {
        try
        {
            _x = StringHelper.nulled(_x);
            if (_x == null)
            {
                return _otherwise;
            }
            // Double.parseDouble accepts surrounding whitespace and forms such as "NaN" and
            // "Infinity", so those inputs parse rather than giving the default.
            return Double.parseDouble(_x);
        }
        catch (Exception e)
        {
            /* Don't care, return default value. */
            return _otherwise;
        }
    }

    public static Double parseDouble(String _x,
                                     Double _otherwise)
    {
        try
        {
            _x = StringHelper.nulled(_x);
            if (_x == null)
            {
                return _otherwise;
            }
            return Double.valueOf(_x);
        }
        catch (Exception e)
        {
            /* Don't care, return default value. */
            return _otherwise;
        }
    }

    static boolean DEBUG_DISTANCE = false; /* Set true for raw meter readings. */

    public static String distanceAsMetric(double _distanceInMeters)
    {
        String result = "";
        if (DEBUG_DISTANCE)
        {
            result = (int)_distanceInMeters + "m";
        }
        else
        {
            // Whole hectometers are split into kilometers and tenths, truncating rather than
            // rounding. For example, 2345 m gives 23, then "2.3km"; 15000 m gives "15km"; under 10
            // m gives "there"; and a negative value gives "".
            int hectometers = (int)(_distanceInMeters / 100);
            int kilometers = hectometers / 10;
            int tenths = hectometers % 10;
            if (_distanceInMeters < 0)
            {
                result = "";
            }
            else if (_distanceInMeters < 10)
            {
                result = "there";
            }
            else if (_distanceInMeters < 10000)
            {
                result = kilometers + "." + tenths + "km";
            }
            else
            {
                result = kilometers + "km";
            }
        }
        return result;
    }

    public static String distanceAsImperial(double _distanceInMeters)
    {
        String result = "";
        if (DEBUG_DISTANCE)
        {
            result = (int)_distanceInMeters + "m";
        }
        else
        {
            // Meters times 0.62137 gives thousandths of a mile. For example, 2000 m gives 1242.7,
            // so hundreds is 12, giving "1.2mi". The "there" cutoff is about 16 m, and a negative
            // input shows the converted value in brackets.
            double distance = _distanceInMeters * 0.62137;
            int hundreds = (int)(distance / 100);
            int miles = hundreds / 10;
            int tenths = hundreds % 10;
            if (distance < 0)
            {
                result = "[" + distance + "]";
            }
            else if (distance < 10)
            {
                result = "there";
            }
            else if (distance < 10000)
            {
                result = miles + "." + tenths + "mi";
            }
            else
            {
                result = miles + "mi";
            }
        }
        return result;
    }

    public static String formatTransitDistanceMetric(double _distance)
    {
        if (DEBUG_DISTANCE)
        {
            return (int)_distance + "m";
        }
        else if (_distance < 0)
        {
            return "";
        }
        else if (_distance < 1000)
        {
            // For example, 999.9 gives "999m", 1500 gives "1.5km" (%.1f rounds) and 12345 gives
            // "12km".
            return String.format("%dm", (int)_distance);
        }
        else if (_distance < 10000)
        {
            return String.format("%.1fkm", _distance / 1000);
        }
        else
        {
            return String.format("%dkm", (int)(_distance / 1000));
        }
    }

    public static String formatTransitDistanceImperial(double _distance)
    {
        if (DEBUG_DISTANCE)
        {
            return (int)_distance + "m";
        }
        // Feet are truncated to an int, and miles are derived from those feet. For example, 200 m
        // gives 656 feet, shown as "656ft"; 500 m gives 1640 feet, which is 0.31 miles, shown as
        // "0.3mi".
        int feet = (int)(_distance * 3.2808399);
        double miles = feet / 5280.0;
        if (feet < 0)
        {
            return "";
        }
        else if (feet < 1000)
        {
            return String.format("%dft", feet);
        }
        else if (miles < 10)
        {
            return String.format("%.1fmi", miles);
        }
        else
        {
            return String.format("%dmi", (int)miles);
        }
    }

    public static String formatTransitTime(int _time)
    {
        // Anything under a minute, including 0 and negative values, shows as "1 min".
        if (_time < 60)
        {
            return "1 min";
        }

        // Adding 30 rounds to the nearest minute: 89 s gives 1 and 90 s gives 2.
        int minutes = (_time + 30) / 60;

        if (minutes < 60)
        {
            return minutes + " min";
        }

        int hours = minutes / 60;

        if (hours < 24)
        {
            // Minutes follow the "h" with no padding or unit. For example, 3725 s gives 62
            // minutes, shown as "1h2".
            return hours + "h" + (minutes % 60);
        }

        // Beyond a day the minutes are dropped. For example, 90000 s gives 1500 minutes and 25
        // hours, shown as "1d 1h".
        int days = hours / 24;
        hours = hours % 24;

        if (hours == 0)
        {
            return days + "d";
        }

        return days + "d " + hours + "h";
    }

    /* Fast linear approximation of atan2. */
    public static double atan2(double _y,
                               double _x)
    {
        final double pi4 = Math.PI / 4;
        final double pi34 = 3 * pi4;

        double result;
        double absy = Math.abs(_y);
        // The angle is computed for |y| and the sign is restored at the end, so the range is [-π,
        // π]. For x ≥ 0, r goes from 1 on the positive x-axis to -1 on the y-axis, giving 0 to π/2
        // with π/4 when x equals |y|. For x < 0, r maps the second quadrant to π/2 through π. At x
        // = y = 0 the division gives NaN.
        if (_x >= 0)
        {
            double r = (_x - absy) / (_x + absy);
            result = pi4 - r * pi4;
        }
        else
        {
            double r = (_x + absy) / (absy - _x);
            result = pi34 - r * pi4;
        }
        return _y < 0 ? -result : result;
    }

    public static float normalize360(float _degrees)
    {
        // Adds or subtracts whole turns until the value lies in [0, 360). For example, -30 gives
        // 330 and 725 gives 5.
        while (_degrees < 0)
        {
            _degrees += 360.0f;
        }
        while (_degrees >= 360.0f)
        {
            _degrees -= 360.0f;
        }
        return _degrees;
    }
}
