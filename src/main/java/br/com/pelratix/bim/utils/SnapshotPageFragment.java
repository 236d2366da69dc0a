/*
 * Builds one pager page for the Snapshot passed in the arguments: it creates the WebView, hands it
 * to the snapshot and loads the cached HTML file. When there is no cache, or the snapshot is
 * filtered, a waiting page is first copied over that file and the snapshot is marked temporary. A
 * cached page is then refreshed by AsyncObject. A temporary page is downloaded only when the
 * device is online and the modeNetwork setting is "1".
 */
package br.com.pelratix.bim.utils;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.model.Snapshot;

import java.io.File;

/**
 * Página de Utils.getFragmentPagerItems: mostra a página em cache do snapshot numa WebView, como os
 * fragments do cockpit (cache atualizado em segundo plano, ou página de espera e download).
 */
public class SnapshotPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getActivity();
        // These keys match those Utils.getFragmentPagerItems puts in the Bundle.
        Snapshot snapshot = getArguments().getParcelable("snapshot");
        boolean isDashboard = getArguments().getBoolean("isDashboard");
        NewProjeto newProjeto = NewProjetoDAO.getInstance().getProjetoById(getArguments().getInt("id_projeto"));
        // Outside a dashboard, an empty NewDashBoardT stands in so the later calls always receive
        // an object.
        NewDashBoardT newDashBoardT = isDashboard ? NewDashBoardDAOT.getInstance().getDashBoardByPath(getArguments().getString("dashPath")) : new NewDashBoardT();

        WebView webView = new WebView(ctx);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        // Kept so that Utils.downloadObject can reload this view when the download finishes.
        snapshot.setWebView(webView);

        File fileHtml = new File(Utils.pathCache + snapshot.getFileTitle() + ".html");
        // sem cache (ou com filtro): página de espera até o download terminar
        if (!fileHtml.exists() || snapshot.getFilter().equals("filter")) {
            // The waiting page takes the snapshot's own file name, so the loadUrl below shows it,
            // and a later download reloads the same path.
            Utils.copyTofolder(ctx, "teste.html", snapshot.getFileTitle() + ".html");
            // The animation used by the waiting page is copied only once.
            if (!new File(Utils.pathCache + "ellipsis.gif").exists()) Utils.copyTofolder(ctx, "ellipsis.gif", "ellipsis.gif");
            snapshot.setTemp(true);
        }
        webView.loadUrl("file://" + fileHtml.getAbsolutePath());

        Setting modeNetwork = SettingDAO.getInstance().getSettingByKey("modeNetwork");
        // A temporary page that is offline, or has modeNetwork missing or not "1", keeps showing
        // the waiting page.
        if (!snapshot.isTemp()) {
            new AsyncObject(ctx, snapshot, true, isDashboard, newDashBoardT, newProjeto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (Utils.isOnline(ctx) && modeNetwork != null && modeNetwork.getValue().equals("1")) {
            Utils.downloadObject(ctx, snapshot, false, true, isDashboard, newDashBoardT, newProjeto);
        }
        return webView;
    }
}
