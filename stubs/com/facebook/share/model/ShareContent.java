// Stand-in for the Facebook SDK (ShareContent), not the real SDK: the common type of what ShareDialog shares.
package com.facebook.share.model;

public abstract class ShareContent {
}
