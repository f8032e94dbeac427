package cn.talvizo.psychology.utils;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by value, ascending; values must be Comparable.
 */
final class MapUtil$1 implements Comparator
{
	public final int compare(Object first, Object second)
	{
		Map.Entry firstEntry = (Map.Entry)first;
		Map.Entry secondEntry = (Map.Entry)second;
		return ((Comparable)firstEntry.getValue()).compareTo(secondEntry.getValue());
	}
}
