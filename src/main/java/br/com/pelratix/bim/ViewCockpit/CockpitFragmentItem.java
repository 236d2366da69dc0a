/*
 * Shows one cockpit panel in a WebView from a cached HTML snapshot. onCreate loads the cockpit,
 * project and profile named by the arguments, picks the panel whose external id equals
 * id_cockpit_panel, and reads the filter, card and plainFilter options. onCreateView configures
 * the WebView. Each onResume asks Utils.getSnapshotList for the panel's snapshots and chooses one.
 * It then either loads the cached page and refreshes it in the background through AsyncObject, or
 * copies teste.html under the snapshot's name and downloads the object when online with the
 * modeNetwork setting at 1.
 */
package br.com.pelratix.bim.ViewCockpit;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import br.com.pelratix.bim.API.cockpit.Cockpit;
import br.com.pelratix.bim.API.cockpit.CockpitDAO;
import br.com.pelratix.bim.API.cockpit.CockpitPanel;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.model.Snapshot;
import br.com.pelratix.bim.utils.AsyncObject;
import br.com.pelratix.bim.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CockpitFragmentItem extends Fragment {
    /**
     * Static, so every instance shares one project; each onCreate with arguments overwrites it.
     */
    private static NewProjeto newProjeto;
    private OnFragmentInteractionListener mListener;
    private Cockpit cockpit;
    private CockpitPanel cockpitPanel;
    private NewProfile newProfile;

    private WebView webView;
    /**
     * filter, card and plainFilter come from the arguments and are passed unchanged to
     * Utils.getSnapshotList.
     */
    private boolean filter;
    private boolean card;
    private String plainFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            CockpitDAO cockpitDAO = CockpitDAO.getInstance();
            cockpit = cockpitDAO.getCockpitsByIdExterno(getArguments().getInt("id_cockpit"));

            NewProjetoDAO newProjetoDAO = NewProjetoDAO.getInstance();
            newProjeto = newProjetoDAO.getProjetoById(getArguments().getInt("id_projeto"));

            NewProfileDAO newProfileDAO = NewProfileDAO.getInstance();
            newProfile = newProfileDAO.getProfileByIdExterno(getArguments().getInt("id_profile"));

            // The loop has no break, so with duplicate ids the last match wins. If no id matches,
            // cockpitPanel stays null, and onResume reads it unconditionally.
            for (CockpitPanel cockpitPanel : cockpit.getCockpitPanels()) {
                if (cockpitPanel.getId_externo() == getArguments().getInt("id_cockpit_panel")) {
                    this.cockpitPanel = cockpitPanel;
                }
            }
            SettingDAO.getInstance();

            filter = getArguments().getBoolean("filter", false);
            card = getArguments().getBoolean("card", false);
            plainFilter = getArguments().getString("plainFilter");
            // A missing plainFilter becomes an empty string before being passed on to
            // getSnapshotList.
            if (plainFilter == null)
                plainFilter = "";


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_cockpit_fragment_item, container, false);

        webView = (WebView) rootView.findViewById(R.id.webviewIntro);
        webView.setClickable(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        return rootView;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fixed values for a panel that is not shown as a dashboard: an empty dashboard path, no
        // source types and a new empty NewDashBoardT.
        boolean isDashboard = false;
        NewDashBoardT newDashBoardT = new NewDashBoardT();
        String dashPath = "";
        String fromDashboardPath = "";
        boolean fromDashboard = false;
        ArrayList<String> sourceTypeDash = new ArrayList<String>();

        ArrayList<String> paths = new ArrayList<String>();
        paths.add(cockpitPanel.getPath());
        float initialScale = Utils.getInitialScale(getActivity());

        List<Snapshot> snapshotList = Utils.getSnapshotList(getActivity(), paths, filter, card, plainFilter, initialScale, dashPath, fromDashboardPath, fromDashboard, isDashboard, sourceTypeDash);

        Snapshot snapshot = null;

        // .kpi and .newmap paths, and any view type other than CHART, take the first snapshot.
        // CHART takes the last snapshot flagged isGrafico, or none. Example: [table, chart1,
        // chart2] gives chart2, while [table] gives null and nothing is loaded.
        if (snapshotList.size() > 0) {
            if (cockpitPanel.getPath().contains(".kpi") || cockpitPanel.getPath().contains(".newmap")) {
                snapshot = snapshotList.get(0);
            } else if (cockpitPanel.getViewType().equals("CHART")) {
                for (Snapshot itemSnapshot : snapshotList) {
                    if (itemSnapshot.isGrafico()) {
                        snapshot = itemSnapshot;
                    }
                }
            } else {
                snapshot = snapshotList.get(0);
            }
        }


        if (snapshot != null) {
            snapshot.setWebView(webView);

            File fileHtml = new File(Utils.pathCache + snapshot.getFileTitle() + ".html");
            // When the cached page is missing or the snapshot's filter is "filter", teste.html is
            // copied under the snapshot's file title, ellipsis.gif is copied if absent, and the
            // page is loaded. The snapshot is then marked temp, which sends it to the download
            // branch below.
            if (!fileHtml.exists() || snapshot.getFilter().equals("filter")) {
                Utils.copyTofolder(getActivity(), "teste.html", snapshot.getFileTitle() + ".html");
                File fileEllipsis = new File(Utils.pathCache + "ellipsis.gif");

                if (!fileEllipsis.exists()) {
                    Utils.copyTofolder(getActivity(), "ellipsis.gif", "ellipsis.gif");
                }

                webView.loadUrl("file://" + fileHtml.getAbsolutePath());

                snapshot.setTemp(true);
            }

            // A cached page that was not just copied is shown and reloaded, and AsyncObject runs
            // on the thread pool so several panels can refresh at once.
            if (fileHtml.exists() && !snapshot.isTemp()) {
                System.out.println("exists => " + fileHtml.getAbsolutePath());
                webView.loadUrl("file://" + fileHtml.getAbsolutePath());
                webView.reload();

                AsyncObject asyncObject = new AsyncObject(getActivity(), snapshot, true, isDashboard, newDashBoardT, newProjeto);
                asyncObject.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                System.out.println("no exists => " + fileHtml.getAbsolutePath());

                SettingDAO settingDAO = SettingDAO.getInstance();
                Setting setting = settingDAO.getSettingByKey("modeNetwork");

                // Downloads only when online and the modeNetwork setting exists with value "1";
                // otherwise whatever page was loaded above stays as it is.
                if (Utils.isOnline(getActivity()) && setting != null && setting.getValue().equals("1")) {
                    Utils.downloadObject(getActivity(), snapshot, false, true, isDashboard, newDashBoardT, newProjeto);
                }

            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
