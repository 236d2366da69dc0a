/*
 * Renders a list of favorite items as cards: each card shows the item's title, a font-icon button
 * whose glyph depends on the item's path, and a comment button. The constructor loads the icon
 * font and reads the "tema" setting once. getView then uses that setting as the tint color for
 * each newly inflated comment icon. Taps on the card or the icon pass the item's path, project and
 * profile to Utils.showItem, and taps on the comment button pass the path and project to
 * Utils.showViewComments.
 */
package br.com.pelratix.bim.ViewFavorite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.utils.Utils;

import com.github.clans.fab.FloatingActionButton;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

    private List<FavoriteObject> favoriteObjects;
    private Context context;
    private LayoutInflater layoutInflater;
    private Typeface font;
    /**
     * The value is passed to Color.parseColor for every new row, so it must be a color string that
     * method accepts, such as "#3F51B5", or inflating a row throws.
     */
    private Setting tema;
    private NewProfile newProfile;
    private NewProjeto newProjeto;

    static class ViewHolder {
        TextView title;
        Button img;
        FloatingActionButton btnComment;
        CardView cardView;
        FavoriteObject favoriteObject;
    }

    public FavoriteAdapter(Context context, List<FavoriteObject> favoriteObjects, NewProjeto newProjeto, NewProfile newProfile) {
        this.context = context;
        this.favoriteObjects = favoriteObjects;

        this.layoutInflater = LayoutInflater.from(context);
        this.font = Typeface.createFromAsset(
                context.getAssets(),
                "fontawesome-webfont.ttf");
        this.newProfile = newProfile;
        this.newProjeto = newProjeto;

        // The setting is read once here, so a theme change made later reaches this adapter only
        // when a new adapter is built.
        tema = SettingDAO.getInstance().getSettingByKey("tema");
    }

    @Override
    public int getCount() {
        return favoriteObjects.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // The tint is applied only when a row is first inflated. A recycled row keeps the
            // tinted drawable it already carries, so the work is not repeated.
            convertView = layoutInflater.inflate(R.layout.item_estrutura, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.img = (Button) convertView.findViewById(R.id.img);
            holder.btnComment = (FloatingActionButton) convertView.findViewById(R.id.btnComment);
            Drawable dw = context.getResources().getDrawable(R.drawable.ic_comment_24dp);
            dw = DrawableCompat.wrap(dw);
            DrawableCompat.setTint(dw, Color.parseColor(tema.getValue()));
            holder.btnComment.setImageDrawable(dw);
            holder.cardView = (CardView) convertView.findViewById(R.id.cardView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rebinding the holder on every call lets the click listeners, which read the holder at
        // click time, open the item now shown rather than the one the row was inflated for.
        holder.favoriteObject = favoriteObjects.get(position);
        holder.title.setText(holder.favoriteObject.getTitle());

        // Font icon string resource chosen by the item type in the path
        String icon = "";

        // The checks run in this order and the first match wins. For example, "a.kpi.dashboard"
        // gets "icondashboard" because ".kpi" is tested before ".dashboard". The path must contain
        // one of these markers for the identifier lookup below to find a string resource.
        if (holder.favoriteObject.getPath().contains(".analysis")) {
            icon = "iconbarchart";
        } else if (holder.favoriteObject.getPath().contains(".kpi")) {
            icon = "icondashboard";
        } else if (holder.favoriteObject.getPath().contains(".dashboard")) {
            icon = "iconth";
        } else if (holder.favoriteObject.getPath().contains(".maps")) {
            // ".maps" and ".newmap" share the same marker glyph.
            icon = "iconmapmarker";
        } else if (holder.favoriteObject.getPath().contains(".newmap")) {
            icon = "iconmapmarker";
        }

        int resId = context.getResources().getIdentifier(icon, "string", context.getPackageName());
        holder.img.setText(context.getResources().getString(resId));
        // The button's text is the glyph character, and it renders as an icon only with the icon
        // font loaded in the constructor.
        holder.img.setTypeface(font);

        // The listeners are set again on every call, replacing the ones a recycled row carried.
        // Each reads holder.favoriteObject at tap time.
        holder.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showViewComments(context, holder.favoriteObject.getPath(), newProjeto, true);
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showItem(context, holder.favoriteObject.getPath(), newProjeto, newProfile, false,"",false,false,"");
            }
        });

        // The icon button takes its own listener doing the same as the card's, so a tap on it
        // opens the item too.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showItem(context, holder.favoriteObject.getPath(), newProjeto, newProfile, false,"",false,false,"");
            }
        });

        return convertView;
    }
}
