/*
 * Binds a list of origins for one project to ListView rows, using a view holder so recycled rows
 * skip inflation and view lookups. Each row shows caption, type, source and database size, with a
 * few raw API codes replaced by Portuguese labels. Two buttons, tinted with the color stored under
 * the "tema" setting, open the logs screen or the schedulings screen for the row's origin. Both
 * screens receive the project and origin external ids as extras.
 */
package br.com.pelratix.bim.ViewOrigins;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.pelratix.bim.API.origins.Origins;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.R;

import com.github.clans.fab.FloatingActionButton;

import java.util.List;

public class OriginsAdapter extends BaseAdapter {
    private Context context;
    private List<Origins> originsList;
    private NewProjeto newProjeto;
    private LayoutInflater layoutInflater;
    /**
     * Theme setting is read once at construction; its value is parsed as a color string each time
     * a row's button icons are tinted.
     */
    private Setting tema;

    public OriginsAdapter(Context context, List<Origins> originsList, NewProjeto newProjeto) {
        this.context = context;
        this.originsList = originsList;
        this.newProjeto = newProjeto;
        this.layoutInflater = LayoutInflater.from(context);
        this.tema = SettingDAO.getInstance().getSettingByKey("tema");
    }

    @Override
    public int getCount() {
        return this.originsList.size();
    }

    /**
     * Rows are bound by position from originsList inside getView, not through getItem or
     * getItemId.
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
            convertView = layoutInflater.inflate(R.layout.item_ambient, parent, false);
            holder = new ViewHolder();
            holder.caption = (TextView) convertView.findViewById(R.id.caption);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.origin = (TextView) convertView.findViewById(R.id.origin);
            holder.status = (TextView) convertView.findViewById(R.id.status);

            // Icons are tinted only when a row is first inflated; recycled rows keep the tinted
            // drawables already set on their buttons.
            Drawable imgLogs = DrawableCompat.wrap(context.getResources().getDrawable(R.drawable.ic_log_24dp));
            DrawableCompat.setTint(imgLogs, Color.parseColor(this.tema.getValue()));
            Drawable imgLoadScheduling = DrawableCompat.wrap(context.getResources().getDrawable(R.drawable.ic_load__scheduling_24dp));
            DrawableCompat.setTint(imgLoadScheduling, Color.parseColor(this.tema.getValue()));

            holder.btnLog = (FloatingActionButton) convertView.findViewById(R.id.btnLog);
            holder.btnLog.setImageDrawable(imgLogs);

            holder.btnLoadScheduling = (FloatingActionButton) convertView.findViewById(R.id.btnLoadScheduling);
            holder.btnLoadScheduling.setImageDrawable(imgLoadScheduling);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The holder keeps the current item so the click listeners below read the origin this row
        // shows now, not the one it showed when first inflated.
        holder.origins = originsList.get(position);

        holder.caption.setText(holder.origins.getCaption());

        // Only the code ANALYTICAL gets a translated label; any other type is shown as the raw
        // code after the prefix.
        if (holder.origins.getType().equals("ANALYTICAL")) {
            holder.type.setText("Tipo: Analítica");
        } else {
            holder.type.setText("Tipo: "+ holder.origins.getType());
        }

        if (holder.origins.getSourceType().equals("REMOTE_FILE_SOURCE")) {
            holder.origin.setText("Origem: CSV (Remoto)");
        } else {
            holder.origin.setText("Origem: "+ holder.origins.getSourceType());
        }
        /*
         * Controle exibição de botão
         */
        if (holder.origins.getSourceType().equals("CSV")) {
            // A CSV source hides the scheduling button; both branches set visibility because a
            // recycled row may still carry the state of the origin it showed before.
            holder.btnLoadScheduling.setVisibility(View.GONE);
        } else {
            holder.btnLoadScheduling.setVisibility(View.VISIBLE);
        }

        holder.status.setText("Status: "+ holder.origins.getDatabaseSize());

        // Listeners are replaced on every bind. OriginsLogsView reads the projectId and originId
        // extras with getIntExtra, defaulting to 0.
        holder.btnLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, OriginsLogsView.class);
                i.putExtra("projectId",newProjeto.getId_externo());
                i.putExtra("originId",holder.origins.getId_externo());
                context.startActivity(i);
            }
        });

        holder.btnLoadScheduling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, OriginsSchedulingsView.class);
                i.putExtra("projectId",newProjeto.getId_externo());
                i.putExtra("originId",holder.origins.getId_externo());
                context.startActivity(i);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views and its current Origins item; stored as the row view's tag.
     */
    static class ViewHolder {
        Origins origins;
        TextView caption;
        TextView type;
        TextView origin;
        TextView status;
        FloatingActionButton btnLog;
        FloatingActionButton btnLoadScheduling;
    }
}
