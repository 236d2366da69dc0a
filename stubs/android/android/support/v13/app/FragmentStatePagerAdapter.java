// Stand-in for support-v13's FragmentStatePagerAdapter (not served): framework Fragments on the support ViewPager.
// A page that leaves is removed with its state saved; when it comes back getItem builds it again with that state.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment.SavedState> states = new SparseArray<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Only a page built just now has a saved state left here; it is added when the update finishes.
        if (states.get(position) != null) {
            fragment.setInitialSavedState(states.get(position));
            states.remove(position);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment.isAdded()) states.put(position, fragmentManager.saveFragmentInstanceState(fragment));
        super.destroyItem(container, position, object);
    }
}
