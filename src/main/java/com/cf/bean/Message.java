/*
 * A share's title, link and thumbnail URI, filled field by field.
 */
package com.cf.bean;

import android.net.Uri;

public class Message {
    public String title;
    public String shareUrl;
    public Uri thumbnail;
}
