/*
 * An empty class with no fields, methods or base type.
 */
package cn.talvizo.psychology;

public class DrawerMenuFragment{
}
