// Stand-in for Google Play services (Api), not the real SDK: names an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
