/*
 * Abstract pager adapter for the tab bar. On top of FragmentStatePagerAdapter's pages and titles,
 * it asks subclasses for each tab's background colour resource, text colour resource and icon,
 * whether the tab shows a dashboard filter, and a hook to mount that filter.
 */
package br.com.pelratix.bim.ViewCockpit;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.support.v13.app.FragmentStatePagerAdapter;

public abstract class SimpleTabBarAdapter extends FragmentStatePagerAdapter {

	public SimpleTabBarAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public abstract CharSequence getPageTitle(int position);

	public abstract int getColorResource(int position);

	public abstract int getTextColorResource(int position);

	public abstract Drawable getIconResource(int position);

	@Override
	public abstract Fragment getItem(int position);

	@Override
	public abstract int getCount();

	public abstract boolean isDashboardFilter(int position);

	public abstract void mountFilter(int position);
}
