/*
 * Social plug built on the Facebook share SDK. init creates one CallbackManager and three dialogs
 * for share, game request and app invite. Each dialog's callback reports to the Callable stored by
 * the matching method, as a JSON BaseBean with status "1" on success or "2" with a message on
 * cancel or error. share, request and invite store the caller's Callable and then show a dialog.
 * Results come back through onActivityResult, which PlugManager delivers because init registers
 * this plug, and which forwards to the CallbackManager. init must run first, since the dialogs,
 * manager and activity are null until then.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.ResUtil;

public class FacebookSocial extends SocialPlug implements PlugManager.IActivityActionListener{

    /**
     * Assigned at the end of init and used only for toasts and resource lookups.
     */
    private Activity mActivity;
    private CallbackManager mCallbackManager;

    /**
     * Each callable is replaced on every call of its method, so if a second share starts before
     * the first result arrives, both results go to the newer callable.
     */
    private Callable<String> mShareCallable;
    private Callable<String> mRequestCallable;
    private Callable<String> mInviteCallable;

    private ShareDialog mShareDialog;
    private GameRequestDialog mRequestDialog;
    private AppInviteDialog mInviteDialog;

    @Override
    public void init(Activity activity) {
        mCallbackManager = CallbackManager.Factory.create();

        mShareDialog = new ShareDialog(activity);
        // Success beans set only the status; cancel and error beans also set a message, and errors
        // include the Facebook exception text.
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (mShareCallable != null) {
                    BaseBean bean = new BaseBean();
                    bean.setStatus("1");
                    String retData = ObjectUtil.getObjectToJsonString(bean);
                    mShareCallable.call(retData);
                }
            }

            @Override
            public void onCancel() {
                if (mShareCallable != null) {
                    BaseBean bean = new BaseBean();
                    bean.setStatus("2");
                    bean.setMessage("Cancel Share");
                    String retData = ObjectUtil.getObjectToJsonString(bean);
                    mShareCallable.call(retData);
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (mShareCallable != null) {
                    BaseBean bean = new BaseBean();
                    bean.setStatus("2");
                    bean.setMessage("Share Fail: " + e.getMessage());
                    String retData = ObjectUtil.getObjectToJsonString(bean);
                    mShareCallable.call(retData);
                }
            }
        });

        mRequestDialog = new GameRequestDialog(activity);
        // Same reporting pattern as sharing, sent to mRequestCallable with "Request" in the
        // messages.
        mRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                if (mRequestCallable != null) {
                    BaseBean bean = new BaseBean();
                    bean.setStatus("1");
                    String retData = ObjectUtil.getObjectToJsonString(bean);
                    mRequestCallable.call(retData);
                }
            }

            @Override
            public void onCancel() {
                if (mRequestCallable != null) {
                    BaseBean bean = new BaseBean();
                    bean.setStatus("2");
                    bean.setMessage("Cancel Request");
                    String retData = ObjectUtil.getObjectToJsonString(bean);
                    mRequestCallable.call(retData);
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (mRequestCallable != null) {
                    BaseBean bean = new BaseBean();
                    bean.setStatus("2");
                    bean.setMessage("Request Fail: " + e.getMessage());
                    String retData = ObjectUtil.getObjectToJsonString(bean);
                    mRequestCallable.call(retData);
                }
            }
        });

        mInviteDialog = new AppInviteDialog(activity);
        // Same pattern again, sent to mInviteCallable with "Invite" in the messages.
        mInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                if (mInviteCallable != null) {
                    BaseBean bean = new BaseBean();
                    bean.setStatus("1");
                    String retData = ObjectUtil.getObjectToJsonString(bean);
                    mInviteCallable.call(retData);
                }
            }

            @Override
            public void onCancel() {
                if (mInviteCallable != null) {
                    BaseBean bean = new BaseBean();
                    bean.setStatus("2");
                    bean.setMessage("Cancel Invite");
                    String retData = ObjectUtil.getObjectToJsonString(bean);
                    mInviteCallable.call(retData);
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (mInviteCallable != null) {
                    BaseBean bean = new BaseBean();
                    bean.setStatus("2");
                    bean.setMessage("Invite Fail: " + e.getMessage());
                    String retData = ObjectUtil.getObjectToJsonString(bean);
                    mInviteCallable.call(retData);
                }
            }
        });

        // Without this registration onActivityResult is never called, so none of the dialog
        // callbacks above would fire.
        PlugManager.getInstance().registerActivityActionListener(this);
        mActivity = activity;
    }

    @Override
    public void share(String shareJson, Callable<String> callable) {
        // Stored before parsing, so on unparseable input or an unavailable dialog the caller sees
        // only a toast and this callable is not invoked for that call.
        mShareCallable = callable;
        ShareBean bean = parseShareBean(shareJson);
        if (bean == null) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_data_format_msg"), Toast.LENGTH_LONG).show();
            return;
        }

        String type = bean.getType();
        // Accepted types are link, photo, video and medium; any other value shows the
        // invalid-share-way toast.
        if ("link".equals(type)) {
            if (mShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(bean.getLinkUrl()))
                        .build();
                mShareDialog.show(content);
            } else {
                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_facebook_app_msg"), Toast.LENGTH_LONG)
                        .show();
            }

        } else if ("photo".equals(type)) {
            if (mShareDialog.canShow(SharePhotoContent.class)) {
                SharePhoto photo;
                // A value starting with "/" is read as a local file and decoded to a bitmap, for
                // example "/sdcard/a.png". Anything else is parsed as a URI and given as an image
                // URL.
                if (bean.getPhotoUri().startsWith("/")) {
                    Bitmap bitmap = BitmapFactory.decodeFile(bean.getPhotoUri());
                    photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                } else {
                    Uri uri = Uri.parse(bean.getPhotoUri());
                    photo = new SharePhoto.Builder().setImageUrl(uri).build();
                }

                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                mShareDialog.show(content);
            }else {
                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_facebook_app_msg"), Toast.LENGTH_LONG)
                        .show();
            }

        } else if ("video".equals(type)) {
            if (mShareDialog.canShow(ShareVideoContent.class)) {
                Uri uri = Uri.parse(bean.getVideoUri());
                // The video URI is set as a local URL, so it must point to content on the device.
                ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(uri).build();
                ShareVideoContent content = new ShareVideoContent.Builder()
                        .setVideo(shareVideo)
                        .build();
                mShareDialog.show(content);
            }else {
                // Uses a different message resource from the other branches, with its XXX
                // placeholder replaced by "Facebook".
                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG)
                        .show();
            }
        } else if (!"medium".equals(type)) {
            Toast.makeText(mActivity,"Facebook"+ ResUtil.getString(mActivity, "lt_share_way_invalid_msg"), Toast.LENGTH_LONG).show();
            return;
        }
    }

    @Override
    public void request(String requestMessage, Callable<String> callable) {
        mRequestCallable = callable;
        // The message is used as given, and the dialog is shown without the canShow test that
        // share uses.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(requestMessage)
                .build();
        mRequestDialog.show(content);
    }

    @Override
    @Deprecated
    public void invite(String inviteJson, Callable<String> callable) {
        mInviteCallable = callable;
        InviteBean bean = parseInviteBean(inviteJson);
        if (bean == null) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_data_format_msg"), Toast.LENGTH_LONG).show();
            return;
        }

        // When canShow is false nothing is shown and neither a toast nor the callable is fired.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(bean.getAppLinkUrl())
                    .setPreviewImageUrl(bean.getPreviewImageUrl())
                    .build();
            mInviteDialog.show(content);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The CallbackManager matches the request code to the dialog that started it and runs that
        // dialog's registered callback.
        mCallbackManager.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public boolean onNewIntent(Intent intent){return false;}

    /**
     * The remaining lifecycle hooks do nothing; only activity results matter to this plug.
     */
    @Override
    public void onStart(){}

    @Override
    public void onResume(){}

    @Override
    public void onPause(){}

    @Override
    public void onDestroy(){}

    @Override
    public void onStop(){}
}
