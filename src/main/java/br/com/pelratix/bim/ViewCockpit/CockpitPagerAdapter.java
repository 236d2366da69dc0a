/*
 * Supplies the cockpit's tab pager, with one page per panel of the Cockpit, each titled by the
 * panel name and drawn with a Font Awesome icon in black text on white. getItem picks the fragment
 * type from the panel path and passes the cockpit, panel, project and profile ids as arguments.
 * Dashboard fragments are also kept in a list so getDashboardFragment can find one by path.
 * isDashboardFilter and mountFilter look the panel's dashboard up through the NewDashBoardDAOT
 * singleton, and mountFilter hands it to the owning CockpitFragment only while that panel is the
 * pager's current page.
 */
package br.com.pelratix.bim.ViewCockpit;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import br.com.pelratix.bim.API.cockpit.Cockpit;
import br.com.pelratix.bim.API.cockpit.CockpitPanel;
import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.utils.FontAwesome321;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

public class CockpitPagerAdapter extends SimpleTabBarAdapter {

    private Context context;
    private FontAwesome321 fontAwesome;
    private NewProjeto newProjeto;
    private NewProfile newProfile;
    private Cockpit cockpit;
    private CockpitFragment cockpitFragment;
    /**
     * Dashboard fragments in the order getItem created them; only CockpitFragmentItemDashboard
     * instances are ever added, which is what lets getDashboardFragment cast every entry.
     */
    private List<Fragment> dashboardFragmentList;

    public CockpitPagerAdapter(FragmentManager fragmentManager, Cockpit cockpit, Activity activity,
                               FontAwesome321 fontAwesome, NewProjeto newProjeto,
                               NewProfile newProfile, CockpitFragment cockpitFragment){
        super(fragmentManager);
        this.context = activity;
        this.fontAwesome = fontAwesome;
        this.newProjeto = newProjeto;
        this.newProfile = newProfile;
        this.cockpit = cockpit;
        this.cockpitFragment = cockpitFragment;

        dashboardFragmentList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Page count follows the panel list directly, so every position the other methods receive
        // indexes straight into getCockpitPanels().
        return  cockpit.getCockpitPanels().size();
    }

    @Override
    public Fragment getItem(int position)
    {

        CockpitPanel cockpitPanel = cockpit.getCockpitPanels().get(position);
        Fragment fragment;

        Bundle args = new Bundle();
        args.putInt("id_cockpit", cockpit.getId_externo());
        args.putInt("id_cockpit_panel", cockpitPanel.getId_externo());
        args.putInt("id_projeto", newProjeto.getId_externo());
        args.putInt("id_profile", newProfile.getId_externo());

        // A null path gives a content page, and a path containing ".analysis", ".kpi" or ".newmap"
        // anywhere gives a CockpitFragmentItem. Any other path is treated as a dashboard.
        // isDashboardFilter repeats this same test, so the two must change together.
        if( cockpitPanel.getPath() == null)
            fragment = new CockpitFragmentItemContent();
        else
        if(cockpitPanel.getPath().contains(".analysis") || cockpitPanel.getPath().contains(".kpi")
        || cockpitPanel.getPath().contains(".newmap"))
            fragment = new CockpitFragmentItem();
        else {

            // Dashboard pages return early so they can be recorded in dashboardFragmentList; a new
            // entry is appended on every call that builds such a page.
            fragment = new CockpitFragmentItemDashboard();
            fragment.setArguments(args);
            dashboardFragmentList.add(fragment);
            return fragment;
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        CockpitPanel cockpitPanel = cockpit.getCockpitPanels().get(position);
        return cockpitPanel.getName();
    }

    @Override
    public int getColorResource(int position) {

        return R.color.white;
    }

    @Override
    public int getTextColorResource(int position) {

        return  R.color.black;
    }

    @Override
    public Drawable getIconResource(int position) {

        Drawable iconDrawable;
        try {

            // Hyphens are stripped before the lookup, so an icon named "bar-chart" is requested as
            // "barchart". A null icon or any exception from the lookup lands in the catch, which
            // uses "iconglass" at the same 25dp size.
            iconDrawable = new IconicsDrawable(context, fontAwesome.getIcon(cockpit.getCockpitPanels().get(position).getIcon().replace("-","")))
                    .sizeDp(25);
        }
        catch (Exception e){
            iconDrawable = new IconicsDrawable(context, fontAwesome.getIcon("iconglass"))
                    .sizeDp(25);
        }

        return iconDrawable;
    }

    @Override
    public boolean isDashboardFilter(int position) {

        boolean filter = false;

        CockpitPanel cockpitPanel = cockpit.getCockpitPanels().get(position);

        // Only dashboard panels (non-null path without the three markers) consult the DAO; every
        // other panel reports false.
        if(cockpitPanel.getPath() != null)
            if(!cockpitPanel.getPath().contains(".analysis") && !cockpitPanel.getPath().contains(".kpi") && !cockpitPanel.getPath().contains(".newmap")) {

                NewDashBoardDAOT newDashBoardDAOT = NewDashBoardDAOT.getInstance();
                NewDashBoardT newDashBoardT = newDashBoardDAOT.getDashBoardByPath(cockpitPanel.getPath());
                filter = newDashBoardT.isFilter();
            }

        return filter;
    }

    @Override
    public void mountFilter(int position) {

        NewDashBoardDAOT newDashBoardDAOT = NewDashBoardDAOT.getInstance();
        NewDashBoardT newDashBoardT = newDashBoardDAOT.getDashBoardByPath(cockpit.getCockpitPanels().get(position).getPath());

        // The dashboard is looked up for any position but mounted only when that position is the
        // page currently shown, so a request for another page leaves the CockpitFragment
        // unchanged.
        if(cockpitFragment.getViewPager().getCurrentItem() == position )
            cockpitFragment.mount(newDashBoardT);
    }

    public CockpitFragmentItemDashboard getDashboardFragment(String path){

        CockpitFragmentItemDashboard cockpitFragmentItemDashboard = null;
        CockpitFragmentItemDashboard cockpitFragmentItemDashboardCompare;

        for (Fragment fragment: dashboardFragmentList){

            cockpitFragmentItemDashboardCompare = (CockpitFragmentItemDashboard) fragment;
            // Returns the first recorded dashboard fragment whose panel path equals path, or null
            // when none matches or the list is empty.
            if(cockpitFragmentItemDashboardCompare.getCockpitPanel().getPath().equals(path)) {
                cockpitFragmentItemDashboard = cockpitFragmentItemDashboardCompare;
                break;
            }
        }

        return cockpitFragmentItemDashboard;
    }
}
