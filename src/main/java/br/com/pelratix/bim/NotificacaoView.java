/*
 * Shows the user's notifications in a searchable list and marks them as read. onCreate applies the
 * theme color, loads the profile and starts an AsyncNotification; AsyncNotificationStatus shows a
 * progress dialog while it runs and then calls start(). start() clears the system notification,
 * updates the launcher badge, reloads the list and rebuilds the RecyclerView through
 * CreateDiretorioList. A tap on a row, or the mark-all action, starts EnviaNotificacaoesLidas, and
 * NotificacaoStatus waits for it before refreshing the list or the row. The adapter, the
 * notification list and the menu are shared between these steps.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import br.com.pelratix.bim.API.analysis.NewAnalysis;
import br.com.pelratix.bim.API.analysis.NewAnalysisDAO;
import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.kpi.NewKpi;
import br.com.pelratix.bim.API.kpi.NewKpiDAO;
import br.com.pelratix.bim.API.maps.NewMaps;
import br.com.pelratix.bim.API.maps.NewMapsDAO;
import br.com.pelratix.bim.API.notification.NewNotification;
import br.com.pelratix.bim.API.notification.NewNotificationDAO;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.MapsDAO;
import br.com.pelratix.bim.ViewNotification.AsyncNotification;
import br.com.pelratix.bim.model.Maps;
import br.com.pelratix.bim.utils.Utils;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificacaoView extends Activity {

    private NewNotificationDAO newNotificationDAO;
    /**
     * Replaced with a new instance on every CreateDiretorioList call. The search listeners always
     * filter whichever instance is current.
     */
    private NotificacaoViewAdapter adapter;
    private List<NewNotification> notificationList;
    /**
     * Stays null until onCreateOptionsMenu runs. Item 0 is the action that is shown only while
     * unread notifications exist.
     */
    private Menu menu;
    /**
     * Created in AsyncNotificationStatus.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog pd;
    /**
     * Loaded once in onCreate and passed to every sync task so each request is made for the same
     * profile.
     */
    private NewProfile newProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificacao_view);
        getActionBar().setHomeButtonEnabled(true);// mostrar o icone no action bar
        getActionBar().setDisplayHomeAsUpEnabled(true); // mostrar o icone no action bar
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        SettingDAO sdao = SettingDAO.getInstance();
        newNotificationDAO = NewNotificationDAO.getInstance();
        Setting tema = sdao.getSettingByKey("tema");
        // The "tema" setting holds a color string in a form Color.parseColor accepts, such as
        // "#RRGGBB". An unparsable value throws here and stops the activity from starting.
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(tema.getValue().toString())));
        NewProfileDAO newProfileDAO = NewProfileDAO.getInstance();
        newProfile = newProfileDAO.getProfile();
        AsyncNotification asyncNotification = new AsyncNotification(newProfile);
        asyncNotification.execute(AsyncTask.THREAD_POOL_EXECUTOR);
        // The watcher waits for asyncNotification to finish, so the list is only built once the
        // notification load has completed.
        AsyncNotificationStatus asyncNotificationStatus = new AsyncNotificationStatus(asyncNotification);
        asyncNotificationStatus.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notificacao_view, menu);
        this.menu = menu;
        // Hides the mark-all-read item when the unread count is zero. start() toggles the same
        // item again after each reload.
        int n = newNotificationDAO.getNotificacaoCountNaoLida();
        if (n == 0) {
            menu.getItem(0).setVisible(false);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // This is your adapter that will be filtered
                adapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        };
        searchView.setOnQueryTextListener(textChangeListener);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Resets the filter to the empty string so the full list shows again when the
                // search view closes.
                adapter.getFilter().filter("");
                return true;
            }
        });
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        // Collapse listeners on menu items exist from API 14. Older versions fall back to the
        // search view's close listener to clear the filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    adapter.getFilter().filter("");
                    return true;
                }
            });
        } else {
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    adapter.getFilter().filter("");
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.menu_all_read:
                // The true flag and id 0 request that every notification be marked read rather
                // than a single one.
                EnviaNotificacaoesLidas envia = new EnviaNotificacaoesLidas(getContextView(), newProfile, true, 0);
                envia.execute();
                // Position 0 is unused when all is true. onPostExecute then reloads the whole list
                // through start().
                NotificacaoStatus notificacaoStatus = new NotificacaoStatus(envia, 0, true);
                notificacaoStatus.execute(this);

            default:
                handled = super.onOptionsItemSelected(menuItem);

                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void start() {
        // Cancels the status-bar notification posted under GcmIntentService.NOTIFICATION_ID, since
        // the user is now viewing the list.
        NotificationManager notificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(GcmIntentService.NOTIFICATION_ID);
        // The launcher badge is set to the stored unread count, so it falls to zero once
        // everything is read.
        ShortcutBadger.with(getApplicationContext()).count(newNotificationDAO.getNotificacaoCountNaoLida());
        notificationList = newNotificationDAO.getNotificacao();
        // If start() runs before onCreateOptionsMenu, menu is still null, and the catch stops that
        // from ending the reload. This can happen through the progress dialog's Cancel button.
        try {
            if (newNotificationDAO.getNotificacaoCountNaoLida() > 0) {
                menu.getItem(0).setVisible(true);
            } else {
                menu.getItem(0).setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CreateDiretorioList();
    }

    public void showAlertNotificationMessage(NewNotification n) {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.layout_notificacao_log, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setCancelable(false).setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        TextView tvLog = (TextView) promptsView.findViewById(R.id.tvLog);
        // PROJECT_EXPIRED_USER_ACCESS notifications carry their text in params. The message is
        // built from the user and project captions and also stored back into the notification.
        if (n.getType() != null && n.getType().equals("PROJECT_EXPIRED_USER_ACCESS")) {
            String msg = "O usuário " + n.getParams().getUserCaption() + " tentou acessar o projeto '" + n.getParams().getProjectCaption() + "' que esta expirado no momento.";
            n.setMessage(msg);
            tvLog.setText(msg);
        } else {
            // Other messages may be wrapped in pre tags. Both tags are removed before display, but
            // the text inside is kept.
            tvLog.setText(n.getMessage().replace("<pre>", "").replace("</pre>", ""));
        }
        alertDialog.show();

    }

    /**
     * Builds a new adapter over the current notificationList and attaches it. It is called on
     * every reload, so the click listener is registered again on each new adapter.
     */
    public void CreateDiretorioList() {
        RecyclerView recyclerView_list_item = (RecyclerView) findViewById(R.id.recyclerView_list_item);
        adapter = new NotificacaoViewAdapter(getContextView(), notificationList);
        recyclerView_list_item.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView_list_item.setLayoutManager(mLayoutManager);
        recyclerView_list_item.setItemViewCacheSize(10);
        recyclerView_list_item.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The lookups are fetched once here. They are final so the click listener below can use
        // them.
        final NewAnalysisDAO newAnalysisDAO = NewAnalysisDAO.getInstance();
        final NewKpiDAO newKpiDAO = NewKpiDAO.getInstance();
        final NewDashBoardDAOT dashBoardDAO = NewDashBoardDAOT.getInstance();
        final NewProjetoDAO newProjetoDAO = NewProjetoDAO.getInstance();


        adapter.setOnItemClickListener(new NotificacaoViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                NewNotification notificacao = adapter.getItem(position);
                // Three cases open the comments view: an untyped notification whose title has
                // neither "carga" nor "Monitoramento"; any NOTE; and an EMPTY one whose title has
                // neither word. Every other notification is shown as a message dialog.
                if ((notificacao.getType() == null && !notificacao.getTitle().contains("carga") && !notificacao.getTitle().contains("Monitoramento")) || (notificacao.getType() != null && notificacao.getType().equals("NOTE")) || (notificacao.getType() != null && notificacao.getType().equals("EMPTY") && !notificacao.getTitle().contains("Monitoramento") && !notificacao.getTitle().contains("carga"))) {
                    String path;
                    // A NOTE carries the item path in params. Other cases read it from the title,
                    // where it is the second ';'-separated field. For example, a title
                    // "text;abc.kpi" yields "abc.kpi".
                    if ((notificacao.getType() != null && notificacao.getType().equals("NOTE"))) {
                        //projectRepository.entry/1399902684580/BIM/Administrador/às 16:05_1.analysis'
                        path = notificacao.getParams().getItem().getPath();
                    } else {
                        path = notificacao.getTitle().split(";")[1];
                    }
                    // Stays 0 when the path has none of the known extensions, so getProjetoById is
                    // then asked for id 0.
                    int id_projeto = 0;

                    try {
                        //projectRepository.entry/1399902684580/BIM/Administrador/às 16:05_1.analysis'
                        if (path.contains(".analysis")) {
                            NewAnalysis analysis = newAnalysisDAO.getAnalysisByPath(path);
                            id_projeto = analysis.getId_projeto();
                        } else if (path.contains(".kpi")) {
                            NewKpi kpi = newKpiDAO.getKpiByPath(path);
                            id_projeto = kpi.getId_projeto();
                        } else if (path.contains(".dashboard")) {
                            NewDashBoardT dashBoard = dashBoardDAO.getDashBoardByPath(path);
                            id_projeto = dashBoard.getId_projeto();
                        } else if (path.contains(".maps")) {
                            // ".maps" items use the older MapsDAO, which needs a Context.
                            // ".newmap" items use NewMapsDAO.
                            MapsDAO mapsDAO = MapsDAO.getInstance(getContextView());
                            Maps maps = mapsDAO.getMapsByPath(path);
                            id_projeto = maps.getId_projeto();
                        } else if (path.contains(".newmap")) {
                            NewMapsDAO mapsDAO = NewMapsDAO.getInstance();
                            NewMaps maps = mapsDAO.getMapsByPath(path);
                            id_projeto = maps.getId_projeto();
                        }
                        NewProjeto newProjeto = newProjetoDAO.getProjetoById(id_projeto);
                        // Reached when the item and its project were found by id. The last
                        // argument is true in this case.
                        Utils.showViewComments(getContextView(), path, newProjeto, true);
                    } catch (Exception e) {

                        // Any failure in the lookups above, such as an item not found, lands here.
                        // The project is then found by name instead, using the second
                        // '/'-separated segment of the path, and false is passed instead of true.
                        String name = path.split("/")[1];
                        NewProjeto newProjeto = newProjetoDAO.getProjetoByName(name);
                        Utils.showViewComments(getContextView(), path, newProjeto, false);
                    }
                } else {
                    showAlertNotificationMessage(notificacao);
                }
                // Each tap marks that one notification read by its external id. This happens
                // whichever branch ran above.
                EnviaNotificacaoesLidas envia = new EnviaNotificacaoesLidas(getContextView(), newProfile, false, Integer.parseInt(notificacao.getId_externo()));
                envia.execute();
                NotificacaoStatus notificacaoStatus = new NotificacaoStatus(envia, position, false);
                notificacaoStatus.execute(this);
            }
        });
    }

    private Context getContextView() {
        return this;
    }

    /**
     * Waits in the background for a read-status sync to finish, then updates the UI on the main
     * thread. When all is true it reloads everything; otherwise it only marks the row at position.
     */
    public class NotificacaoStatus extends AsyncTask<Object, String, String> {

        private EnviaNotificacaoesLidas sync;
        private int position;
        private boolean all;

        public NotificacaoStatus(EnviaNotificacaoesLidas sync, int position, boolean all) {
            this.sync = sync;
            this.position = position;
            this.all = all;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            boolean task = true;
            // Polls sync.status() until it returns false, which is taken to mean the sync has
            // ended. The result string is always empty and is not used.
            while (task) {
                if (!sync.status()) {
                    task = false;
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Reloaded from storage so the list reflects the read flags the sync wrote.
            notificationList = newNotificationDAO.getNotificacao();
            if (all) {
                menu.getItem(0).setVisible(false);
                start();
            } else {
                // Only the tapped row is redrawn as read, which keeps the scroll position and the
                // search filter as they are.
                adapter.setNotificacaoLida(position);
                adapter.notifyItemChanged(position, null);
            }
        }
    }

    /**
     * Holds the progress dialog open while the AsyncNotification started in onCreate is still
     * running, then builds the list.
     */
    class AsyncNotificationStatus extends AsyncTask<Object, String, String> {

        private AsyncNotification asyncNotification;

        public AsyncNotificationStatus(AsyncNotification asyncNotification) {
            this.asyncNotification = asyncNotification;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getContextView());
            pd.setOwnerActivity((Activity) getContextView());
            pd.setMessage(getContextView().getResources().getString(R.string.pleaseWait));
            // Cancel closes the dialog and builds the list right away from whatever is stored,
            // without waiting for the load to end. onPostExecute still calls start() again later.
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    start();
                }
            });
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            boolean task = true;
            // Spins until asyncNotification.status() returns false. Execution then moves on to
            // onPostExecute on the main thread.
            while (task) {
                if (!asyncNotification.status()) {
                    task = false;
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dismiss may fail if the dialog is already gone, for example after Cancel or when
            // the activity has closed. The catch lets start() still run.
            try {
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            start();
        }

    }
}
