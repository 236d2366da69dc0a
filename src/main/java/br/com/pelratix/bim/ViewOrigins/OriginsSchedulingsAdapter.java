/*
 * Binds each scheduling of an origin to a list row and turns the row's play, stop and enabled
 * controls into background API calls. getView inflates a row once, keeps its widgets in a
 * ViewHolder stored as the view's tag, and rebinds that holder to the item at the given position
 * on every call. Each click builds a new AsyncTask that shows a loading dialog, sends one request
 * keyed by the item's external id off the UI thread, then dismisses the dialog. It then shows a
 * success or error dialog based on the returned string, where "ok" marks success. The theme color
 * read once in the constructor tints the row icons.
 */
package br.com.pelratix.bim.ViewOrigins;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.pelratix.bim.API.ResponseAPI;
import br.com.pelratix.bim.API.origins.OriginsSchedulings;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.clans.fab.FloatingActionButton;

import java.net.HttpURLConnection;
import java.util.List;

public class OriginsSchedulingsAdapter extends BaseAdapter {
  
    private Context context; 
    private LayoutInflater layoutInflater;
    private List<OriginsSchedulings> originsSchedulingsList;
    /**
     * Theme setting read from SettingDAO under the key "tema"; its value must be a color string
     * that Color.parseColor accepts, such as "#3F51B5", or inflating a row throws.
     */
    private Setting tema;
    private NewProfile newProfile;
    private NewProjeto newProjeto;
  
    /**
     * Caches the row's widgets so a recycled row skips findViewById; originsSchedulings holds the
     * item bound last, which the click listeners read only when clicked.
     */
    static class ViewHolder {
        TextView name;
        TextView loadType;
        TextView type;
        FloatingActionButton btnPlay;
        FloatingActionButton btnStop;
        CheckBox checkEnabled;
        OriginsSchedulings originsSchedulings;
    }
    
   
    public OriginsSchedulingsAdapter(Context context, List<OriginsSchedulings> originsSchedulingsList,
                                     NewProfile newProfile, NewProjeto newProjeto) {
        this.context = context;
        this.originsSchedulingsList = originsSchedulingsList;
        this.newProfile = newProfile;
        this.newProjeto = newProjeto;
        layoutInflater = LayoutInflater.from(context);
        // The theme is read once here, so every row inflated by this adapter gets the same tint
        // even if the setting changes later.
        SettingDAO settingDAO = SettingDAO.getInstance();
        tema = settingDAO.getSettingByKey("tema");
    }
  
    @Override
    public int getCount() {
        // The count follows the current size of the list held by reference, so items added to that
        // list show after the list view is refreshed.
        return originsSchedulingsList.size();
    }
  
    @Override
    public Object getItem(int position) {
        return null;
    }
  
    @Override
    public long getItemId(int position) {
        return 0;
    }
  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new one is inflated with
        // parent used for layout params but not attached, since ListView attaches it itself.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_origins_schedulings, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.name);
            holder.loadType = convertView.findViewById(R.id.loadType);
            holder.type = convertView.findViewById(R.id.type);
            holder.checkEnabled = convertView.findViewById(R.id.checkEnabled);
        
