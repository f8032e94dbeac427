package cn.talvizo.psychology.utils;

/**
 * Empty class with no fields or methods.
 */
public class MapUtil {
}
