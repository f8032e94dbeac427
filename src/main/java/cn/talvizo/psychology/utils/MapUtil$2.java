package cn.talvizo.psychology.utils;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by value, descending, by swapping the operands.
 */
final class MapUtil$2 implements Comparator
{
	public final int compare(Object first, Object second)
	{
		Map.Entry firstEntry = (Map.Entry)first;
		Map.Entry secondEntry = (Map.Entry)second;
		return ((Comparable)secondEntry.getValue()).compareTo(firstEntry.getValue());
	}
}
