package com.melretia.utility;

import android.support.bugfender.MyBugfender;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Every parse and format here pins Locale.ENGLISH except getDateFormat, and Calendar results use
 * the device's default time zone. Month values are 0-based as in Calendar, so 0 is January.
 */
public final class DateUtils {
    private static final String TAG = DateUtils.class.getName();


    public static final class HOURS {
        public static final long HOURS24 = 24L;
    }

    public static final class MINUTES {
        public static final long MINUTES15 = 15L;
    }

    /**
     * Pattern letters are case-sensitive. MM is month and mm is minute; HH is 0-23, while hh is
     * 1-12 and needs "a" to tell morning from afternoon.
     */
    public static final class FORMAT {
        public static final String DD = "dd";
        public static final String YYYY = "yyyy";
        public static final String SS = "ss";
        public static final String MM = "MM";
        public static final String mm = "mm";
        public static final String HH = "HH";
        public static final String hh = "hh";
        public static final String A = "a";

        public static final String HH_MM = "HH:mm";
        public static final String hh_mm = "hh:mm";
        public static final String hh_mm_a = "hh:mm a";

        public static final String EEE = "EEE";
        public static final String D = "d";
        public static final String MMMM= "MMMM";
        public static final String MMM = "MMM";
        public static final String MMM_YYYY = "MMM, yyyy";
        public static final String DD_MMM = "dd MMM";
        public static final String DD_MMMM_YYYY = "dd MMMM yyyy";

        public static final String SERVER_DATE = "yyyy-MM-dd";
        public static final String SERVER_TIME = "HH:mm:ss";
        public static final String SERVER_DATETIME = "yyyy-MM-dd HH:mm:ss.SSS";
        public static final String MOBILE_DATE = "dd-MM-yyyy";
        public static final String MOBILE_DATE_SLASH = "dd/MM/yyyy";
        public static final String MOBILE_DOT_DATE = "dd.MM.yyyy";

        public static final String EEE_DD_MMM_YYYY = "EEE dd MMM yyyy";
        public static final String EEE_DD_MMMM_YYYY_HH_MM_A = "EEE dd MMMM yyyy, hh:mm a";
        public static final String EEE_DD_MMM_YYYY_HH_MM_A = "EEE dd MMM yyyy, hh:mm a";
        public static final String EEE_DD_MMM_HH_MM_A = "EEE dd MMM hh:mm a";
        public static final String MMM_DD_YYYY_HH_MM_A = "MMM dd yyyy hh:mm a";
        public static final String DD_MMM_YYYY = "dd-MMM-yyyy";
    }

    //*********************************************************************
    //*                      SERVER DATE AND TIME
    //*********************************************************************


    /**
     * This method returns Server Date and Time to the caller
     *
     * @param Server_Date- Date from the server in String
     * @param Server_Time- Time from the server in String
     * @return returns the parsed time in milliseconds, in the default time zone
     */