            // Icons are wrapped and tinted only when a row is inflated; a recycled row keeps the
            // tint it got here, and DrawableCompat.wrap lets setTint work on older platform
            // versions.
            Drawable iconPlay = context.getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp);
            iconPlay = DrawableCompat.wrap(iconPlay);
            DrawableCompat.setTint(iconPlay, Color.parseColor(tema.getValue()));
            holder.btnPlay = convertView.findViewById(R.id.btnPlay);
            holder.btnPlay.setImageDrawable(iconPlay);
            
            Drawable iconStop = context.getResources().getDrawable(R.drawable.ic_stop_black_24dp);
            iconStop = DrawableCompat.wrap(iconStop);
            DrawableCompat.setTint(iconStop, Color.parseColor(tema.getValue()));
            holder.btnStop = convertView.findViewById(R.id.btnStop);
            holder.btnStop.setImageDrawable(iconStop);
        
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rebinding runs on both paths, so a recycled row always shows the item at position and
        // not the one it showed before.
        holder.originsSchedulings = originsSchedulingsList.get(position);
        holder.name.setText(holder.originsSchedulings.getName());
        holder.loadType.setText(holder.originsSchedulings.getLoadType());
        holder.type.setText(holder.originsSchedulings.getType());
        // setChecked only sets the displayed state and does not fire the click listener set below,
        // so binding a row never sends a toggle request.
        holder.checkEnabled.setChecked(holder.originsSchedulings.getEnabled());
        
        // The listeners are replaced on every bind and read finalHolder.originsSchedulings at
        // click time, so after recycling a click acts on the item bound last to that row.
        final ViewHolder finalHolder = holder;
        holder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OriginsSchedulingsExecuteTask originsSchedulingsExecuteTask = new OriginsSchedulingsExecuteTask(context, finalHolder.originsSchedulings);
                // THREAD_POOL_EXECUTOR lets requests from several rows run in parallel instead of
                // queuing behind each other on the serial default executor.
                originsSchedulingsExecuteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        holder.btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OriginsSchedulingsCancelLoadTask originsSchedulingsCancelLoadTask = new OriginsSchedulingsCancelLoadTask(context, finalHolder.originsSchedulings);
                originsSchedulingsCancelLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // A CheckBox flips its own state before its OnClickListener runs, so the task built below
        // reads the already flipped state as the one to request.
        holder.checkEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OriginsSchedulingsToggleEnabledTask originsSchedulingsToggleEnabledTask =
                        new OriginsSchedulingsToggleEnabledTask(context, finalHolder.originsSchedulings, finalHolder.checkEnabled);
                originsSchedulingsToggleEnabledTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        
        return convertView;
    }
    
    /**
     * Asks the server to run the scheduling at once with a POST and an empty body, counting only
     * HTTP 201 as success.
     */
    public class OriginsSchedulingsExecuteTask extends AsyncTask<Object, String, String> {
    
        private Context context;
        private OriginsSchedulings originsSchedulings;
        private SweetAlertDialog sweetAlertDialog;
        
        public OriginsSchedulingsExecuteTask(Context context, OriginsSchedulings originsSchedulings) {
            this.context = context;
            this.originsSchedulings = originsSchedulings;
        }
    
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the dialog cannot be shown, sweetAlertDialog stays null and the dismiss in
            // onPostExecute fails inside its own try, so the task still reports its result.
            try {
                sweetAlertDialog = Utils.showDialogLoading(context, "Por favor aguarde.", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    
    
        @Override
        protected String doInBackground(Object... params) {
        
            String result = null;
        
            try {
                ResponseAPI responseAPI = Utils.postAPI(Utils.apiOriginsSchedulingsExecute(originsSchedulings.getId_externo()), "");
                if (responseAPI.getCode() == HttpURLConnection.HTTP_CREATED) {
                    result = "ok";
                } else {
                    result = "Já existe uma solicitação para esta origem!";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A request that throws yields an empty string, which onPostExecute treats as an
                // error and shows as a dialog with an empty message.
                result = "";
            }
        
            return result;
        }
    
        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, which is why the dialogs are dismissed and
            // shown here and not in doInBackground.
            super.onPostExecute(result);
        
            try {
                sweetAlertDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        
            if (result != null) {
            
                // The shared listener only closes the dialog; confirming changes no state.
                final SweetAlertDialog.OnSweetClickListener ok = new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                };
            
                if (result.equals("ok")) {
                    Utils.showDialogOK(context, "Sucesso",
                            "Solicitação de execução imediata realizada com sucesso!", ok);
                } else {
                    Utils.showDialogErrorOk(context, "Erro", result, ok, "ok", true);
                }
            }
        }
    }
    
    
    /**
     * Cancels the scheduling's pending load with a DELETE; only HTTP 200 counts as success, and
     * every other code or a thrown request returns an empty string.
     */
    public class OriginsSchedulingsCancelLoadTask extends AsyncTask<Object, String, String> {
    
        private Context context;
        private OriginsSchedulings originsSchedulings;
        private SweetAlertDialog sweetAlertDialog;
    
        public OriginsSchedulingsCancelLoadTask(Context context, OriginsSchedulings originsSchedulings) {
            this.context = context;
            this.originsSchedulings = originsSchedulings;
        }
    
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                sweetAlertDialog = Utils.showDialogLoading(context, "Por favor aguarde.", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    
    
        @Override
        protected String doInBackground(Object... params) {
        
            String result = null;
        
            try {
                ResponseAPI responseAPI = Utils.deleteAPI(Utils.apiOriginsSchedulingsCancelLoad(originsSchedulings.getId_externo()), "");
                if (responseAPI.getCode() == HttpURLConnection.HTTP_OK) {
                    result = "ok";
                } else {
                    result = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }
        
            return result;
        }
    
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        
            try {
                sweetAlertDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        
            if (result != null) {
            
                final SweetAlertDialog.OnSweetClickListener ok = new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                };
            
                if (result.equals("ok")) {
                    Utils.showDialogOK(context, "Sucesso", "Agendamento removido com sucesso!", ok);
                } else {
                    Utils.showDialogErrorOk(context, "Erro", result, ok, "ok", true);
                }
            }
        }
    }
    
    /**
     * Sends the requested enabled state for the scheduling and keeps the checkbox and the item in
     * step with the server's answer.
     */
    public class OriginsSchedulingsToggleEnabledTask extends AsyncTask<Object, String, String> {
        
        private Context context;
        private OriginsSchedulings originsSchedulings;
        private SweetAlertDialog sweetAlertDialog;
        private boolean enabled;
        private CheckBox checkEnabled;
        
        public OriginsSchedulingsToggleEnabledTask(Context context, OriginsSchedulings originsSchedulings,
                                                 CheckBox checkEnabled) {
            this.context = context;
            this.originsSchedulings = originsSchedulings;
            this.checkEnabled = checkEnabled;
            // Captured when the task is built, on the UI thread right after the click, so later
            // clicks on the same box do not change what this task sends.
            this.enabled = checkEnabled.isChecked();
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                sweetAlertDialog = Utils.showDialogLoading(context, "Por favor aguarde.", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        
        @Override
        protected String doInBackground(Object... params) {
            
            String result = null;
            
            try {
                // The flag goes in the URL built by apiOriginsSchedulingsToggleEnabled, and the
                // body is empty; only HTTP 200 counts as success.
                ResponseAPI responseAPI =
                        Utils.postAPI(Utils.apiOriginsSchedulingsToggleEnabled(originsSchedulings.getId_externo(), enabled), "");
                if (responseAPI.getCode() == HttpURLConnection.HTTP_OK) {
                    result = "ok";
                } else {
                    result = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }
            
            return result;
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            try {
                sweetAlertDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (result != null) {
                
                final SweetAlertDialog.OnSweetClickListener ok = new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                };
                
                if (result.equals("ok")) {
                    // The success text names the state just applied: true gives "ativado" and
                    // false "desativado".
                    String msg = "desativado";
                    if (enabled) {
                        msg = "ativado";
                    }
                    // Confirms the requested state on 200, in the item too, so a rebind shows it.
                    checkEnabled.setChecked(enabled);
                    originsSchedulings.setEnabled(enabled);
                    Utils.showDialogOK(context, "Sucesso", "Agendamento "+msg+" com sucesso!", ok);
                } else {
                    Utils.showDialogErrorOk(context, "Erro", result, ok, "ok", true);
                    // On any other code, or a failed request, the box is reverted to the state
                    // before the click.
                    checkEnabled.setChecked(enabled ? false : true);
                }
            }
        }
    }
    
}
