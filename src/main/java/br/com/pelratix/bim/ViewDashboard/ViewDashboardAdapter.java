/*
 * Shows a dashboard's objects as a grid of cards. Each card holds a WebView with the object's
 * cached HTML snapshot and a floating menu to comment, explore linked objects or open the object.
 * The constructor fixes the card height from the available list height and screen rotation, reads
 * the theme colour and profile, and URL-encodes the plain filter once. getView then sets up a card
 * per position and reuses it on later calls. listItemObject, links, sourcePathDash and
 * snapshotList are parallel lists read by the same position, so each must be at least as long as
 * listItemObject.
 */
package br.com.pelratix.bim.ViewDashboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import br.com.pelratix.bim.API.dashboard.ItemLink;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.GridLayout.SimpleAdapter;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.model.ItemObject;
import br.com.pelratix.bim.model.Snapshot;
import br.com.pelratix.bim.utils.AsyncObject;
import br.com.pelratix.bim.utils.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The custom adapter.
 */
public class ViewDashboardAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;

    private Activity context;

    private ArrayList<ItemObject> listItemObject;

    /**
     * Paths opened by the access button, indexed by card position.
     */
    private ArrayList<String> sourcePathDash;

    /**
     * Query suffix passed along when opening objects; it stays null when filter is false or
     * encoding throws.
     */
    private String filterQuery;

    /**
     * Network mode setting; downloads in getView run only when it is non-null and its value is
     * "1".
     */
    private Setting modeNetwork;

    public ViewDashboardAdapter(Activity appContext, ArrayList<ItemObject> listItemObject,ArrayList<String> sourcePathDash , NewDashBoardT newDashBoardT, NewProjeto newProjeto, boolean filter, String plainFilter, float heightList,
                                ArrayList<List<ItemLink>> links, List<Snapshot> snapshotList, Setting modeNetwork) {
        this.context = appContext;
        layoutInflater = LayoutInflater.from(context);
        this.listItemObject = listItemObject;
        this.links = links;
        this.newProjeto = newProjeto;

        NewProfileDAO newProfileDAO = NewProfileDAO.getInstance();
        this.newProfile = newProfileDAO.getProfile();

        this.newDashBoardT = newDashBoardT;
        this.snapshotList = snapshotList;

        this.sourcePathDash = sourcePathDash;
        this.filter = filter;
        this.modeNetwork = modeNetwork;

        if(filter){
            try {
                // URLEncoder uses form encoding, so a plainFilter of "x y" becomes
                // "&plain-filter=x+y".
                filterQuery = "&plain-filter=" + URLEncoder.encode(plainFilter, "UTF-8");

            }
            catch (Exception e){

                e.printStackTrace();
            }
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // one item per column in landscape, two in portrait
        int columns = (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) ? 1 : 2;
        // Card height is the list height split among the columns minus a 12dp margin. For a 1000px
        // portrait list where 12dp converts to 36px, each card is 1000/2 - 36 = 464px.
        height_item = (int) (heightList/columns - Utils.convertDpToPixel(12,context));

        SettingDAO settingDAO = SettingDAO.getInstance();
        // Theme setting whose value goes to Color.parseColor for the three action buttons, so it
        // must hold a colour string such as "#3366CC".
        tema = settingDAO.getSettingByKey("tema");

        listPosition = new ArrayList<>();
        listView = new ArrayList<>();

    }

    private final ArrayList<List<ItemLink>> links;
    private NewProjeto newProjeto;
    private NewProfile newProfile;
    private NewDashBoardT newDashBoardT;
    private int height_item;
    private List<Snapshot> snapshotList;
    private Setting tema;
    /**
     * Positions already built, kept index-aligned with listView so indexOf on one gives the view's
     * slot in the other.
     */
    private ArrayList<Integer> listPosition;
    private ArrayList<View> listView;
    private boolean filter;

    @Override
    public int getCount() {
        return listItemObject.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Each position is inflated once and its view cached in listView; convertView is ignored.
        // listView is read at the index where listPosition holds the position, so any order works.
        if(!listPosition.contains(position)) {

            ViewHolder viewHolder;

            view = layoutInflater.inflate(R.layout.cardview_list_item_dashboard, viewGroup, false);
            // Setting the height directly relies on inflating with the parent (attachToRoot
            // false), which is what gives the new view layout params.
            view.getLayoutParams().height = height_item;

            viewHolder = new ViewHolder();

            viewHolder.btnMenu = (FloatingActionMenu) view.findViewById(R.id.btnMenu);
            viewHolder.btnComment = (FloatingActionButton) view.findViewById(R.id.btnComment);
            viewHolder.btnExplorar = (FloatingActionButton) view.findViewById(R.id.btnExplorar);
            viewHolder.btnAcessar = (FloatingActionButton) view.findViewById(R.id.btnAcessar);
            viewHolder.webView = (WebView) view.findViewById(R.id.webView);
            viewHolder.webView.setClickable(true);

            viewHolder.webView.getSettings().setJavaScriptEnabled(true);

            viewHolder.webView.getSettings().setBuiltInZoomControls(true);
            viewHolder.webView.getSettings().setDisplayZoomControls(false);

            viewHolder.webView.getSettings().setLoadWithOverviewMode(false);
            viewHolder.webView.getSettings().setUseWideViewPort(true);

            viewHolder.webView.getSettings().setSupportZoom(true);

            viewHolder.webView.getSettings().setAllowFileAccess(true);
            viewHolder.webView.getSettings().setAllowContentAccess(true);


            viewHolder.btnComment.setColorNormal(Color.parseColor(tema.getValue()));
            viewHolder.btnComment.setColorPressed(context.getResources().getColor(R.color.neutralColor2));

            viewHolder.btnExplorar.setColorNormal(Color.parseColor(tema.getValue()));
            viewHolder.btnExplorar.setColorPressed(context.getResources().getColor(R.color.neutralColor2));

            viewHolder.btnAcessar.setColorNormal(Color.parseColor(tema.getValue()));
            viewHolder.btnAcessar.setColorPressed(context.getResources().getColor(R.color.neutralColor2));

            viewHolder.btnMenu.setMenuButtonColorPressed(context.getResources().getColor(R.color.neutralColor2));

            viewHolder.btnMenu.setIconAnimated(false);

            System.out.println("view null position " + position);
            view.setTag(viewHolder);

            viewHolder.itemObject = listItemObject.get(position);
            // Link objects for this card; when there are none, the explore button is hidden.
            viewHolder.list = Utils.parselistObject(context, links.get(position), true);

            if (viewHolder.list.size() == 0)
                viewHolder.btnExplorar.setVisibility(View.GONE);


            viewHolder.btnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Utils.showViewComments(context, viewHolder.itemObject.getPath(), newProjeto, true);
                }
            });


            viewHolder.btnExplorar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Holder holder = new GridHolder(1);
                    SimpleAdapter simpleAdapter = new SimpleAdapter(context, viewHolder.list);

                    OnItemClickListener onItemClickListener = new OnItemClickListener() {
                        @Override
                        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                            // Here position is the tapped index within the link grid, shadowing
                            // the card position, so it selects from viewHolder.list.
                            Utils.showItem(context, viewHolder.list.get(position).getPath(), newProjeto, newProfile, true, newDashBoardT.getPath(), filter, false, filterQuery);

                        }
                    };

                    OnDismissListener onDismissListener = new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogPlus dialog) {

                        }
                    };

                    OnCancelListener onCancelListener = new OnCancelListener() {
                        @Override
                        public void onCancel(DialogPlus dialog) {

                        }
                    };

                    Utils.showOnlyContentDialog(context, holder, Gravity.CENTER, simpleAdapter, onItemClickListener, onDismissListener, onCancelListener, false);

                }
            });

            // Brings the menu to the front of its parent's children and redraws it, so it is not
            // left beneath other content of the card.
            viewHolder.btnMenu.bringToFront();
            viewHolder.btnMenu.invalidate();

            viewHolder.btnAcessar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Opens the object at this card's sourcePathDash entry, passing the dashboard
                    // path, filter flag and encoded filter along.
                    Utils.showItem(context, sourcePathDash.get(position), newProjeto, newProfile, true, newDashBoardT.getPath(), filter, false, filterQuery);

                }
            });

            viewHolder.snapshot = snapshotList.get(position);
            // Binds the card's WebView to its snapshot before either load path below receives the
            // snapshot.
            viewHolder.snapshot.setWebView(viewHolder.webView);

            viewHolder.fileHtml = new File(Utils.pathCache + viewHolder.snapshot.getFileTitle() + ".html");

            // With no cached HTML, or with a snapshot whose filter is "filter", a placeholder page
            // is written under the snapshot's title and shown. Its ellipsis.gif is copied only
            // once, and the snapshot is marked temporary.
            if (!viewHolder.fileHtml.exists() || viewHolder.snapshot.getFilter().equals("filter")) {

                Utils.copyTofolder(context, "teste.html", viewHolder.snapshot.getFileTitle() + ".html");
                File file = new File(Utils.pathCache + "ellipsis.gif");
                if (!file.exists())
                    Utils.copyTofolder(context, "ellipsis.gif", "ellipsis.gif");

                viewHolder.webView.loadUrl("file://" + viewHolder.fileHtml.getAbsolutePath());

                viewHolder.snapshot.setTemp(true);
            }

            // Because the placeholder branch sets temp, a card that just got the placeholder
            // always falls to the else branch and is downloaded. Only an existing file on a
            // non-temporary snapshot is shown from cache and refreshed by AsyncObject. For
            // example, a filtered snapshot with a cached file still takes the download path.
            if (viewHolder.fileHtml.exists() && !viewHolder.snapshot.isTemp()) {

                System.out.println("exists => " + viewHolder.fileHtml.getAbsolutePath());
                viewHolder.webView.loadUrl("file://" + viewHolder.fileHtml.getAbsolutePath());

                AsyncObject asyncObject = new AsyncObject(context, viewHolder.snapshot, true, true, newDashBoardT, newProjeto);

                // THREAD_POOL_EXECUTOR lets several cards' tasks run in parallel instead of
                // queueing on AsyncTask's default serial executor.
                asyncObject.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {

                System.out.println("no exists => " + viewHolder.fileHtml.getAbsolutePath());

                if (Utils.isOnline(context) && modeNetwork != null && modeNetwork.getValue().equals("1"))
                    Utils.downloadObject(context, viewHolder.snapshot, false, true, true, newDashBoardT,newProjeto);
            }

            // The position is recorded only after the card is fully set up, and the view is added
            // in the same step so both lists stay aligned.
            listPosition.add(position);
            listView.add(view);

        }
        else{

            System.out.println("view position "+ position);
        }

        return listView.get(listPosition.indexOf(position));

    }

    public void removeAllItems(){

        // Only the item list is replaced, so getCount drops to zero, while cards already built
        // stay in listPosition and listView.
        listItemObject = new ArrayList<>();
    }


    /**
     * Per-card state captured by the click listeners; since a card is built once and then reused,
     * each holder stays tied to one position.
     */
    static class ViewHolder {

        File fileHtml;
        Snapshot snapshot;
        FloatingActionButton btnComment;
        FloatingActionButton btnExplorar;
        FloatingActionButton btnAcessar;
        FloatingActionMenu btnMenu;
        ItemObject itemObject;
        ArrayList<ItemObject> list;
        WebView webView;

    }

}
