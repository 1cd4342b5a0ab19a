/*
 * Wraps ViewPager so that page requests land in a band offset from position zero, which lets an
 * InfinitePagerAdapter be swiped both ways. setCurrentItem adds getOffsetAmount to the wrapped
 * index, and getCurrentItem reduces the raw position by the adapter's real count. Both need an
 * adapter set first, or requireNonNull throws NullPointerException.
 */
package com.syvolor.calendar.infiniteviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Objects;

public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        // Goes through the overridden setCurrentItem, so index 0 lands at the offset: a real count
        // of 5 gives raw position 500.
        setCurrentItem(0);
    }

    public void setAdapter(PagerAdapter adapter, int startIndex) {
        super.setAdapter(adapter);

        // Calls super directly, so startIndex is used as a raw position with no offset or
        // wrapping.
        super.setCurrentItem(startIndex, false);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (Objects.requireNonNull(getAdapter()).getCount() == 0) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }

        // Wraps by getCount, then shifts by the offset; with a plain 5-page adapter the offset is
        // 0, so item 7 becomes 2.
        item = getOffsetAmount() + (item % getAdapter().getCount());
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        if (Objects.requireNonNull(getAdapter()).getCount() == 0)
            return super.getCurrentItem();

        int position = super.getCurrentItem();

        if (getAdapter() instanceof InfinitePagerAdapter) {
            InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();

            // With a real count of 5, raw position 502 reports as 2.
            return position % infAdapter.getRealCount();
        } else {
            return super.getCurrentItem();
        }
    }

    // Starting offset so pages can be scrolled in both directions
    public int getOffsetAmount() {
        if (Objects.requireNonNull(getAdapter()).getCount() == 0)
            return 0;

        if (getAdapter() instanceof InfinitePagerAdapter) {
            InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();

            return infAdapter.getRealCount() * 100;
        } else {
            return 0;
        }
    }
}
