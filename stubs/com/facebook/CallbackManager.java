// Stand-in for the Facebook SDK (CallbackManager), not the real SDK: keeps one callback per request code and
// hands an activity result to it: an "error" extra → onError, RESULT_OK → onSuccess (with the result read
// from the extras), anything else → onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    /** Reads the success result from the result Intent; throws FacebookException when it is unusable. */
    public interface ResultReader<R> {
        R read(Intent data);
    }

    public <R> void registerCallback(int requestCode, FacebookCallback<R> callback, ResultReader<R> reader) {
        registrations.put(requestCode, new Registration<>(callback, reader));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }

    private static final class Registration<R> {
        private final FacebookCallback<R> callback;
        private final ResultReader<R> reader;

        Registration(FacebookCallback<R> callback, ResultReader<R> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void deliver(int resultCode, Intent data) {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else {
                R result;
                try {
                    result = reader.read(data);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            }
        }
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
