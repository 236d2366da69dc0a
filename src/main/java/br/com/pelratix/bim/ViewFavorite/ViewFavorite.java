/*
 * Activity for one project, picked by the id_projeto intent extra, whose content frame switches
 * between a cockpit view (a spinner of cockpits, each shown in a CockpitFragment) and a favorites
 * view (FavoriteFragment). The cockpit flag and the position field track which view is showing.
 * onCreate fills the drawer header and applies the stored theme and network mode, then does one of
 * three things: it blocks an expired project, asks for a first sync, or loads the cockpits and
 * calls init, which reaches selectItem through loadFavorites. Settings read and written through
 * SettingDAO hold shared state: modeNetwork ("1" online, "0" offline), intro, and a per-project
 * isGeneratingSnapshot flag that gates snapshot generation and network-mode changes. A sync runs
 * SyncProjeto, waits on it in AsyncStatus and then runs init again; the options menu, the drawer
 * and the dialogs all lead into these same paths.
 */
package br.com.pelratix.bim.ViewFavorite;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.com.pelratix.bim.API.cockpit.Cockpit;
import br.com.pelratix.bim.API.cockpit.CockpitDAO;
import br.com.pelratix.bim.API.notification.NewNotification;
import br.com.pelratix.bim.API.notification.NewNotificationDAO;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.SnapshotDAO;
import br.com.pelratix.bim.DAO.SnapshotGeneratedDAO;
import br.com.pelratix.bim.Estruturas;
import br.com.pelratix.bim.Login;
import br.com.pelratix.bim.NotificacaoView;
import br.com.pelratix.bim.PagerTemas;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.SnapshotGenerate;
import br.com.pelratix.bim.SnapshotIntentService;
import br.com.pelratix.bim.SyncProjeto;
import br.com.pelratix.bim.ViewCockpit.CockpitFragment;
import br.com.pelratix.bim.ViewCockpit.CockpitSpinnerAdapter;
import br.com.pelratix.bim.ViewOrigins.OriginsView;
import br.com.pelratix.bim.ViewProject.ViewProject;
import br.com.pelratix.bim.model.Snapshot;
import br.com.pelratix.bim.model.SnapshotGenerated;
import br.com.pelratix.bim.utils.ObjectUtil;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.soulwolf.widget.materialradio.MaterialRadioButton;
import net.soulwolf.widget.materialradio.MaterialRadioGroup;
import net.soulwolf.widget.materialradio.listener.OnCheckedChangeListener;

