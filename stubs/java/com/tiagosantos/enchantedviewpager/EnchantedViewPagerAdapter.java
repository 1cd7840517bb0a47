// Small working replacement for EnchantedViewPager's adapter base (not served here): a PagerAdapter
// over the list it is given.
package com.tiagosantos.enchantedviewpager;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class EnchantedViewPagerAdapter extends PagerAdapter {
    protected final List<?> items;

    public EnchantedViewPagerAdapter(List<?> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
