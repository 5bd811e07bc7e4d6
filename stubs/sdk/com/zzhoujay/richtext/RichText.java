package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import java.io.File;

/**
 * Stand-in for the RichText HTML renderer: the HTML goes into the TextView through
 * android.text.Html (text and styles; an <img> shows Android's placeholder). initCacheDir makes its folder.
 */
public class RichText {
    private final String html;

    private RichText(String html) {
        this.html = html;
    }

    public static void initCacheDir(Context context) {
        new File(context.getCacheDir(), "richText").mkdirs();
    }

    public static RichText fromHtml(String html) {
        return new RichText(html);
    }

    /** Fixing image sizes is the renderer's job; there are no images here. */
    public RichText autoFix(boolean autoFix) {
        return this;
    }

    public RichText into(TextView textView) {
        textView.setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
        return this;
    }
}
