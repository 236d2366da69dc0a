/*
 * Recycler adapter that draws each dashboard entry as a card of fixed height, with a WebView
 * snapshot and floating buttons to comment, explore the entry's links or open it. The constructor
 * works out state shared by every card: the card height, the WebView scale, Base64 credentials,
 * the server URL, the profile, the encoded filter query and the theme colour. onBindViewHolder
 * reads listItemObject, links, sourcePathDash and snapshotList at the same position, so all four
 * lists must keep the same order and length. Snapshot pages come from Utils.pathCache, with a
 * bundled placeholder page standing in until a real page is cached. context, font and tema are
 * static, so the adapter built most recently supplies them to every instance and holder.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import br.com.pelratix.bim.API.dashboard.ItemLink;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.SincronizacaoDAO;
import br.com.pelratix.bim.GridLayout.SimpleAdapter;
import br.com.pelratix.bim.model.ItemObject;
import br.com.pelratix.bim.model.Sincronizacao;
import br.com.pelratix.bim.model.Snapshot;
import br.com.pelratix.bim.utils.AsyncObject;
import br.com.pelratix.bim.utils.Crypt;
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

public class ViewPagerDashboardList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Sets the item count; the other per-position lists are indexed with the same position.
     */
    private ArrayList<ItemObject> listItemObject;
    private ArrayList<String> sourcePathDash, sourceTypeDash;
    /**
     * Static so that the static ViewHolder can use it in its constructor; each new adapter
     * overwrites it.
     */
    private static Activity context;
    private NewDashBoardT newDashBoardT;
    private NewProjeto newProjeto;
    private boolean filter;
    private static Typeface font;
    private NewProfile newProfile;
    /**
     * One list of links per position; an empty list hides the explore button on that card.
     */
    private final ArrayList<List<ItemLink>> links;
    private List<Snapshot> snapshotList;
    private String strAuth, http;
    /**
     * Height forced onto every inflated card in onCreateViewHolder.
     */
    private int height_item;
    private float initialScale;
    /**
     * Holds "&plain-filter=" plus the URL-encoded text, but only when filter is true and encoding
     * succeeds; otherwise it stays null. For example, "a b" becomes "&plain-filter=a+b".
     */
    private String plainFilterQuery;
    /**
     * Snapshots are downloaded only when this setting is present and its value is "1".
     */
    private Setting modeNetwork;
    private SincronizacaoDAO syncDAO;
    private static int progressUpdate;
    /**
     * Static, and also reassigned by each ViewHolder constructor.
     */
    private static Setting tema;

    public ViewPagerDashboardList(
            Activity context,
            ArrayList<ItemObject> listItemObject,
            ArrayList<String> sourcePathDash,
            ArrayList<String> sourceTypeDash,
            NewDashBoardT newDashBoardT,
            NewProjeto newProjeto,
            boolean filter,
            String plainFilterQuery,
            float heightList,
            ArrayList<List<ItemLink>> links,
            List<Snapshot> snapshotList,
            Setting modeNetwork
    ){

         ViewPagerDashboardList.context = context;
         ViewPagerDashboardList.font = Typeface.createFromAsset(ViewPagerDashboardList.context.getAssets(), "fontawesome-webfont.ttf");
        this.listItemObject = listItemObject;
        this.sourcePathDash = sourcePathDash;
        this.sourceTypeDash = sourceTypeDash;
        this.newDashBoardT = newDashBoardT;
        this.newProjeto = newProjeto;
        this.filter = filter;
        this.links = links;
        this.snapshotList = snapshotList;
        this.modeNetwork = modeNetwork;

        syncDAO = SincronizacaoDAO.getInstance(context);

        WindowManager windowManager = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int div;

        // A landscape display gives each card the full list height, and portrait gives half of it;
        // a heightList of 1200 yields 1200 or 600.
        if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
            // rotated
            div = 1;
        } else {
            // not rotated
            div = 2;
        }

        height_item = (int) (heightList / div);

        initialScale = Utils.getInitialScale(this.context);

        SettingDAO sdao = SettingDAO.getInstance();
        Crypt crypt = new Crypt();
        String user = sdao.getSettingByKey("userTemp").getValue();
        String pass = "";

        try {
            // If decryption fails, the error is logged and pass stays empty, so auth becomes the
            // user name followed by ":".
            pass = crypt.decrypt(sdao.getSettingByKey("passTemp").getValue());
        }catch (Exception ex){ Utils.WriteLog(ex.toString()); }

        String auth = user + ":" + pass;

        // Joins the user name and the decrypted password with a colon, then encodes that string as
        // Base64.
        strAuth = Base64.encodeToString(auth.getBytes(), Base64.DEFAULT);

        Setting serverUrl = sdao.getSettingByKey("serverUrl");
        http = serverUrl.getValue();

        NewProfileDAO newProfileDAO = NewProfileDAO.getInstance();
        newProfile = newProfileDAO.getProfile();


        // The query text is only encoded when filtering is on; otherwise the constructor argument
        // is not kept.
        if (filter) {
            try {
                this.plainFilterQuery = "&plain-filter=" + URLEncoder.encode(plainFilterQuery, "UTF-8");
            }catch (Exception ex){
               ex.printStackTrace();
            }

        }

        tema = sdao.getSettingByKey("tema");


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_item_dashboard, parent, false);

        // Overrides the height set in the layout with the value computed in the constructor.
        v.getLayoutParams().height = height_item;

        return new ViewHolder ( v );

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        // Records the item bound at this position, so the comment button opens the item the holder
        // shows when it is clicked.
        viewHolder.itemObject =  listItemObject.get(position);

        // Converts this position's links once per bind; the final list is captured by the explore
        // dialog and its click handler.
        final ArrayList<ItemObject> list = Utils.parselistObject(context, links.get(position), true);

        if(list.size() == 0){
            viewHolder.btnExplorar.setVisibility(View.GONE);
        } else {
            viewHolder.btnExplorar.setVisibility(View.VISIBLE);
        }


        viewHolder.btnComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Utils.showViewComments(context, viewHolder.itemObject.getPath(), newProjeto, true);
                        }
                    }

        );


        viewHolder.btnExplorar.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          // Opens a one-column grid dialog of the links;
                                                          // tapping one opens it through Utils.showItem with
                                                          // the dashboard path, the filter flag and the
                                                          // encoded query.
                                                          Holder gridHolder = new GridHolder(1);

                                                          SimpleAdapter adapter = new SimpleAdapter(context, list);

                                                          final OnItemClickListener itemClickListener = new OnItemClickListener() {
                                                              @Override
                                                              public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                                                                  Utils.showItem(
                                                                          context,
                                                                          list.get(position).getPath(),
                                                                          newProjeto, newProfile, true,
                                                                          newDashBoardT.getPath(),
                                                                          filter,
                                                                          false, plainFilterQuery
                                                                  );

                                                              }
                                                          };
                                                          // The dismiss and cancel listeners are empty, so
                                                          // closing the dialog has no further effect.
                                                          final OnDismissListener dismissListener = new OnDismissListener() {
                                                              @Override
                                                              public void onDismiss(DialogPlus dialog) {
                                                              }
                                                          };
                                                          final OnCancelListener cancelListener = new OnCancelListener() {
                                                              @Override
                                                              public void onCancel(DialogPlus dialog) {
                                                              }
                                                          };
                                                          Utils.showOnlyContentDialog(context, gridHolder, Gravity.CENTER,
                                                                  adapter, itemClickListener, dismissListener,
                                                                  cancelListener, false);

                                                      }
                                                  }
        );


        // Raises the floating menu above its siblings, which include the WebView, and redraws it
        // so the menu stays visible and usable.
        viewHolder.btnMenu.bringToFront();

        viewHolder.btnMenu.invalidate();

        viewHolder.btnAcessar.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {

                                                         // Opens the dashboard source at the position
                                                         // captured when the card was bound.
                                                         Utils.showItem(
                                                                 context,
                                                                 sourcePathDash.get(position),
                                                                 newProjeto, newProfile, true,
                                                                 newDashBoardT.getPath(),
                                                                 filter,
                                                                 false, plainFilterQuery
                                                         );

                                                     }
                                                 }
        );


        // Links the snapshot to this holder's WebView, so the background refresh or download that
        // follows can display its result there.
        viewHolder.snapshot = snapshotList.get(position);

        viewHolder.snapshot.setWebView(viewHolder.webView);

        // Path
        File fileHtml = new File(Utils.pathCache + viewHolder.snapshot.getFileTitle() + ".html");

        // A missing cache file, or a snapshot whose filter is "filter", gets the placeholder page
        // copied under its cache name and is marked temp. The gif is copied only when it is not
        // already in the cache.
        if(!fileHtml.exists() || viewHolder.snapshot.getFilter().equals("filter")) {
            Utils.copyTofolder(context,  "teste.html", viewHolder.snapshot.getFileTitle() + ".html");

            File gifFile = new File(Utils.pathCache + "ellipsis.gif");

            if(!gifFile.exists()){
                Utils.copyTofolder(context,  "ellipsis.gif", "ellipsis.gif");
            }

            viewHolder.webView.loadUrl("file://" + fileHtml.getAbsolutePath());

            viewHolder.snapshot.setTemp(true);

        } else if (viewHolder.snapshot.isTemp()) {
            // A snapshot still temp shows its file (the placeholder) in this holder's WebView.
            viewHolder.webView.loadUrl("file://" + fileHtml.getAbsolutePath());
        }


        // Because temp was just set, a first bind always takes the else branch: the placeholder is
        // now on disk, but only a non-temp cached page gets shown and refreshed on the thread
        // pool. Using the pool lets several cards refresh in parallel.
        if(fileHtml.exists() && viewHolder.snapshot.isTemp() == false ){

            System.out.println("exists => " + fileHtml.getAbsolutePath());


             viewHolder.webView.loadUrl("file://" + fileHtml.getAbsolutePath());

            AsyncObject asyncObject = new AsyncObject(context, viewHolder.snapshot, true, true, newDashBoardT, newProjeto);
            asyncObject.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        else {

            System.out.println("no exists => " + fileHtml.getAbsolutePath());

            // Downloads only when the device is online and network mode is "1"; otherwise the card
            // keeps whatever page it has.
            if(Utils.isOnline(context) && modeNetwork != null && modeNetwork.getValue().equals("1")) {
                Utils.downloadObject(context, viewHolder.snapshot, false, true, true, newDashBoardT, newProjeto);
            }

        }

    }



    @Override
    public int getItemCount() {
        // Counts listItemObject only; the parallel lists must be at least this long, or binding
        // goes out of range.
        return listItemObject.size();
    }



    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so onBindViewHolder can always cast the holder to
        // ViewHolder.
        return 0;
    }



    public void removeAllItems() {
        // Swaps in a new empty list, leaving the other per-position lists untouched.
        listItemObject = new ArrayList<ItemObject>();
    }



    /**
     * Card holder; the static context must be set by an adapter before the first holder is built.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        public FloatingActionButton btnComment, btnExplorar, btnAcessar;

        public FloatingActionMenu btnMenu;

        public ItemObject  itemObject;
        public File fileHtml;
        public String sourceFile, nomedoarquivo;
        public LinearLayout linearAlpha;
        public boolean buttonDisabled;
        public WebView webView;
        public Sincronizacao syncDynamic, sync;
        public boolean update;
        public Snapshot snapshot;

        public ViewHolder(View v) {
            super(v);

            btnComment = (FloatingActionButton) v.findViewById(R.id.btnComment);
            btnExplorar = (FloatingActionButton) v.findViewById(R.id.btnExplorar);
            btnAcessar = (FloatingActionButton) v.findViewById(R.id.btnAcessar);
            btnMenu = (FloatingActionMenu) v.findViewById(R.id.btnMenu);
            buttonDisabled = false;



            linearAlpha = (LinearLayout) v.findViewById(R.id.linearAlpha);


            // Each holder re-reads the theme into the adapter's static field and uses it for the
            // normal colour of all three buttons.
            tema = SettingDAO.getInstance().getSettingByKey("tema");
            btnComment.setColorNormal(Color.parseColor(tema.getValue()));
            btnComment.setColorPressed(context.getResources().getColor(R.color.neutralColor2));

            btnExplorar.setColorNormal(Color.parseColor(tema.getValue()));
            btnExplorar.setColorPressed(context.getResources().getColor(R.color.neutralColor2));

            btnAcessar.setColorNormal(Color.parseColor(tema.getValue()));
            btnAcessar.setColorPressed(context.getResources().getColor(R.color.neutralColor2));


            btnMenu.setMenuButtonColorPressed(context.getResources().getColor(R.color.neutralColor2));
            btnMenu.setIconAnimated(false);


            webView = (WebView)v.findViewById(R.id.webView);

            webView.setClickable(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);

            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);

            // Starts as empty values; onBindViewHolder does not change these fields.
            fileHtml = new File("");
            sourceFile = "";

            update = false;


        }
    }

}
