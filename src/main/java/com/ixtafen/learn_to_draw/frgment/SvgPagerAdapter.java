/*
 * Serves one page per fragment: page n shows fragments[n], and titles[n] is its tab title.
 */
package com.ixtafen.learn_to_draw.frgment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The picture lists of the groups screen, one page per category, titled by {@code titles}.
 */
public class SvgPagerAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;
    private final List<String> titles;

    /**
     * Both lists are kept as given. titles needs at least as many entries as fragments, or
     * getPageTitle throws for the extra pages.
     */
    public SvgPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows only the fragment list.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
