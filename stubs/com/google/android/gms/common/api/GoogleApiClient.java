// Stand-in for Google Play services (GoogleApiClient), not the real SDK: keeps the APIs and options it was
// built with; connect() marks it connected and then tells the registered ConnectionCallbacks (onConnected,
// posted to the main looper); disconnect() marks it disconnected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    private final Map<Api<?>, Object> apis;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private GoogleApiClient(Map<Api<?>, Object> apis) {
        this.apis = apis;
    }

    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
        callbacks.remove(callback);
    }

    /**
     * Always succeeds here and posts onConnected with a null hint, unlike Play services, where
     * connecting can fail and is reported to an OnConnectionFailedListener.
     */
    public void connect() {
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    if (connected) {
                        callback.onConnected(null);
                    }
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {
        private final Map<Api<?>, Object> apis = new HashMap<>();

        /**
         * The context goes unused here, unlike in Play services.
         */
        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
