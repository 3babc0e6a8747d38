/*
 * Declares an empty utility class with no members or behavior.
 */
package com.oblanix.map.amap;

public class AmapCommenUtils {
}
