/*
 * Offers debug overloads for strings, ints, longs and doubles whose bodies are empty, so every
 * call does nothing.
 */
package ru.brivivan.tavlei.util;

public final class Logger {
    private final static boolean DEBUG = false;

    public static void debug(String msg) {
    }
    public static void debug(int msg) {
    }
    public static void debug(long msg) {
    }
    public static void debug(double msg) {
    }
}
