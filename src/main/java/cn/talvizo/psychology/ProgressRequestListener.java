/*
 * Declares an empty listener interface with no methods to implement.
 */
package cn.talvizo.psychology;

public interface ProgressRequestListener {
}
