/*
 * Holds the Twitter consumer key and secret as public string constants.
 */
package ru.brivivan.tavlei.util;

public class Config {
    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
}
