/*
 * Declares an empty class with no fields or methods.
 */
package com.yx.ytx.call.utils;

public class UtilsPlaceholder {

}