public class ViewFavorite extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Loaded once in onCreate and reloaded in init after a sync, so the project's flags (isSync,
     * isExpired, isWithoutCockpit) are read from whichever copy was fetched last.
     */
    private NewProjetoDAO newProjetoDAO;
    private NewProjeto newProjeto;
    private NewProfile newProfile;
    private NewProfileDAO newProfileDAO;
    /**
     * Loading dialog opened by sincronizarProjeto and dismissed by AsyncStatus.onPostExecute, so
     * it must be assigned before an AsyncStatus finishes.
     */
    private SweetAlertDialog sweetAlertDialog;
    private SettingDAO settingDAO;
    private Context context;
    private PopupWindow popupWindow;
    private NavigationView navigationView;
    private SwitchCompat switchCompat;
    private SwitchCompat switchCompatIntro;
    private DrawerLayout drawer;
    /**
     * True while the cockpit view is wanted and false for favorites; the switch, the drawer item
     * and AsyncStatus flip or set it before calling cockpitItemSelect or init.
     */
    private boolean cockpit;
    private AppCompatSpinner cockpitSpinner;
    /**
     * Cockpits of the current project; selectItem calls size() on it, so it must be loaded before
     * the first selectItem call, which both onCreate and AsyncStatus do.
     */
    private List<Cockpit> cockpitList;
    /**
     * Menu item id given to the notification bell item added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int NotificationBadge = 34535;
    private Button menu_network;
    /**
     * The "modeNetwork" setting row kept in memory; its value is parsed as an int in
     * updateStatusNetwork and the folder item, so it must stay "0" or "1".
     */
    private Setting modeNetwork;
    private TextView tvTitle;
    private TextView txtProjectName;
    /**
     * Kept from onCreateOptionsMenu so selectItem can refresh the menu icons later; it stays null
     * until the menu is first created, and selectItem checks for that.
     */
    private Menu menu;
    /**
     * 0 means the cockpit view and 1 means favorites; selectItem sets it and showIconOptions and
     * showIconNotification read it.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_favorite);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        cockpitSpinner = (AppCompatSpinner) findViewById(R.id.cockpitSpinner);
        // Held as a field because the anonymous listeners below need an activity context for
        // intents and dialogs.
        context = this;
        toolbar.setTitle("");
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        newProfileDAO = NewProfileDAO.getInstance();
        newProfile = newProfileDAO.getProfile();
        TextView profileName = (TextView) header.findViewById(R.id.profileName);
        profileName.setText(newProfile.getDisplayName());
        TextView profileEmail = (TextView) header.findViewById(R.id.profileEmail);
        profileEmail.setText(newProfile.getEmail());
        try {
            // BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves
            // the avatar empty; other failures are only logged so the screen still opens.
            Bitmap btm = BitmapFactory.decodeFile(new File(Utils.pathProfileImage + File.separator + newProfile.getId_externo()).getAbsolutePath());
            ImageView profileAvatar = (ImageView) header.findViewById(R.id.profileAvatar);
            profileAvatar.setImageBitmap(btm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent i = getIntent();
        // With no extra the id defaults to 0, and getProjetoById's result is used without a null
        // check.
        int id_projeto = i.getIntExtra("id_projeto", 0);
        newProjetoDAO = NewProjetoDAO.getInstance();
        newProjeto = newProjetoDAO.getProjetoById(id_projeto);
        //desabilita item menu ambiente caso usario não seja administrador
        if (newProjeto.getUserRole() != null) {
            if(!newProjeto.getUserRole().isAdministrator()){
                navigationView.getMenu().findItem(R.id.nav_ambient).setVisible(false);
            }
        }
        try {
            Bitmap b = BitmapFactory.decodeFile(new File(Utils.pathProjetoImage + File.separator + id_projeto).getAbsolutePath());
            ImageView projectImage = (ImageView) header.findViewById(R.id.projectImage);
            projectImage.setImageBitmap(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(newProjeto.getDisplayName());
        txtProjectName = (TextView) header.findViewById(R.id.txtProjectName);
        txtProjectName.setText(newProjeto.getDisplayName());
        settingDAO = SettingDAO.getInstance();
        // Creates the modeNetwork setting as online ("1") on first use, so updateStatusNetwork
        // always finds a value to parse.
        modeNetwork = settingDAO.getSettingByKey("modeNetwork");
        if (modeNetwork == null) {
            modeNetwork = new Setting();
            modeNetwork.setKey("modeNetwork");
            modeNetwork.setValue("1");
            settingDAO.Save(modeNetwork);
        }
        menu_network = (Button) findViewById(R.id.menu_network);
        updateStatusNetwork();
        menu_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogNetwork();
            }
        });
        // Starting without connectivity forces offline mode ("0") and refreshes the network icon
        // before the bubble is built.
        if (!Utils.isOnline(this)) {
            setValueModeNetwork("0");
            showMsgBubbleNoConnection();
        }
        Setting tema = settingDAO.getSettingByKey("tema");
        // Color.parseColor throws IllegalArgumentException for a value it cannot read, and the
        // tema setting must already exist, because its value is read without a null check.
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(tema.getValue())));
        // The cockpit switch lives in the action view of the nav_cockpit drawer item; this first
        // listener only toggles the view, and init replaces it with one that also closes the
        // drawer.
        switchCompat = (SwitchCompat) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_cockpit)).findViewById(R.id.scCockpit);
        switchCompat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cockpit = !cockpit;
                cockpitItemSelect(navigationView.getMenu().findItem(R.id.nav_cockpit));
            }
        });
        //Se o projeto está expirado para de carregar o resto.
        if (newProjeto.isExpired()) {
            // This dialog object is never shown; the dialog the user sees comes from
            // Utils.showDialogErrorOk.
            SweetAlertDialog sw = new SweetAlertDialog(this);
            sw.setCancelable(false);
            Utils.showDialogErrorOk(this, "Projeto expirou",
                    "Ops... O tempo de avaliação deste projeto expirou.\nEntre em contato com o responsável pelo projeto para poder continuar utilizando este projeto",
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Leaving goes to the project list; init is never reached in this
                            // branch, so switchCompatIntro stays null and no fragment is loaded.
                            Intent intent = new Intent(getApplicationContext(), ViewProject.class);
                            startActivity(intent);
                        }
                    }, "Sair", false);
        } else {
            //Se a aplicacao está online e o projeto ainda não foi sincronizado, pede a sincronização
            if (Utils.isOnline(this) && !newProjeto.isSync()) {
                showDialogProject();
            } else {
                // Already synced, or offline: open on the cockpit view using cockpits stored
                // locally.
                cockpit = true;
                CockpitDAO cockpitDAO = CockpitDAO.getInstance();
                cockpitList = cockpitDAO.getCockpitsByIdProjeto(newProjeto.getId_externo());
                init();
            }
            // Creates the per-project generating flag as "0" when missing; the snapshot menu
            // action and showDialogSnapshotGenerate read its value without a null check.
            Setting setting = settingDAO.getSettingByKey("isGeneratingSnapshot" + newProjeto.getId_externo());
            if (setting == null) {
                setting = new Setting();
                setting.setKey("isGeneratingSnapshot" + newProjeto.getId_externo());
                setting.setValue("0");
                settingDAO.Save(setting);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs after onCreate (synced or offline path) and again from AsyncStatus after a sync; it
     * shows a view only when the project is synced, so an offline, never-synced project gets no
     * fragment.
     */
    private void init() {
        //Carrega projeto atualizado
        if (newProjeto.isSync()) {
            // Re-reads the project so flags written by the sync are seen; the result is assigned
            // back to the field other methods use.
            newProjeto = newProjetoDAO.getProjetoById(newProjeto.getId_externo());
            loadFavorites();
        }

        final MenuItem m = navigationView.getMenu().findItem(R.id.nav_cockpit);
        // Replaces the listener set in onCreate; onBackPressed here closes the drawer, because the
        // switch is only reachable while the drawer is open.
        switchCompat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cockpit = !cockpit;
                cockpitItemSelect(m);
                onBackPressed();
            }
        });
        final MenuItem m2 = navigationView.getMenu().findItem(R.id.nav_intro);
        switchCompatIntro = (SwitchCompat) MenuItemCompat.getActionView(m2).findViewById(R.id.scIntro);
        switchCompatIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introEnable();
            }
        });
        // Intro value "2" shows the switch on, any other value shows it off; the setting must
        // exist or getValue fails.
        Setting intro = settingDAO.getSettingByKey("intro");
        if (intro.getValue().equals("2")) {
            switchCompatIntro.setChecked(true);
        } else {
            switchCompatIntro.setChecked(false);
        }
    }

    /**
     * Toggles intro between "1" and "2"; any value other than "1" (including "2") becomes "1", and
     * the switch is set to match.
     */
    private void introEnable() {
        Setting intro = settingDAO.getSettingByKey("intro");
        if (intro.getValue().equals("1")) {
            intro.setValue("2");
            settingDAO.Update(intro);
            switchCompatIntro.setChecked(true);
        } else {
            intro.setValue("1");
            settingDAO.Update(intro);
            switchCompatIntro.setChecked(false);
        }
    }

    /**
     * op is the current position: 1 (favorites) shows the bell with the unread count for this
     * profile, and any other value (cockpit) hides it.
     */
    private void showIconNotification(int op) {
        if (op == 1) {
            NewNotificationDAO notificationDAO = NewNotificationDAO.getInstance();
            List<NewNotification> nList = notificationDAO.getNotificacaoNaoLida(newProfile.getId_externo());
            // With no unread notices Integer.MIN_VALUE is passed in place of a count, so the bell
            // is drawn without the count used for one or more.
            if (nList.size() > 0)
                ActionItemBadge.update(this, menu.findItem(NotificationBadge), FontAwesome.Icon.faw_bell_o, ActionItemBadge.BadgeStyles.RED, nList.size());
            else
                ActionItemBadge.update(this, menu.findItem(NotificationBadge), FontAwesome.Icon.faw_bell_o, ActionItemBadge.BadgeStyles.RED, Integer.MIN_VALUE);
        } else {
            MenuItem item = menu.findItem(NotificationBadge);
            // findItem returns null if the bell item is not in the menu, so hiding is skipped
            // then.
            if (item != null) {
                ActionItemBadge.hide(item);
            }
        }
    }

    /**
     * Maps the cockpit flag to the view index that selectItem uses: true gives 0 (cockpit), false
     * gives 1 (favorites).
     */
    private void loadFavorites() {
        if (cockpit) {
            selectItem(0);
        } else {
            selectItem(1);
        }
    }

    @Override
    public void onBackPressed() {
        if (!ObjectUtil.nullOrEmpty(newProjeto)) {
            // An expired project sends Back to Login with FLAG_ACTIVITY_CLEAR_TOP and EXIT=true;
            // the drawer or default back handling below still runs afterwards.
            if (newProjeto.isExpired()) {
                Intent intent = new Intent(getApplicationContext(), Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
            }
        }
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite_view, menu);
        // The bell is added in code with the NotificationBadge id, so it is not part of the
        // inflated menu resource.
        menu.add(0, NotificationBadge, 0, "Notificações").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.menu = menu;
        // Uses whatever position selectItem last stored; before any selectItem call the field is
        // still 0, so the bell starts hidden.
        showIconNotification(position);
        showIconOptions(menu);
        return true;
    }

    private void showIconOptions(Menu menu) {
        MenuItem sync = menu.findItem(R.id.sync);
        MenuItem snapshotGenerate = menu.findItem(R.id.snapshotGenerate);
        // Sync and snapshot actions are hidden only while the cockpit view is really showing
        // cockpits. Example: position 0 with three cockpits hides both; position 1, or a project
        // without cockpit, shows both.
        if (position == 0 && !newProjeto.isWithoutCockpit() && cockpitList != null && cockpitList.size() > 0) {
            sync.setVisible(false);
            snapshotGenerate.setVisible(false);
        } else {
            sync.setVisible(true);
            snapshotGenerate.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case NotificationBadge:
                Intent i = new Intent(context, NotificacaoView.class);
                startActivity(i);
                break;
            // Menu sync passes false, so after it finishes AsyncStatus sets cockpit to false and
            // init opens favorites.
            case R.id.sync:
                if (Utils.isOnline(context)) {
                    sincronizarProjeto(false);
                } else {
                    showMsgBubbleNoConnection();
                }
                break;
            case R.id.snapshotGenerate:
                SnapshotGeneratedDAO snapshotGeneratedDAO = SnapshotGeneratedDAO.getInstance();
                SnapshotGenerated snapshotGenerated = snapshotGeneratedDAO.getSnapshotGeneratedByIdProjeto(newProjeto.getId_externo());
                //Já existe snapshot anterior
                if (snapshotGenerated != null) {
                    //Se não estiver sendo gerado, continua gerando normalmente
                    Setting setting = settingDAO.getSettingByKey("isGeneratingSnapshot" + newProjeto.getId_externo());
                    // The flag row is expected to exist (onCreate creates it), so getValue is
                    // called directly; "0" means no generation is running.
                    if (setting.getValue().equals("0")) {
                        showDialogSnapshotGenerate(snapshotGenerated);
                    } else {
                        existSnapshotGeneration();
                    }
                }
                //Não existe ainda, gera normalmente
                else
                {
                    //Se tiver online continua gerando normalmente
                    if (Utils.isOnline(context)) {
                        //Se não estiver sendo gerado, continua gerando normalmente
                        Setting setting = settingDAO.getSettingByKey("isGeneratingSnapshot" + newProjeto.getId_externo());
                        if (setting.getValue().equals("0")) {
                            showMsgSnapshot(1, null);
                        } else {
                            existSnapshotGeneration();
                        }
                    } else {
                        showMsgBubbleNoConnection();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A popup built earlier is dismissed and rebuilt, so its width is taken again from the new
        // screen size.
        if (popupWindow != null) {
            popupWindow.dismiss();
            showMsgBubbleNoConnection();
        }
        // While the cockpit switch is on, the cockpit view is rebuilt with selectItem(0);
        // cockpitList must already be loaded for this.
        if (switchCompat.isChecked()) {
            selectItem(0);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        //Cockpit
        if (id == R.id.nav_cockpit) {
            // Same toggle as the switch; cockpitItemSelect keeps the switch, the title and the
            // fragment in line with the new flag.
            cockpit = !cockpit;
            cockpitItemSelect(item);
            //Projeto
        } else if (id == R.id.nav_project) {
            // The current screen is finished before opening the project list, so Back from there
            // does not return here.
            finish();
            Intent i = new Intent(context, ViewProject.class);
            startActivity(i);
            //Ambiente
        } else if (id == R.id.nav_ambient) {
            Intent i = new Intent(context, OriginsView.class);
            i.putExtra("projectId", newProjeto.getId_externo());
            startActivity(i);
            //Favorito
        } else if (id == R.id.nav_favorite) {
            //Pasta
        } else if (id == R.id.nav_folder) {
            Setting modeNetwork = SettingDAO.getInstance().getSettingByKey("modeNetwork");
            // The folder screen opens only in online mode ("1"); any other value shows the offline
            // warning, and a non-numeric value throws.
            if (Integer.parseInt(modeNetwork.getValue().toString()) == 1) {
                Intent i = new Intent(context, Estruturas.class);
                i.putExtra("id_user", newProfile.getId_externo());
                i.putExtra("id_projeto", newProjeto.getId_externo());
                i.putExtra("nomeProjeto", newProjeto.getDisplayName());
                startActivity(i);
            } else {
                SweetAlertDialog.OnSweetClickListener btnOK = new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                };
                Utils.showDialogSimpleWarnig(context, "Seu projeto está Offline", "Para acessar as pastas do projeto, coloque seu dispositivo online.", "OK", btnOK);
            }
            //Notificações
        } else if (id == R.id.nav_notifications) {
            Intent i = new Intent(context, NotificacaoView.class);
            startActivity(i);
            //Configuracoes
            //Sincronização
        } else if (id == R.id.nav_settings) {
            exibeFrequenciaSync();
            //Temas
        } else if (id == R.id.nav_theme) {
            Intent i = new Intent(this, PagerTemas.class);
            startActivity(i);
            //Ajuda
        } else if (id == R.id.nav_help) {
            String endereco = "http://help.example/";
            Uri uri = Uri.parse(endereco);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            //Introducao ligada
        } else if (id == R.id.nav_intro) {
            introEnable();
            //Sair
        } else if (id == R.id.nav_exit) {
            // Same exit path as an expired project in onBackPressed: Login with CLEAR_TOP and
            // EXIT=true.
            Intent intent = new Intent(getApplicationContext(), Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
        }
        // Runs for every item, including the ones that start another screen.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Sets the switch and the drawer item title from the cockpit flag, then shows the matching
     * view: false gives "Discover" and favorites (1), true gives "Cockpit" and view 0.
     */
    private void cockpitItemSelect(MenuItem item) {
        if (!cockpit) {
            switchCompat.setChecked(false);
            item.setTitle("Discover");
            selectItem(1);
        } else {
            switchCompat.setChecked(true);
            item.setTitle("Cockpit");
            selectItem(0);
        }
    }

    private void selectItem(int position) {
        // Stored first so showIconOptions and showIconNotification, called below, see the new
        // view.
        this.position = position;
        // The cockpit and folder drawer items are hidden when the project has no cockpit, no
        // cockpits were loaded, or it is cockpit-only; the favorites branch below shows the folder
        // item again.
        if (newProjeto.isWithoutCockpit() || cockpitList.size() == 0 || newProjeto.isOnlyCockpit()) {
            navigationView.getMenu().findItem(R.id.nav_cockpit).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_folder).setVisible(false);
        }
        Bundle args = new Bundle();
        FragmentManager fragmentManager = getFragmentManager();
        //Atualiza opções
        if (menu != null) {
            showIconOptions(menu);
            showIconNotification(position);
        }
        // The cockpit view needs position 0, a project with cockpit and at least one cockpit;
        // otherwise even a request for 0 falls through to favorites.
        if (position == 0 && !newProjeto.isWithoutCockpit() && cockpitList.size() > 0) {
            navigationView.getMenu().findItem(R.id.nav_favorite).setVisible(false);
            tvTitle.setVisibility(View.GONE);
            cockpitSpinner.setVisibility(View.VISIBLE);
            txtProjectName.setVisibility(View.VISIBLE);
            args.putInt("id_cockpit", cockpitList.get(0).getId_externo());
            // Setting the adapter makes the spinner report its initial selection (index 0) through
            // the listener below, which is what loads the first cockpit's fragment.
            cockpitSpinner.setAdapter(new CockpitSpinnerAdapter(context, R.layout.spinner_custom_adapter, R.id.text_view_name, cockpitList));
            cockpitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    FragmentManager fragmentManager = getFragmentManager();
                    CockpitFragment fragment = new CockpitFragment();
                    Bundle args = new Bundle();
                    args.putInt("id_cockpit", cockpitList.get(position).getId_externo());
                    args.putInt("id_projeto", newProjeto.getId_externo());
                    args.putInt("id_profile", newProfile.getId_externo());
                    fragment.setArguments(args);
                    // replace swaps whatever fragment is in content_frame, so changing the spinner
                    // item shows only the newly chosen cockpit.
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            Fragment fragment = new FavoriteFragment();
            // Folder and favorites items are shown again here, even if the first check in this
            // method hid the folder item.
            navigationView.getMenu().findItem(R.id.nav_folder).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_favorite).setVisible(true);
            tvTitle.setVisibility(View.VISIBLE);
            cockpitSpinner.setVisibility(View.GONE);
            txtProjectName.setVisibility(View.GONE);
            args.putInt("id_projeto", newProjeto.getId_externo());
            args.putInt("id_profile", newProfile.getId_externo());
            fragment.setArguments(args);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    /**
     * Inner class bound to this activity: it waits for a running SyncProjeto to finish, then
     * reloads cockpits and re-runs init using the activity's fields.
     */
    public class AsyncStatus extends AsyncTask<Object, String, String> {
        private SyncProjeto sync;
        /**
         * View to open after the sync: true for the first-sync dialogs (cockpit) and false for the
         * menu sync (favorites).
         */
        private boolean cockpitAfterSync;

        public AsyncStatus(SyncProjeto sync, boolean cockpitAfterSync) {
            this.sync = sync;
            this.cockpitAfterSync = cockpitAfterSync;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Polls sync.status() in a tight loop on the background thread and returns once it
            // reports false, so the result string carries no data.
            boolean task = true;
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
            // Dismisses the loading dialog opened by sincronizarProjeto through the shared field.
            sweetAlertDialog.dismiss();
            cockpit = cockpitAfterSync;
            CockpitDAO cockpitDAO = CockpitDAO.getInstance();
            // Cockpits are read again because the sync may have added or removed some; init then
            // passes the new list to selectItem.
            cockpitList = cockpitDAO.getCockpitsByIdProjeto(newProjeto.getId_externo());
            final Handler h = new Handler();
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    init();
                }
            };

            // init (loadFavorites and the drawer's set-up) is posted to the main handler, so it
            // runs after this callback returns.
            h.post(r);
        }
    }

    /**
     * First-sync prompt for a project that is not yet synced: Back returns to the project list and
     * finishes this screen, and Yes syncs when online or offers a retry when offline.
     */
    public void showDialogProject() {

        SweetAlertDialog.OnSweetClickListener sweetClickListenerCancel = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                Intent i = new Intent(context, ViewProject.class);
                startActivity(i);
                finish();
            }
        };
        SweetAlertDialog.OnSweetClickListener sweetClickListenerOk = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                //iniciar download arquivo projeto.

                if (Utils.isOnline(context)) {
                    // Syncing switches the app back to online mode and updates the network icon
                    // before the download starts.
                    modeNetwork.setValue("1");
                    settingDAO.Update(modeNetwork);
                    updateStatusNetwork();
                    // true makes AsyncStatus open the cockpit view once the first sync ends.
                    sincronizarProjeto(true);
                } else {
                    showDialogProjectNewTry();
                }
                sweetAlertDialog.dismiss();

            }
        };
        Utils.showDialogWarnig(this, "Sincronizar",
                getResources().getString(R.string.confirmSyncProject)
                        + " " + newProjeto.getDisplayName() + "\n"
                        + getResources().getString(R.string.confirmSyncProject2) + "\n"
                        + getResources().getString(R.string.confirmSyncProject3),
                getResources().getString(R.string.back), getResources().getString(R.string.yes),
                sweetClickListenerCancel, sweetClickListenerOk, null, null, false, false, false, false);
    }

    /*
     *
     * Métodos para Mostrar msg de notificação quando rodar o APP sem conexão
     *
     */
    private void showMsgBubbleNoConnection() {
        // The bubble is built only when the project has no generated snapshot. Its width is the
        // screen width from Utils.getSizeSystem minus the margin from Utils.convertDpToPixel(20,
        // ...).
        SnapshotGeneratedDAO snapshotGeneratedDAO = SnapshotGeneratedDAO.getInstance();
        SnapshotGenerated snapshotGenerated = snapshotGeneratedDAO.getSnapshotGeneratedByIdProjeto(newProjeto.getId_externo());
        if (snapshotGenerated == null) {
            BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.layout_sample_popup, null);
            popupWindow = BubblePopupHelper.create(this, bubbleLayout);
            Point size = Utils.getSizeSystem(this);
            int margin = (int) Utils.convertDpToPixel(20, context);
            popupWindow.setWidth(size.x - margin);
        }
    }

    /**
     * Error shown whenever the per-project isGeneratingSnapshot flag is not "0".
     */
    public void existSnapshotGeneration() {
        Utils.showDialogError(this, "Snapshot", "Já existe um snapshot sendo gerado para este projeto");
    }

    /**
     * Shows when the last snapshot was made and how many objects it holds, then offers to generate
     * it again.
     */
    public void showDialogSnapshotGenerate(final SnapshotGenerated snapshotGenerated) {

        SweetAlertDialog.OnSweetClickListener ok = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                //Gera o snapshot se ainda não estiver sendo gerado
                if (settingDAO.getSettingByKey("isGeneratingSnapshot" + newProjeto.getId_externo()).getValue().equals("0")) {
                    SnapshotGenerate snapshotGenerate = new SnapshotGenerate(context, newProjeto);
                    snapshotGenerate.execute();
                } else {
                    existSnapshotGeneration();
                }
                sweetAlertDialog.dismiss();
            }
        };
        SweetAlertDialog.OnSweetClickListener cancel = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        };
        // The stored generation time is used as epoch milliseconds for the date and as the key for
        // counting its snapshot rows.
        Date resultdate = new Date(snapshotGenerated.getDateLastSnapshotGeneration());
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, getResources().getConfiguration().locale);
        SnapshotDAO snapshotDAO = SnapshotDAO.getInstance();
        List<Snapshot> snapshotList = snapshotDAO.getSnapshotByDateGeneration(snapshotGenerated.getDateLastSnapshotGeneration());
        Utils.showDialogWarnig(this, "Snapshot", "Último snapshot foi realizado em " + dateFormatter.format(resultdate) + "\n Número de objetos: " + snapshotList.size() + "\n Será gerada uma sincronização offline do itens abaixo.", "Voltar", "Gerar Novamente",
                cancel, ok, "Favoritos", "Cockpit  ", false, false, false, false);
    }

    /**
     * Retry prompt used when a sync is requested offline; each failed retry opens this dialog
     * again, and Back goes through onBackPressed.
     */
    public void showDialogProjectNewTry() {

        SweetAlertDialog.OnSweetClickListener sweetClickListenerCancel = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                onBackPressed();
            }
        };
        SweetAlertDialog.OnSweetClickListener sweetClickListenerOk = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                //iniciar download arquivo projeto.
                if (Utils.isOnline(context)) {
                    sincronizarProjeto(true);
                } else {
                    showDialogProjectNewTry();
                }
                sweetAlertDialog.dismiss();
            }
        };
        Utils.showDialogWarnig(context, "Sincronizar", context.getResources().getString(R.string.errorConnection),
                "Voltar", "Tentar Novamente", sweetClickListenerCancel, sweetClickListenerOk, null, null,
                false, false, false, false);
    }

    /**
     * Value 1 shows the wifi icon and anything else the wifi-off icon; a value that is not an
     * integer throws NumberFormatException.
     */
    public void updateStatusNetwork() {
        if (Integer.parseInt(modeNetwork.getValue().toString()) == 1) {
            menu_network.setBackgroundResource(R.drawable.ic_wifi);
        } else {
            menu_network.setBackgroundResource(R.drawable.ic_wifi_off);
        }
    }

    private void showDialogNetwork() {
        Setting isGeneratingSnapshot = settingDAO.getSettingByKey("isGeneratingSnapshot" + newProjeto.getId_externo());
        // While a snapshot is being generated the network mode cannot change; the wait dialog
        // appears instead. A missing flag counts as not generating.
        if (isGeneratingSnapshot != null && !isGeneratingSnapshot.getValue().equals("0")) {
            waitSnapshotGeneration();
        } else {
            LayoutInflater li = LayoutInflater.from(this);
            // The radio buttons in this layout carry their mode ("0" or "1") as a view tag, which
            // is read back and saved as the new mode.
            final View promptsView = li.inflate(R.layout.layout_network_choose, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptsView);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            final MaterialRadioGroup rb_network_status = (MaterialRadioGroup) promptsView.findViewById(R.id.rb_network_status);
            rb_network_status.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(MaterialRadioGroup group, int checkedId) {
                    MaterialRadioButton materialRadioButton = (MaterialRadioButton) group.findViewById(checkedId);
                    if (materialRadioButton != null) {
                        SnapshotGeneratedDAO snapshotGeneratedDAO = SnapshotGeneratedDAO.getInstance();
                        SnapshotGenerated snapshotGenerated = snapshotGeneratedDAO.getSnapshotGeneratedByIdProjeto(newProjeto.getId_externo());
                        //Caso ele selecionar opção 0 mas ainda não existir snapshot gerado.
                        if (materialRadioButton.getTag().toString().equals("0") && snapshotGenerated == null) {
                            showMsgSnapshot(0, alertDialog);
                            rb_network_status.check(promptsView.findViewWithTag("1").getId());
                        } else {
                            setValueModeNetwork(materialRadioButton.getTag().toString());
                            setTextAndBtnSnapshot(promptsView, alertDialog);
                        }
                    }
                }
            });
            //Check no modo de vizualição
            rb_network_status.check(promptsView.findViewWithTag(modeNetwork.getValue()).getId());
            setTextAndBtnSnapshot(promptsView, alertDialog);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }

    /**
     * Offers to keep waiting or to cancel the running snapshot; cancelling resets the per-project
     * flag to "0", which unblocks the network dialog and snapshot generation.
     */
    public void waitSnapshotGeneration() {

        SweetAlertDialog.OnSweetClickListener cancel = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                SettingDAO settingDAO = SettingDAO.getInstance();
                int id = newProjeto.getId_externo();
                Setting isGeneratingSnapshot = settingDAO.getSettingByKey("isGeneratingSnapshot" + id);
                // If the flag row is missing it is saved as "0" first, so the Update below always
                // has a stored row to change.
                if (isGeneratingSnapshot == null) {
                    isGeneratingSnapshot = new Setting("isGeneratingSnapshot" + id, "0");
                    settingDAO.Save(isGeneratingSnapshot);

                }
                isGeneratingSnapshot.setValue("0");
                settingDAO.Update(isGeneratingSnapshot);
                Intent service = new Intent(getApplicationContext(), SnapshotIntentService.class);
                // The service is started with idProjeto 0, not the current project's id.
                service.putExtra("idProjeto", 0);
                startService(service);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getApplicationContext())
                                .setContentTitle("Snapshot")
                                .setContentText("Snapshot Cancelado")
                                .setSmallIcon(R.drawable.logoicon);
                NotificationManager mNotifyManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The notice uses the project id plus 400 (project 15 uses 415), as
                // AlertNotificationActivity's cancel does: the service removes the ongoing one (215).
                mNotifyManager.notify(newProjeto.getId_externo() + 400, mBuilder.build());
                sweetAlertDialog.dismiss();
            }
        };
        SweetAlertDialog.OnSweetClickListener wait = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        };
        Utils.showDialogWarnig(this, "Snapshot", "Aguarde a conclusão do snapshot, que está sendo gerado para este projeto, para poder alterar essa configuração.", "Cancelar Snapshot?", "Aguardar", cancel, wait, "", "", false, false, false, false);
    }

    /**
     * Fills the snapshot date and object count and wires the clear button. These views are shown
     * only when a snapshot exists and the mode is offline ("0"); otherwise they are made
     * invisible.
     */
    private void setTextAndBtnSnapshot(View promptsView, final AlertDialog alertDialog) {
        SnapshotGeneratedDAO snapshotGeneratedDAO = SnapshotGeneratedDAO.getInstance();
        SnapshotGenerated snapshotGenerated = snapshotGeneratedDAO.getSnapshotGeneratedByIdProjeto(newProjeto.getId_externo());
        final TextView text_snapshot_date = (TextView) promptsView.findViewById(R.id.txt_snapshot_date);
        final TextView txt_snapshot_n = (TextView) promptsView.findViewById(R.id.txt_snapshot_n);
        final Button btn_clear_snapshot = (Button) promptsView.findViewById(R.id.btn_clear_snapshot);
        final CheckBox chk_snapshot = (CheckBox) promptsView.findViewById(R.id.chk_snapshot);
        if (snapshotGenerated != null) {
            Date resultdate = new Date(snapshotGenerated.getDateLastSnapshotGeneration());
            DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, getResources().getConfiguration().locale);
            text_snapshot_date.setText("Data do snapshot: " + dateFormatter.format(resultdate));
            SnapshotDAO snapshotDAO = SnapshotDAO.getInstance();
            List<Snapshot> snapshotList = snapshotDAO.getSnapshotByDateGeneration(snapshotGenerated.getDateLastSnapshotGeneration());
            txt_snapshot_n.setText("Número de objetos: " + snapshotList.size());
            // Clearing asks for confirmation. It then deletes every snapshot row from that
            // generation date and the project's SnapshotGenerated record, and refreshes this
            // dialog.
            btn_clear_snapshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Remove o banco do Snapshot, o SnapshotGenerated e determina que daqui pra fente funcionara no modo online.
                    SweetAlertDialog.OnSweetClickListener ok = new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // The rows of this project's generation go, with its
                            // SnapshotGenerated record; other projects keep theirs.
                            for (Snapshot snapshot : snapshotList) {
                                snapshotDAO.Delete(snapshot);
                            }
                            SnapshotGeneratedDAO snapshotGeneratedDAO = SnapshotGeneratedDAO.getInstance();
                            SnapshotGenerated snapshotGenerated = snapshotGeneratedDAO.getSnapshotGeneratedByIdProjeto(newProjeto.getId_externo());
                            if (snapshotGenerated != null) {
                                snapshotGeneratedDAO.Delete(snapshotGenerated);
                            }
                            SweetAlertDialog.OnSweetClickListener ok = new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    alertDialog.dismiss();
                                    sweetAlertDialog.dismiss();
                                    // Once the snapshot is gone, online mode is saved, since
                                    // offline mode is only allowed while a snapshot exists.
                                    setValueModeNetwork("1");
                                }
                            };
                            Utils.showDialogOK(context, "Removido com sucesso.", ok);
                            // Runs right after the deletes; with the record gone, this call hides
                            // the snapshot views.
                            setTextAndBtnSnapshot(promptsView, alertDialog);
                        }
                    };
                    SweetAlertDialog.OnSweetClickListener cancel = new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    };
                    Utils.showDialogWarnig(context, "Snapshot", "Deseja apagar o shapshot?", "Cancelar", "Apagar", cancel, ok, null, null, false, false, false, false);
                }
            });
            if (modeNetwork.getValue().equals("0")) {
                text_snapshot_date.setVisibility(View.VISIBLE);
                txt_snapshot_n.setVisibility(View.VISIBLE);
                btn_clear_snapshot.setVisibility(View.VISIBLE);
                chk_snapshot.setVisibility(View.VISIBLE);
            } else {
                text_snapshot_date.setVisibility(View.INVISIBLE);
                txt_snapshot_n.setVisibility(View.INVISIBLE);
                btn_clear_snapshot.setVisibility(View.INVISIBLE);
                chk_snapshot.setVisibility(View.INVISIBLE);
            }
        } else {
            text_snapshot_date.setVisibility(View.INVISIBLE);
            txt_snapshot_n.setVisibility(View.INVISIBLE);
            btn_clear_snapshot.setVisibility(View.INVISIBLE);
            chk_snapshot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The single place that persists a new mode and updates the icon; value should be "0" or "1"
     * so updateStatusNetwork can parse it.
     */
    public void setValueModeNetwork(String value) {
        modeNetwork.setValue(value);
        settingDAO.Update(modeNetwork);
        updateStatusNetwork();
    }

    /**
     * opMsg 0 is the network dialog's case with no snapshot saved, and 1 is the menu's case; any
     * other value leaves the message empty. alertDialog is the network dialog to close, or null.
     */
    public void showMsgSnapshot(int opMsg, final AlertDialog alertDialog) {
        String msg = "";
        if (opMsg == 0) {
            msg = "Não existe nenhum snapshot salvo. Deseja gerar um snapshot?\n Será gerada uma sincronização offline dos itens abaixo.";
        } else if (opMsg == 1) {
            msg = "Será gerada uma sincronização offline dos itens abaixo.";
        }

        SweetAlertDialog.OnSweetClickListener onSweetClickListenerBack = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        };

        SweetAlertDialog.OnSweetClickListener onSweetClickListener = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                if (alertDialog != null)
                    alertDialog.dismiss();
                //Se não estiver já sendo gerado o snapshot então gera.
                Setting isGeneratingSnapshot = settingDAO.getSettingByKey("isGeneratingSnapshot" + newProjeto.getId_externo());
                // Starts SnapshotGenerate only when no generation is running; a missing flag
                // counts as idle, and when one is running the click only closes the dialogs.
                if (isGeneratingSnapshot == null || isGeneratingSnapshot.getValue().equals("0")) {
                    SnapshotGenerate snapshotGenerate = new SnapshotGenerate(context, newProjeto);
                    snapshotGenerate.execute();
                }
            }
        };
        Utils.showDialogWarnig(context, "Snapshot", msg, "Voltar", "Gerar Snapshot",
                onSweetClickListenerBack, onSweetClickListener, "Favoritos", "Cockpit  ", false, false, false, false);
    }

    /**
     * Processo iniciado ao clicar em sync
     */
    private void sincronizarProjeto(boolean cockpitAfterSync) {
        try {
            sweetAlertDialog = Utils.showDialogLoading(context, "Sincronizando Projeto!", "");
            SyncProjeto sync = new SyncProjeto(this, newProjeto, sweetAlertDialog);
            sync.execute();
            AsyncStatus a = new AsyncStatus(sync, cockpitAfterSync);
            a.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Settings dialog for notification checks, the daily sync time, the tour and news flags.
     * Missing settings are created with defaults first, so the reads below can use getValue
     * without null checks.
     */
    private void exibeFrequenciaSync() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View promptsView = li.inflate(R.layout.layout_frequencia_sync, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        Setting cNotification = settingDAO.getSettingByKey("checkNotification");
        if (cNotification == null) {
            cNotification = new Setting("checkNotification", "0");
            settingDAO.Save(cNotification);
        }
        final Setting cN = settingDAO.getSettingByKey("checkNotification");
        final CheckBox checkNotification = (CheckBox) promptsView.findViewById(R.id.checkNotification);
        // Values are stored as "true"/"false" by the save button; the initial "0" parses as false,
        // so the box starts unchecked.
        if (Boolean.parseBoolean(cNotification.getValue()))
            checkNotification.setChecked(true);

        Setting temaSelected = settingDAO.getSettingByKey("temaSelected");
        Setting dataSyncSetting = settingDAO.getSettingByKey("dataSyncSetting");
        if (dataSyncSetting == null) {
            // With no stored time, the current time in milliseconds becomes the sync time shown
            // and used by the alarm.
            dataSyncSetting = new Setting("dataSyncSetting", String.valueOf(System.currentTimeMillis()));
            settingDAO.Save(dataSyncSetting);
        }
        Setting checkDataSyncSetting = settingDAO.getSettingByKey("checkDataSyncSetting");
        if (checkDataSyncSetting == null) {
            checkDataSyncSetting = new Setting("checkDataSyncSetting", "0");
            settingDAO.Save(checkDataSyncSetting);
        }
        final Setting dataSync = settingDAO.getSettingByKey("dataSyncSetting");
        final Setting checkData = settingDAO.getSettingByKey("checkDataSyncSetting");
        Date date = new Date(Long.parseLong(dataSyncSetting.getValue()));
        final CheckBox checkDataSync = (CheckBox) promptsView.findViewById(R.id.checkDataSync);
        if (Boolean.parseBoolean(checkDataSyncSetting.getValue()))
            checkDataSync.setChecked(true);
        // Shows only hour and minute of the stored time in the device's default time zone.
        // Example: a stored time at 14:30 local time gives "Sincronizar as: 14:30".
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        checkDataSync.setText("Sincronizar as: " + df.format(date));
        checkDataSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkDataSync.isChecked()) {
                    checkDataSync.setChecked(false);
                }
            }
        });
        Setting flagTour = settingDAO.getSettingByKey("flagTour");
        if (flagTour == null) {
            flagTour = new Setting("flagTour", "0");
            settingDAO.Save(flagTour);
        }
        final CheckBox checkBoxTour = (CheckBox) promptsView.findViewById(R.id.checkboxTour);
        // The tour flag is inverted: "1" leaves the box unchecked and any other value checks it,
        // and saving writes "0" for checked.
        if (flagTour.getValue().equals("1"))
            checkBoxTour.setChecked(false);
        else
            checkBoxTour.setChecked(true);

        Setting flagNews = settingDAO.getSettingByKey("flagNews");
        if (flagNews == null) {
            flagNews = new Setting("flagNews", "0");
            settingDAO.Save(flagNews);
        }
        final CheckBox checkBoxNews = (CheckBox) promptsView.findViewById(R.id.checkboxNews);
        // The news flag is direct: "0" is unchecked, any other value is checked, and saving writes
        // "1" for checked.
        if (flagNews.getValue().equals("0"))
            checkBoxNews.setChecked(false);
        else
            checkBoxNews.setChecked(true);
        Button btnSalvar = (Button) promptsView.findViewById(R.id.btnSalvar);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String d = String.valueOf(checkNotification.isChecked());
                cN.setValue(d);
                settingDAO.Update(cN);
                d = String.valueOf(checkDataSync.isChecked());
                checkData.setValue(d);
                settingDAO.Update(checkData);
                settingDAO.Update(dataSync);
                // An enabled daily sync schedules the alarm at the stored time through
                // Utils.startAlarm; a disabled one cancels it.
                if (Boolean.parseBoolean(checkData.getValue())) {
                    Utils.startAlarm(Long.parseLong(dataSync.getValue()), context);
                } else {
                    Utils.cancelAlarm(context);
                }
                Setting flagTour = settingDAO.getSettingByKey("flagTour");
                if (checkBoxTour.isChecked())
                    flagTour.setValue("0");
                else
                    flagTour.setValue("1");
                settingDAO.Update(flagTour);
                Setting flagNews = settingDAO.getSettingByKey("flagNews");
                if (checkBoxNews.isChecked())
                    flagNews.setValue("1");
                else
                    flagNews.setValue("0");
                settingDAO.Update(flagNews);
                alertDialog.hide();
            }
        });
        // Theme values 1 to 4 pick a matching button background; any other value keeps the
        // layout's default, and temaSelected must exist or this line fails.
        switch (Integer.parseInt(temaSelected.getValue().toString())) {
            case 1:
                btnSalvar.setBackgroundResource(R.drawable.btn_layout);
                break;
            case 2:
                btnSalvar.setBackgroundResource(R.drawable.btn_layout2);
                break;
            case 3:
                btnSalvar.setBackgroundResource(R.drawable.btn_layout3);
                break;
            case 4:
                btnSalvar.setBackgroundResource(R.drawable.btn_layout4);
                break;
        }
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
}
