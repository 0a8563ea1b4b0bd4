// Stand-in for the Facebook SDK (FacebookException), not the real SDK: an error of a login or dialog.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
