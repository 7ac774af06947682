// Stand-in for Facebook's share model (not served): content to share.
package com.facebook.share.model;

public abstract class ShareContent {
}
