/*
 * Small collection helpers: a factory for an empty ConcurrentHashMap and a conversion from a
 * collection of Long to a primitive long array in iteration order.
 */
package cn.talvizo.psychology.utils;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class CollectionUtils
{
    public static <K, V> ConcurrentHashMap<K, V> newConcurrentMap()
    {
        return new ConcurrentHashMap<K, V>();
    }

    public static long[] toLongArray( Collection<Long> longList )
    {
        Object[] objectArray = longList.toArray();
        int length = objectArray.length;
        long[] longArray = new long[ length ];
        for ( int i = 0 ; i < length ; i++ )
        {
            // Each element is unboxed, so a null element throws NullPointerException; an empty
            // collection gives an empty array.
            longArray[ i ] = (long)objectArray[ i ];
        }
        return longArray;
    }

}
