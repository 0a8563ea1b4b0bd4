// Stand-in for the Facebook SDK (ShareDialog), not the real SDK: shares a link, photos or a video through
// the Intent "com.facebook.SHARE" (request code 64207). Extras: "type" = "link" with "contentUrl", "photo"
// with "photos" (each photo's image URL, or "bitmap:<w>x<h>"), or "video" with "videoUrl".
package com.facebook.share.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.ArrayList;

public class ShareDialog extends FacebookDialog<ShareContent, Sharer.Result> {
    public static final int REQUEST_CODE = 64207;

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    /**
     * Always answers true here, whatever the content type, unlike the Facebook SDK, which checks
     * whether the dialog can show that type on this device.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    @Override
    Bundle describe(ShareContent content) {
        Bundle extras = new Bundle();
        if (content instanceof ShareLinkContent) {
            extras.putString("type", "link");
            extras.putString("contentUrl", String.valueOf(((ShareLinkContent) content).getContentUrl()));
        } else if (content instanceof SharePhotoContent) {
            ArrayList<String> photos = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                Bitmap bitmap = photo.getBitmap();
                photos.add(photo.getImageUrl() != null ? photo.getImageUrl().toString()
                        : bitmap == null ? "" : "bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
            extras.putString("type", "photo");
            extras.putStringArrayList("photos", photos);
        } else if (content instanceof ShareVideoContent) {
            ShareVideoContent video = (ShareVideoContent) content;
            extras.putString("type", "video");
            extras.putString("videoUrl", String.valueOf(video.getVideo().getLocalUrl()));
        }
        return extras;
    }

    @Override
    Sharer.Result result() {
        return new Sharer.Result();
    }
}
