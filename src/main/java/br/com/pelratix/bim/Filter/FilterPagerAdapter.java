/*
 * Supplies the tab bar with one tab per DashFilter in the given list. Each tab gets a new
 * FilterFragment whose arguments carry the filter's external id, the DashFilter itself and the
 * dashboard path. Tab titles come from filter names, and icons from a FontAwesome lookup that
 * falls back to a default filter drawable. Every fragment handed out is also recorded, so callers
 * can reach them through getFilterFragmentList.
 */
package br.com.pelratix.bim.Filter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.ViewCockpit.SimpleTabBarAdapter;
import br.com.pelratix.bim.model.DashFilter;
import br.com.pelratix.bim.utils.FontAwesome321;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Manipula o componete de TABS, com um fragmento de filtro por aba.
 */
public class FilterPagerAdapter extends SimpleTabBarAdapter {

    private Context context;
    private List<DashFilter> filterList;
    private FontAwesome321 fontAwesome;
    private NewDashBoardT newDashBoardT;
    /**
     * Starts empty and grows by one entry on each getItem call.
     */
    private List<Fragment> filterFragmentList;

    public FilterPagerAdapter(
            FragmentManager fm,
            Context context,
            List<DashFilter> filterList,
            FontAwesome321 fontAwesome,
            NewDashBoardT newDashBoardT
    ) {
        super(fm);
        this.context = context;
        this.filterList = filterList;
        this.fontAwesome = fontAwesome;
        filterFragmentList = new ArrayList<>();
        this.newDashBoardT = newDashBoardT;
    }

    @Override
    public int getCount() {
        // There is one tab per filter, so an empty filterList gives a pager with no tabs.
        return filterList.size();
    }

    @Override
    public Fragment getItem(int position) {
        final DashFilter dashFilter = filterList.get(position);
        final Bundle bundle = new Bundle();
        // The fragment receives its data through these three bundle keys: "id", "dashFilter" and
        // "path".
        bundle.putInt("id", dashFilter.getId_externo());
        bundle.putSerializable("dashFilter", dashFilter);
        bundle.putString("path", newDashBoardT.getPath());

        Fragment fragment = new FilterFragment();
        fragment.setArguments(bundle);

        // Each call appends a new fragment without checking earlier entries, so the list records
        // every fragment ever created, in creation order.
        filterFragmentList.add(fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.filterList.get(position).getName();
    }

    @Override
    public int getColorResource(int position) {
        // Every tab uses a white background and black text, whatever its position.
        return R.color.white;
    }

    @Override
    public int getTextColorResource(int position) {
        return R.color.black;
    }

    @Override
    public boolean isDashboardFilter(int position) {
        // None of these tabs is treated as a dashboard filter.
        return false;
    }

    @Override
    public Drawable getIconResource(int position) {
        Drawable drawable;

        try {
            // Hyphens are stripped before the lookup, so an icon named "bar-chart" is looked up as
            // "barchart", with a 25dp size and a black colour.
            drawable =
                    new IconicsDrawable(context, fontAwesome.getIcon(filterList.get(position).getIcon().replace("-", "")))
                            .sizeDp(25)
                            .color(Color.BLACK);
        } catch (Exception e) {
            // Any failure in the lookup falls back to the ic_filter drawable, for example a null
            // icon name or a name the font does not know.
            drawable = context.getResources().getDrawable(R.drawable.ic_filter);
        }

        return drawable;
    }

    @Override
    public void mountFilter(int position) {
    }

    public List<Fragment> getFilterFragmentList() {
        return filterFragmentList;
    }
}
