/*
 * Declares an empty public class with no fields or methods.
 */
package com.o2o.hkday.Tools;

public class ColorUtil {
}
