/*
 * Declares an empty utility class with no fields or methods.
 */
package cn.talvizo.psychology.utils;

public class ExifUtils {
}
