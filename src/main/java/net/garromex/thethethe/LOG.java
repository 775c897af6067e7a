/*
 * Swallows every log call: each of the five methods has an empty body, so all messages are
 * discarded.
 */
package net.garromex.thethethe;

/**
 * Logging facade; all methods are no-ops.
 **/
public class LOG {
public static void e(String TAG, String msg) {}
public static void d(String TAG, String msg) {}
public static void i(String TAG, String msg) {}
public static void v(String TAG, String msg) {}
public static void w(String TAG, String msg) {}
}
