/*
 * Keeps a static list of live activities so they can all be finished together. Add and remove skip
 * null, remove also skips activities that are not listed, and finishAll calls finish on each
 * entry.
 */
package cn.talvizo.psychology.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityCollector
{
    private static List<Activity> activities = new LinkedList<Activity>();

    public static void add( Activity activity )
    {
        if ( activity != null )
        {
            activities.add( activity );
        }
    }

    public static void remove( Activity activity )
    {
        if ( activity != null && activities.contains( activity ) )
        {
            activities.remove( activity );
        }
    }

    public static void finishAll()
    {
        if ( activities == null || activities.size() <= 0 )
        {
            return;
        }
        // Finishing does not take activities out of the list; entries leave it only through
        // remove.
        for ( Activity activity : activities )
        {
            activity.finish();
        }
    }
}
