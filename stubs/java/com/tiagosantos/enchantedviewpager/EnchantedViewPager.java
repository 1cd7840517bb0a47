// Small working replacement for EnchantedViewPager (not served here): a ViewPager whose side pages
// fade (useAlpha) and shrink (useScale) as they move away from the centre.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {
    private static final float MIN_ALPHA = 0.5f;
    private static final float MIN_SCALE = 0.85f;
    private boolean alpha, scale;

    public EnchantedViewPager(Context context) {
        super(context);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Side pages fade. */
    public void useAlpha() {
        alpha = true;
        apply();
    }

    /** Side pages shrink. */
    public void useScale() {
        scale = true;
        apply();
    }

    private void apply() {
        setPageTransformer(false, (View page, float position) -> {
            float distance = Math.min(1f, Math.abs(position - (float) getPaddingLeft() / Math.max(1, getWidth())));
            if (alpha) page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
            if (scale) {
                float factor = 1f - (1f - MIN_SCALE) * distance;
                page.setScaleX(factor);
                page.setScaleY(factor);
            }
        });
    }
}
