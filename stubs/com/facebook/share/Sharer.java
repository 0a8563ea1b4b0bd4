// Stand-in for the Facebook SDK (Sharer), not the real SDK: the result of a share (the result's extras).
package com.facebook.share;

import android.os.Bundle;

public interface Sharer {
    final class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
