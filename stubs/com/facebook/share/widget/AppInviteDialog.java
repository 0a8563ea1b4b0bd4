// Stand-in for the Facebook SDK (AppInviteDialog), not the real SDK: invites through the Intent
// "com.facebook.SHARE" (request code 64209), extras "type" = "appInvite", "applinkUrl", "previewImageUrl".
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialog<AppInviteContent, AppInviteDialog.Result> {
    public static final int REQUEST_CODE = 64209;

    public AppInviteDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    public static boolean canShow() {
        return true;
    }

    @Override
    Bundle describe(AppInviteContent content) {
        Bundle extras = new Bundle();
        extras.putString("type", "appInvite");
        extras.putString("applinkUrl", content.getApplinkUrl());
        extras.putString("previewImageUrl", content.getPreviewImageUrl());
        return extras;
    }

    @Override
    Result result() {
        return new Result();
    }

    public static final class Result {
    }
}
