/*
 * Binds the load logs of one origin to ListView rows and shows a single log's full text in a
 * dialog. getView reuses rows through a view holder and formats the start and end timestamps with
 * a short date-time format. It maps a few status codes to Portuguese labels and icons, and wires
 * the log button to showAlertOriginsLog. Unfinished loads hide the end date and the log button,
 * while finished ones show both.
 */
package br.com.pelratix.bim.ViewOrigins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelratix.bim.API.origins.OriginsLogs;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.R;

import com.github.clans.fab.FloatingActionButton;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class OriginsLogsAdapter extends BaseAdapter {
    private Context context;
    private List<OriginsLogs> originsLogsList;
    private NewProfile newProfile;
    private NewProjeto newProjeto;
    private LayoutInflater layoutInflater;
    private Setting tema;
    /**
     * Created once per adapter and shared by every row through formatDate; the format follows the
     * device's default locale.
     */
    private DateFormat dateFormatter;

    public OriginsLogsAdapter(Context context, List<OriginsLogs> originsLogsList, NewProfile newProfile, NewProjeto newProjeto) {
        this.context = context;
        this.originsLogsList = originsLogsList;
        this.newProfile = newProfile;
        this.newProjeto = newProjeto;
        this.layoutInflater = LayoutInflater.from(context);
        this.tema = SettingDAO.getInstance().getSettingByKey("tema");
        this.dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    }

    @Override
    public int getCount() {
        return this.originsLogsList.size();
    }

    /**
     * Rows are bound by position inside getView; getItem and getItemId are not used for binding.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_origins_logs, parent, false);
            holder = new ViewHolder();

            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.endDate = (TextView) convertView.findViewById(R.id.endDate);
            holder.loadType = (TextView) convertView.findViewById(R.id.loadType);
            holder.endedWith = (TextView) convertView.findViewById(R.id.endedWith);

            holder.endedWithImage = (ImageView) convertView.findViewById(R.id.endedWithImage);

            // The log icon is tinted with the theme color only on inflation; recycled rows reuse
            // the tinted drawable.
            Drawable imgLogs = DrawableCompat.wrap(context.getResources().getDrawable(R.drawable.ic_log_24dp));
            DrawableCompat.setTint(imgLogs, Color.parseColor(this.tema.getValue()));
            holder.btnLog = (FloatingActionButton) convertView.findViewById(R.id.btnLog);
            holder.btnLog.setImageDrawable(imgLogs);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Kept on the holder so the button's listener opens the log of the item this row currently
        // shows.
        holder.originsLogs = originsLogsList.get(position);

        holder.date.setText("Inicio: "+ formatDate(holder.originsLogs.getDate()));
        holder.endDate.setText("Fim: "+ formatDate(holder.originsLogs.getEndDate()));

        if (holder.originsLogs.getLoadType().equals("GEOREFERENCE")) {
            holder.loadType.setText("Tipo: Georeferência");
        } else {
            holder.loadType.setText("Tipo: "+ holder.originsLogs.getLoadType());
        }

        // INVISIBLE keeps the hidden views' space, so rows keep the same layout whether or not the
        // load finished.
        if (holder.originsLogs.getEndedWith().equals("NOT_FINISHED")) {
            holder.btnLog.setVisibility(View.INVISIBLE);
            holder.endDate.setVisibility(View.INVISIBLE);
            holder.endedWith.setText("Não finalizada");
            holder.endedWithImage.setImageResource(R.drawable.ic_cancel_black_24dp);
        } else {
            // Visibility is restored here because a recycled row may come from an unfinished load
            // that hid these views.
            holder.btnLog.setVisibility(View.VISIBLE);
            holder.endDate.setVisibility(View.VISIBLE);
            if (holder.originsLogs.getEndedWith().equals("SUCCESS")) {
                holder.endedWith.setText("Sucesso");
                holder.endedWithImage.setImageResource(R.drawable.ic_check_circle_black_24dp);
            } else if (holder.originsLogs.getEndedWith().equals("ERROR")) {
                holder.endedWith.setText("Erro");
                holder.endedWithImage.setImageResource(R.drawable.ic_cancel_black_24dp);
            }
        }

        // The listener is replaced on each bind and reads holder.originsLogs at click time.
        holder.btnLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertOriginsLog(holder.originsLogs);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        OriginsLogs originsLogs;
        TextView date;
        TextView endDate;
        TextView loadType;
        TextView endedWith;
        ImageView endedWithImage;
        FloatingActionButton btnLog;
    }

    /**
     * Returns an empty string when formatting fails. A null time fails when unboxed into new Date,
     * so a missing end date shows as "Fim: " with nothing after it.
     */
    public String formatDate(Long time) {
        String date = "";
        try {
            Date incomingDate = new Date(time);
            date = this.dateFormatter.format(incomingDate);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Builds a non-cancelable dialog that only the Fechar button closes; the log text is set on
     * the inflated view after create() and before show().
     */
    public void showAlertOriginsLog(OriginsLogs n) {
        final AlertDialog alertDialog;
        // Inflated with no parent because the dialog takes this view; tvLog is looked up in it,
        // not in the activity.
        View promptsView = LayoutInflater.from(context).inflate(R.layout.layout_notificacao_log, null);

        //Constrói a caixa de dialogo.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        // Add botões de ação da caixa de dialogo
        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton("Fechar",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        alertDialog = alertDialogBuilder.create();

        //Define as informações da notificação
        TextView tvLog = (TextView) promptsView.findViewById(R.id.tvLog);
        tvLog.setText(n.getLog());

        alertDialog.show();
    }
}
