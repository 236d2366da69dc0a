// Stand-in for smarttablayout utils-v13's FragmentPagerItemAdapter (not served): a framework-Fragment pager adapter
// over FragmentPagerItems; titles and widths come from the items, each fragment is made on first request.
package com.ogaclejapan.smarttablayout.utils.v13;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

public class FragmentPagerItemAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems pages;

    public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position).instantiate(pages.getContext(), position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        return pages.get(position).getWidth();
    }
}
