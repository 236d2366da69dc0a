/*
 * Shows one cockpit panel as an HTML page in a WebView. onCreate resolves the cockpit, project,
 * profile and panel from the fragment arguments, and onCreateView sets up the WebView. onResume
 * relies on both having run: it builds the panel's snapshot path and shows a cached or placeholder
 * HTML file. It then either refreshes that file in the background or downloads it. The project is
 * held in a static field, so every instance of this class shares it.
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

public class CockpitFragmentItemContent extends Fragment {

    private OnFragmentInteractionListener mListener;
    private WebView webView;
    private Cockpit cockpit;
    private CockpitPanel cockpitPanel;
    /**
     * Static, so each onCreate that has arguments overwrites it for all instances of this class.
     */
    private static NewProjeto newProjeto;
    private NewProfile newProfile;

    public CockpitFragmentItemContent() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing argument keys read as 0 through getInt.
        if (getArguments() != null) {
            CockpitDAO cockpitDAO = CockpitDAO.getInstance();
            cockpit = cockpitDAO.getCockpitsByIdExterno( getArguments().getInt("id_cockpit") );
            NewProjetoDAO newProjetoDAO = NewProjetoDAO.getInstance();
            newProjeto = newProjetoDAO.getProjetoById( getArguments().getInt("id_projeto") );
            NewProfileDAO newProfileDAO = NewProfileDAO.getInstance();
            newProfile = newProfileDAO.getProfileByIdExterno( getArguments().getInt("id_profile") );
            // Scans every panel without breaking, so if several panels share the id the last one
            // wins; with no match cockpitPanel stays null.
            for (CockpitPanel panel: cockpit.getCockpitPanels()) {
                if (panel.getId_externo() == getArguments().getInt("id_cockpit_panel")) {
                    cockpitPanel = panel;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cockpit_fragment_item_content, container, false);

        webView= (WebView) rootView.findViewById(R.id.webviewIntro);
        webView.setClickable( true );
        webView.getSettings().setJavaScriptEnabled( true );
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode( false );
        webView.getSettings().setUseWideViewPort( true );
        webView.getSettings().setSupportZoom( true );
        webView.getSettings().setAllowFileAccess( true );
        webView.getSettings().setAllowContentAccess( true );
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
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

    @Override
    public void onResume() {
        super.onResume();

        // The panel's snapshot key; for example, a project named P with cockpit id 3 and panel id
        // 7 gives P/cockpits/3/panels/7. Only this one path is passed, so only the first snapshot
        // returned is used.
        ArrayList<String> paths = new ArrayList<String>();
        String path = newProjeto.getName() + "/cockpits/" + cockpit.getId_externo() + "/panels/" + cockpitPanel.getId_externo();
        paths.add( path );

        List<Snapshot> snapshotListContent = Utils.getSnapshotList(
                getActivity(),
                paths,
                false,
                false,
                "",
                0,
                "",
                "",
                false,
                false,
                new ArrayList<String>()
        );

        Snapshot s = snapshotListContent.get( 0 );
        s.setWebView( webView );
        File fileHtml = new File( Utils.pathCache + s.getFileTitle() + ".html" );
        // With no cached file, or when the snapshot carries the same "filter" marker that
        // CockpitFragmentItemDashboard.setFilter writes, the bundled placeholder page is copied
        // over the cache file. That page is shown at once and the snapshot is flagged temp.
        if (!fileHtml.exists() || s.getFilter().equals("filter")) {
            Utils.copyTofolder(getActivity(), "teste.html", s.getFileTitle() + ".html");
            File fileEllipsis = new File( Utils.pathCache + "ellipsis.gif" );
            if (!fileEllipsis.exists()) {
                Utils.copyTofolder(getActivity(), "ellipsis.gif", "ellipsis.gif");
            }
            webView.loadUrl("file://" + fileHtml.getAbsolutePath());
            s.setTemp(true);
        }

        // A placeholder written just above sets temp, so this test fails and control falls to the
        // download branch. Only a non-temp snapshot whose cache file exists is loaded, reloaded
        // and then refreshed in the background by AsyncObject on the shared thread pool.
        if (fileHtml.exists() && !s.isTemp()) {
            System.out.println("exists => " + fileHtml.getAbsolutePath());
            webView.loadUrl("file://" + fileHtml.getAbsolutePath());
            webView.reload();

            AsyncObject asyncObject = new AsyncObject(
                    getActivity(),
                    s,
                    true,
                    false,
                    new NewDashBoardT(),
                    newProjeto
            );

            asyncObject.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        else {
            System.out.println("no exists => " + fileHtml.getAbsolutePath());
            // Downloads only when the device is online and the modeNetwork setting exists with the
            // value "1"; otherwise the WebView keeps whatever page was loaded above.
            SettingDAO settingDAO = SettingDAO.getInstance();
            Setting   modeNetwork = settingDAO.getSettingByKey("modeNetwork");
            if (Utils.isOnline(getActivity()) && modeNetwork != null  &&
                modeNetwork.getValue().equals("1")) {
                Utils.downloadObject(
                        getActivity(),
                        s,
                        false,
                        true,
                        false,
                        new NewDashBoardT(),
                        newProjeto
                );
            }
        }
    }

    interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
