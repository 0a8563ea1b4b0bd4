// Stand-in for the Facebook SDK (GameRequestDialog), not the real SDK: sends a game request through the
// Intent "com.facebook.SHARE" (request code 64208), extras "type" = "gameRequest" and "message".
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialog<GameRequestContent, GameRequestDialog.Result> {
    public static final int REQUEST_CODE = 64208;

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    Bundle describe(GameRequestContent content) {
        Bundle extras = new Bundle();
        extras.putString("type", "gameRequest");
        extras.putString("message", content.getMessage());
        return extras;
    }

    @Override
    Result result() {
        return new Result();
    }

    public static final class Result {
    }
}
