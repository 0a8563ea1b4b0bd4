// Stand-in for Twitter Kit (TwitterException), not the real SDK: why a call failed.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
