/*
 * Declares an empty utility class with no fields or methods.
 */
package com.pelsatra.ruicher.util;

public class LearnUtil {
}
