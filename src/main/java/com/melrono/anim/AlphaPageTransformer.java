/*
 * Fades the outgoing ViewPager page in place instead of sliding it. For positions between -1 and 0
 * the alpha is 1 minus the absolute position, so at -0.5 the page is half transparent and shifted
 * back by half its width.
 */
package com.melrono.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 透明翻页
 */

public class AlphaPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {
            page.setAlpha(1);
            page.setTranslationX(0);
        } else if (position < 0) {
            page.setAlpha(1 - Math.abs(position));
            page.setTranslationX(page.getWidth() * Math.abs(position));
        } else if (position < 1) {
            page.setAlpha(1);
            // Pages between 0 and 1 stay fully opaque and are also held in place against the
            // pager's slide.
            page.setTranslationX(-1 * page.getWidth() * position);
        } else {
            page.setTranslationX(0);
            page.setAlpha(1);
        }
    }
}
