/*
 * Two package-private comparators sort Map.Entry objects by value: each casts its arguments to
 * entries and compares the values through Comparable, and the descending one swaps the operands.
 */
package cn.talvizo.psychology.utils;

import java.util.Comparator;
import java.util.Map;

/**
 * Comparators that order map entries by their values.
 */
public class MapUtil {

    static final class ByValueAscending implements Comparator
    {
        public final int compare(Object first, Object second)
        {
            Map.Entry firstEntry = (Map.Entry)first;
            Map.Entry secondEntry = (Map.Entry)second;
            return ((Comparable)firstEntry.getValue()).compareTo(secondEntry.getValue());
        }
    }

    static final class ByValueDescending implements Comparator
    {
        public final int compare(Object first, Object second)
        {
            Map.Entry firstEntry = (Map.Entry)first;
            Map.Entry secondEntry = (Map.Entry)second;
            // Example: values 3 and 5 give 5.compareTo(3) > 0, so the entry holding 3 sorts after
            // the one holding 5.
            return ((Comparable)secondEntry.getValue()).compareTo(firstEntry.getValue());
        }
    }
}
