// Stand-in for Google Play services sign-in (GoogleSignInApi), not the real SDK. The sign-in screen is an
// Intent "com.google.android.gms.auth.GOOGLE_SIGN_IN" started for result (extra "serverClientId" = the
// requested id token client); the host answers it with extras "id", "idToken", "displayName".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null) {
            intent.putExtra("serverClientId", options.getServerClientId());
        }
        return intent;
    }

    /** Signing out holds no session here, so it answers success at once. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    /** A result with an "id" extra is a signed-in account; anything else (or no intent) is a failure. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null || id.isEmpty()) {
            return new GoogleSignInResult(null, new Status(Status.SIGN_IN_FAILED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra("idToken"),
                data.getStringExtra("displayName")), new Status(Status.SUCCESS));
    }
}
