/*
 * Formats and parses dates with shared SimpleDateFormat patterns in the default time zone, and
 * turns a count of seconds into minutes and seconds.
 */
package cn.talvizo.psychology.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
    private static SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
    private static SimpleDateFormat compactDateFormat = new SimpleDateFormat( "yyyyMMdd" );
    private static SimpleDateFormat minuteFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );

    /**
     * Returns the current time as yyyyMMddHHmm; compactMinuteFormat is declared last but, being
     * static, is set before any method runs.
     */
    public static String currentCompactMinute()
    {
        return compactMinuteFormat.format( new Date() );
    }

    public static String formatDateTime( long time )
    {
        return formatDateTime( time, false );
    }

    /**
     * modeSlash picks yyyy/MM/dd HH:mm:ss over yyyy-MM-dd HH:mm:ss; the one-argument form always
     * uses the dash pattern.
     */
    public static String formatDateTime( long time, boolean modeSlash )
    {
        if ( modeSlash )
        {
            return slashDateTimeFormat.format( new Date( time ) );
        }
        else
        {
            return dateTimeFormat.format( new Date( time ) );

        }
    }

    /**
     * A parse failure returns 0 instead of throwing, so the result cannot be told apart from the
     * epoch itself.
     */
    public static long parseDateTime( String date, boolean modeSlash )
    {
        try
        {
            if ( modeSlash )
            {
                return slashDateTimeFormat.parse( date ).getTime();
            }
            else
            {

                return dateTimeFormat.parse( date ).getTime();
            }
        }
        catch ( ParseException e )
        {
            e.printStackTrace();
            return 0;
        }
    }

    public static String formatMinute( Date startDate )
    {
        return minuteFormat.format( startDate );
    }

    /**
     * Takes seconds: 125 gives 2分钟5秒, 60 gives 1分钟, and 0 gives an empty string.
     */
    public static String formatDuration( long duration )
    {
        long minute = duration / 60;
        long second = duration % 60;
        return ( minute == 0 ? "" : minute + "分钟" ) + ( second == 0 ? "" : second + "秒" );
    }

    /**
     * Uses only the dash pattern; null, empty or unparseable input returns 0.
     */
    public static long parseDateTime( String date )
    {
        if ( TextUtils.isEmpty( date ) ) { return 0; }
        try
        {
            return dateTimeFormat.parse( date ).getTime();
        }
        catch ( ParseException e )
        {
            e.printStackTrace();
            return 0;
        }
    }

    private static SimpleDateFormat compactMinuteFormat = new SimpleDateFormat( "yyyyMMddHHmm" );
}