    public static final synchronized long getServerDateTime(String Server_Date,
                                                            String Server_Time)
            throws ParseException {

        //form calender object
        Calendar c = Calendar.getInstance();

        SimpleDateFormat serverdate = new SimpleDateFormat(FORMAT.SERVER_DATE, Locale.ENGLISH);
        c.setTime(serverdate.parse(Server_Date));

        SimpleDateFormat servertime = new SimpleDateFormat(FORMAT.SERVER_TIME, Locale.ENGLISH);
        Calendar t = Calendar.getInstance();
        t.setTime(servertime.parse(Server_Time));
        c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, t.get(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }

    /**
     * This method returns the hours difference between the time stamps
     */
    public static final synchronized long getHours(long Time_Stamp_1, long Time_Stamp_2) {

        long Hours = 0;
        long milli_seconds = 0;
        // Argument order does not matter because the absolute difference is used. The result
        // truncates toward zero, e.g. 5,400,000 ms (1.5 h) gives 1.
        long time_diff = Time_Stamp_1 - Time_Stamp_2;
        try {
            milli_seconds = Math.abs(time_diff);
            Hours = TimeUnit.HOURS.convert(milli_seconds, TimeUnit.MILLISECONDS);
            MyBugfender.Log.d("TOGGLE", "TimeUnit HOURS = " + Hours);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                Hours = milli_seconds / (1000 * 60 * 60);
                MyBugfender.Log.d("TOGGLE", "CUST HOURS = " + Hours);

            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return Hours;
    }

    /**
     * This method returns the Minutes difference between the time stamps
     */
    public static final synchronized long getMinutes(long Time_Stamp_1, long Time_Stamp_2) {

        long Minutes = 0;
        long milli_seconds = 0;
        // Same rules as the hour version but in whole minutes: 90,000 ms gives 1 and 59,999 ms
        // gives 0.
        long time_diff = Time_Stamp_1 - Time_Stamp_2;
        try {
            milli_seconds = Math.abs(time_diff);
            Minutes = TimeUnit.MINUTES.convert(milli_seconds, TimeUnit.MILLISECONDS);
            MyBugfender.Log.d("TOGGLE", "TimeUnit MINUTES = " + Minutes);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                Minutes = milli_seconds / (1000 * 60);
                MyBugfender.Log.d("TOGGLE", "CUST Minutes = " + Minutes);

            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return Minutes;
    }

    //*********************************************************************
    //*                     FORMATTING FOR HOUR, DATE
    //*********************************************************************

    /**
     * This method returns Date to the caller TODAY- after removal of HOURS MINUTES SECONDS
     */

    public static final synchronized Date getTodayDate() {
        Calendar c = Calendar.getInstance();
        // Clearing all four fields gives local midnight at the start of today, so any two results
        // from the same day compare equal.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }

    /**
     * This method returns Time to the caller TODAY- after removal of DATE, SECONDS
     */

    public static final synchronized Date getTodayTime() {

        //form calendar object
        Calendar c = Calendar.getInstance();

        // Year, month and day are overwritten with the fixed values from set(0, 0, 0). Only hour
        // and minute then tell results apart, so two of them compare by time of day alone.
        c.set(0, 0, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }

    /**
     * This method returns Date Time to the caller TODAY- after removal of SECONDS
     */

    public static final synchronized Date getTodayDateTime() {

        //form calendar object
        Calendar c = Calendar.getInstance();

        // Date, hour and minute are kept; zeroing seconds and milliseconds makes times within the
        // same minute compare equal.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }

    public static final synchronized Date getTodayDateOfMonth() {

        //form calendar object
        Calendar c = Calendar.getInstance();

        return c.getTime();
    }

    public static final Date removeHoursMinutesSeconds(Date input) {

        //form calendar object
        Calendar c = Calendar.getInstance();
        c.setTime(input);

        // Same truncation as getTodayDate but for any given date. It uses the default time zone,
        // so the same instant can map to a different day on a device in another zone.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }

    /**
     * This method returns Date Time to the caller TODAY- after removal of MINUTES SECONDS
     */

    public static final synchronized Date getTodayDateWithHours() {

        //form calendar object
        Calendar c = Calendar.getInstance();

        // Truncates to the start of the current hour.
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }

    /**
     * This method returns first date of the month given day month year
     */

    public static final synchronized Date getFirstDateOfMonth(int DAY, int MONTH, int YEAR) {
        //instance of calendar
        Calendar c = Calendar.getInstance();
        // The lenient Calendar keeps the current time of day, and an out-of-range DAY rolls over
        // before the first-of-month step. For example, DAY 31 with MONTH 1 lands in March, so the
        // result is the 1st of March.
        c.set(YEAR, MONTH, DAY);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }


    /**
     * This method returns first date of the month given date
     */

    public static final synchronized Date getFirstDateOfMonth(Date dateval) {
        //instance of calendar
        Calendar c = Calendar.getInstance();
        c.setTime(dateval);
        // The time of day from dateval is kept; only the day of month changes.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /**
     * This method returns first date of the month
     */

    public static final synchronized Date getFirstDateOfMonth() {
        //instance of calendar
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /**
     * This method returns last date of the month given day month year
     */

    public static final synchronized Date getLastDateOfMonth(int DAY, int MONTH, int YEAR) {
        //instance of calendar
        Calendar c = Calendar.getInstance();
        c.set(YEAR, MONTH, DAY);
        // getActualMaximum follows the resolved month and year, so February gives 28 or 29 in leap
        // years. The time of day stays current.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /**
     * This method returns last date of the month
     */

    public static final synchronized Date getLastDateOfMonth() {
        //instance of calendar
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }


    /**
     * This method returns last date of the month given date
     */

    public static final synchronized Date getLastDateOfMonth(Date dateval) {
        //instance of calendar
        Calendar c = Calendar.getInstance();
        c.setTime(dateval);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));

        return c.getTime();
    }

    /**
     * This method converts the requested day, month (0-based) and year back to a date,
     * keeping the current time of day
     */

    public static final synchronized Date getDateOfDayMonthYear(int DAY, int MONTH, int YEAR) {
        //instance of calendar
        Calendar c = Calendar.getInstance();
        // Only year, month and day change. Hour, minute, second and millisecond stay those of the
        // moment of the call.
        c.set(YEAR, MONTH, DAY);
        return c.getTime();
    }

    /**
     * This method returns today's date at time 00:00:00
     */

    public static final Date getDateOfDayMonthYear() {
        //instance of calendar
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }

    /**
     * This method converts the requested year month day info back to a long value that can be used to create an alarm etc
     */

    public static final long getTimeInMillis(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // This set call leaves seconds and milliseconds at their current values, so the result is
        // not on a minute boundary; getDateTime clears them.
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * This method converts the requested year month day hour minute info back to DateTime, with seconds cleared
     */

    public static final Date getDateTime(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    //*********************************************************************
    //*                     DATE COMPARISION AND  DIFFERENCE
    //*********************************************************************

    /**
     * This method accepts 2 dates of Format Date and returns if the first date is less
     * than second or not
     *
     * @return returns true if input date1 < date2
     */

    public static final boolean LessDateTime(Date date1, Date date2) {
        boolean flag = false;
        if (CompareDateTime(date1, date2) < 0)
            flag = true;
        return flag;
    }

    /**
     * This method accepts 2 dates of Format Date and returns if the first date is less than or equal
     * to the second date or not
     */

    public static final boolean LessEqualDateTime(Date date1, Date date2) {
        boolean flag = false;
        // CompareDateTime returns 0 when either date is null. So this method, EqualDateTime and
        // GreaterEqualDateTime return true for a null argument, while LessDateTime and
        // GreaterDateTime return false.
        if ((CompareDateTime(date1, date2) < 0) || (CompareDateTime(date1, date2) == 0))
            flag = true;
        return flag;
    }

    /**
     * This method accepts 2 dates of Format Date and returns if the first date is equal to the second
     * date or not
     */

    public static final boolean EqualDateTime(Date date1, Date date2) {
        boolean flag = false;
        if (CompareDateTime(date1, date2) == 0)
            flag = true;
        return flag;
    }

    public static final boolean GreaterDateTime(Date date1, Date date2) {
        boolean flag = false;
        if (CompareDateTime(date1, date2) > 0)
            flag = true;
        return flag;
    }

    public static final boolean GreaterEqualDateTime(Date date1, Date date2) {
        boolean flag = false;
        if ((CompareDateTime(date1, date2) > 0) || (CompareDateTime(date1, date2) == 0))
            flag = true;
        return flag;
    }

    /**
     * This method accepts 2 dates of Format Date and compares
     *
     * @return returns
     * 0 if either date is null or both are equal,
     * a negative value if date1 < date2,
     * a positive value if date1 > date2
     */

    public static final int CompareDateTime(Date date1, Date date2) {

        int returnval = 0;

        // A null on either side skips the comparison and reports equality.
        if (date1 != null && date2 != null) {
            returnval = date1.compareTo(date2);

            if (returnval > 0) {
                MyBugfender.Log.d(TAG, "FIRST DATE is after SECOND DATE");
            } else if (returnval < 0) {
                MyBugfender.Log.d(TAG, "FIRST DATE is before SECOND DATE");
            } else if (returnval == 0) {
                MyBugfender.Log.d(TAG, "FIRST DATE is equal to SECOND DATE");
            }
        }
        return returnval;
    }

    /**
     * This method will add next day to the Date
     *
     * @return returns Date of the next day
     */

    public static final synchronized Date getNextDay(Date date1) {
        Calendar c = Calendar.getInstance();
        c.setTime(date1);
        // add(DATE) carries across month and year ends while keeping the wall-clock time, e.g. the
        // 31st of January becomes the 1st of February.
        c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    /**
     * This method sets the time of the Date to 23:59:00
     *
     * @return returns the same day at 23:59:00
     */

    public static final synchronized Date getSameDay24Hours(Date date1) {
        Calendar c = Calendar.getInstance();
        c.setTime(date1);
        // The result is 23:59:00, so instants in the last 59.999 seconds of the day compare after
        // it.
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * This method will subtract one day from the Date
     *
     * @return returns Date of the previous day
     */

    public static final synchronized Date getPreviousDay(Date date1) {
        Calendar c = Calendar.getInstance();
        c.setTime(date1);
        c.add(Calendar.DATE, -1);
        return c.getTime();
    }

    //*********************************************************************
    //*                  WITHOUT DATE TIME PURE TIME SEGMENT
    //*********************************************************************

    /**
     * This method returns the date time in Date format based on the hours, hours available in 0-23
     *
     * @return will return today's date with the given hour and minute set
     */

    public static final Date getTime(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // The date stays today, and seconds and milliseconds keep their current values. Values
        // outside 0-23 or 0-59 roll into the adjacent day or hour, e.g. hourOfDay 24 gives 00 of
        // tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * This method converts the requested hour minutes info back to a long value that can be used to create an alarm etc
     */

    public static final long getTimeInMillis(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Same rules as getTime(int, int); only the return type differs.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * This method will help to derive the hour of day from the date object
     *
     * @return will return earths
     * hour of day in local Date
     */

    public static final synchronized int getHours(Date date1) {
        Calendar c = Calendar.getInstance();
        c.setTime(date1);
        // Returns the 24-hour value, 0-23.
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * This method will help to derive the Minutes of the day from the date object
     *
     * @return will return earths
     * minutes of the day in local Date
     */

    public static final synchronized int getMinutes(Date date1) {
        Calendar c = Calendar.getInstance();
        c.setTime(date1);
        return c.get(Calendar.MINUTE);
    }

    //********************************************************************

    /**
     * This method will return date from the input date and format mentioned
     *
     * @return will return the parsed Date
     */

    public static final synchronized Date getDateParse(String DateFormat, String Date)
            throws ParseException {

        // A new formatter is made on every call because SimpleDateFormat keeps mutable state.
        // Locale.ENGLISH makes month and day names parse the same on every device. Text that does
        // not match the pattern throws ParseException.
        SimpleDateFormat format = new SimpleDateFormat(DateFormat, Locale.ENGLISH);

        return format.parse(Date);
    }

    //********************************************************************

    /**
     * This method will help to derive the day of month from the date object
     *
     * @return will return earths
     * day of month in local Date
     */

    public static final synchronized int getDay(Date date1) {
        Calendar c = Calendar.getInstance();
        c.setTime(date1);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * This method will return the current day of month
     *
     * @return will return earths
     * day of month in local Date
     */

    public static final synchronized int getDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * This method will help to derive the month from the date object
     *
     * @return will return earths
     * month in local Date
     */
    public static final synchronized int getMonth(Date date1) {
        Calendar c = Calendar.getInstance();
        c.setTime(date1);
        // Calendar months are 0-based: January returns 0 and December returns 11.
        return c.get(Calendar.MONTH);
    }

    /**
     * This method will return the current month
     *
     * @return will return earths
     * month in local Date
     */
    public static final synchronized int getMonth() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.MONTH);
    }

    /**
     * This method will help to derive the year from the date object
     *
     * @return will return earths
     * year in local Date
     */
    public static final synchronized int getYear(Date date1) {
        Calendar c = Calendar.getInstance();
        c.setTime(date1);
        return c.get(Calendar.YEAR);
    }

    /**
     * This method will return the current year
     *
     * @return will return earths
     * year in local Date
     */
    public static final synchronized int getYear() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }

    //********************************************************************


    /**
     * This method formats the date into the format requested by the caller
     *
     * @return will return earths
     * returns the requested date based on the date format inputs
     */

    public static final synchronized String getSimpleDateFormat(String DateFormat, Date date) {

        SimpleDateFormat formatter = new SimpleDateFormat(DateFormat, Locale.ENGLISH);

        return formatter.format(date);
    }

    /**
     * This method formats the date into the format requested by the caller
     *
     * @return will return earths
     * returns the requested date based on the date format inputs
     */

    public static final synchronized String getDateFormat(String Format, Date date) {

        // android.text.format.DateFormat formats with the device's default locale, so month and
        // day names can differ from the English output of getSimpleDateFormat.
        return DateFormat.format(Format, date).toString();
    }

    /**
     * This method formats the date into the format requested by the caller for STRING date
     * of same format like yyyy-MM-dd HH:mm:ss.SSS
     *
     * @return will return earths
     * returns the requested date based on the date format inputs
     */

    public static final synchronized String getDateTimeFormatted(String format, String datestring) {

        String datetimeformat = "";

        try {
            // The input must match SERVER_DATETIME, including the .SSS milliseconds part. Any
            // parse failure returns "".
            Date realdate = getDateParse(FORMAT.SERVER_DATETIME, datestring);
            if (null != realdate)
                datetimeformat = getDateFormat(format, realdate);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return datetimeformat;
    }

}
