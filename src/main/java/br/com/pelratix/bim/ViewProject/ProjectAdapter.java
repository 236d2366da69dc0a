/*
 * Fills a grid with one card per project from the given list. Each card shows the icon file stored
 * under the project's id_externo, its display name, when it was last opened, a marker for the
 * default project and an expired banner. Cards are recycled through a ViewHolder, so every bind
 * resets each visual property that an earlier project may have changed. Tapping the icon or the
 * card opens the favorites screen for that project and finishes the current activity. The default
 * project id is read from settings once, in the constructor.
 */
package br.com.pelratix.bim.ViewProject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.utils.Utils;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ProjectAdapter extends BaseAdapter {

    private Activity context;
    private List<NewProjeto> newProjetoList;
    private LayoutInflater layoutInflater;
    /**
     * Read once, so a later change to the "defaultProject" setting shows only in a new adapter.
     */
    private int idProjectDefault;

    public ProjectAdapter(Activity context, List<NewProjeto> newProjetoList) {
        this.context = context;
        this.newProjetoList = newProjetoList;
        layoutInflater = LayoutInflater.from(context);
        Setting defaultProject;
        defaultProject = SettingDAO.getInstance().getSettingByKey("defaultProject");
        // The setting must exist and hold an integer, or construction throws.
        idProjectDefault = Integer.parseInt(defaultProject.getValue());
    }

    @Override
    public int getCount() {
        return newProjetoList.size();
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
        View view = convertView;
        final ViewHolder holder;

        // Child views are inflated and cached only for a fresh row; a recycled row reuses the
        // holder saved in its tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_project, parent, false);
            holder = new ViewHolder();
            holder.projectImage = (ImageView) view.findViewById(R.id.projectImage);
            holder.projectTitle = (TextView) view.findViewById(R.id.projectTitle);
            holder.cardView = (CardView) view.findViewById(R.id.cardView);
            holder.projectLastActivity = (TextView) view.findViewById(R.id.projectLastActivity);
            holder.projectDefault = (ImageView) view.findViewById(R.id.projectDefault);
            holder.projectExpired = (ImageView) view.findViewById(R.id.projectExpired);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The holder's project is rebound on every call, and the click listeners read
        // holder.newProjeto at tap time. A recycled view therefore opens the project it currently
        // shows, not the one first bound to it.
        holder.newProjeto = newProjetoList.get(position);

        try {

            File fileProject = new File(Utils.pathProjetoImage + File.separator + holder.newProjeto.getId_externo());
            // decodeFile yields null when the icon file is missing or unreadable. That clears the
            // image rather than leaving a recycled row's old icon.
            Bitmap bitmap = BitmapFactory.decodeFile(fileProject.getAbsolutePath());
            holder.projectImage.setImageBitmap(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.projectTitle.setText(holder.newProjeto.getDisplayName());

        holder.projectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startViewFavorite(holder.newProjeto);
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startViewFavorite(holder.newProjeto);
            }
        });

        try {
            // lastActivity is read as epoch milliseconds, and 0 or less means never opened (0
            // shows "Nunca acessado"). Dates use the medium style of the device locale.
            if (holder.newProjeto.getLastActivity() > 0) {
                Date resultdate = new Date(holder.newProjeto.getLastActivity());
                java.text.DateFormat dateFormatter = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, context.getResources().getConfiguration().locale);
                holder.projectLastActivity.setText("Acesso em: " + dateFormatter.format(resultdate));
            } else {
                holder.projectLastActivity.setText("Nunca acessado");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (holder.newProjeto.getId_externo() == idProjectDefault) {
            holder.projectDefault.setVisibility(View.VISIBLE);
        } else {
            holder.projectDefault.setVisibility(View.GONE);
        }

        // This block runs after the last-activity text, so for an expired project it overwrites
        // that text with the banner.
        if (holder.newProjeto.isExpired()) {
            holder.projectExpired.setVisibility(View.VISIBLE);
            holder.projectLastActivity.setBackgroundColor(context.getResources().getColor(R.color.defaultIndicatorColor2));
            holder.projectLastActivity.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.projectLastActivity.getLayoutParams();
            // Zero side margins let the colored banner span the card width; the other branch puts
            // back 8 dp.
            params.setMargins(0, params.topMargin, 0, params.bottomMargin);
            holder.projectLastActivity.setLayoutParams(params);
            holder.projectLastActivity.setText("Projeto expirado");
        } else {
            holder.projectExpired.setVisibility(View.GONE);
            // A recycled card of an expired project gets the layout's look back.
            holder.projectLastActivity.setBackground(null);
            holder.projectLastActivity.setTextColor(context.getResources().getColor(R.color.neutralColor2));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.projectLastActivity.getLayoutParams();
            int margin = (int) Utils.convertDpToPixel(8, context);
            params.setMargins(margin, params.topMargin, margin, params.bottomMargin);
            holder.projectLastActivity.setLayoutParams(params);
        }
        return view;
    }

    public void startViewFavorite(NewProjeto newProjeto) {

        // The project's id_externo goes under "id_projeto", the same key the search suggestions in
        // ViewProject use.
        Intent intent = new Intent(context, ViewFavorite.class);
        intent.putExtra("id_projeto", newProjeto.getId_externo());
        context.startActivity(intent);
        // Finishing removes the project grid from the back stack.
        context.finish();
    }

    /**
     * Per-row cache of the child views, plus the project currently bound to that row.
     */
    static class ViewHolder {

        NewProjeto newProjeto;
        CardView cardView;
        ImageView projectImage;
        TextView projectTitle;
        TextView projectLastActivity;
        ImageView projectDefault;
        ImageView projectExpired;

    }

}
