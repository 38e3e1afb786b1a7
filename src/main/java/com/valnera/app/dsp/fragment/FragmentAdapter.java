/*
 * Adapts a fixed list of BaseFragment pages to a ViewPager2: position n shows the list's nth
 * fragment, and the page count is the list's size.
 */
package com.valnera.app.dsp.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Serves the given pages, in list order, to a ViewPager2.
 */
public class FragmentAdapter extends FragmentStateAdapter {
    private final List<BaseFragment> items;

    public FragmentAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<BaseFragment> items) {
        super(fragmentManager, lifecycle);
        this.items = items;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the list's own instance rather than building a new one, so each position maps to
        // the one fragment object the caller passed in.
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
