// Stand-in for the Facebook SDK (ProfilePictureView), not the real SDK: only its log tag is used here.
package com.facebook.login.widget;

public class ProfilePictureView {
    public static final String TAG = ProfilePictureView.class.getSimpleName();
}
