/*
 * Fills a grid with favorite items, one card per FavoriteObject, showing its title and an icon
 * glyph from a FontAwesome font. The glyph is chosen by markers in the item's path. Tapping either
 * the card or the icon opens the item through Utils.showItem, using the adapter's project and
 * profile. Cells are recycled through a ViewHolder stored as the view's tag.
 */
package br.com.pelratix.bim.ViewCockpit;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.ViewFavorite.FavoriteObject;
import br.com.pelratix.bim.utils.Utils;

import java.util.List;

public class CockpitGridView extends BaseAdapter {
    private Context context;
    private List<FavoriteObject> favoriteObjects;
    private Typeface font;
    private LayoutInflater layoutInflater;
    private NewProjeto newProjeto;
    private NewProfile newProfile;

    public CockpitGridView(Context context, List<FavoriteObject> favoriteObjects, NewProjeto newProjeto, NewProfile newProfile) {
        this.context = context;
        this.favoriteObjects = favoriteObjects;
        this.layoutInflater = LayoutInflater.from(context);
        // The font is loaded from assets once per adapter and shared by all cells; it supplies the
        // glyphs that the icon strings name.
        this.font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        this.newProjeto = newProjeto;
        this.newProfile = newProfile;
    }

    @Override
    public int getCount() {
        return this.favoriteObjects.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // New cells are inflated and their views are cached in a ViewHolder set as the tag;
        // recycled cells reuse that holder and are rebound below.
        if (view == null) {

            view = layoutInflater.inflate(R.layout.cockpit_gridview_item, viewGroup, false);
            holder = new ViewHolder();

            holder.title = (TextView) view.findViewById(R.id.title);
            holder.img = (Button) view.findViewById(R.id.img);
            holder.cardView = (CardView) view.findViewById(R.id.cardView);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The holder's item is replaced on every bind, and the click listeners read it at click
        // time, so a recycled cell opens the item it currently shows.
        holder.favoriteObject = favoriteObjects.get(position);
        holder.title.setText(holder.favoriteObject.getTitle());

        String element = "";

        // Markers are checked in this order and the first match wins; for example, a path
        // containing both .analysis and .kpi gets the bar chart icon. A path with none of them
        // leaves the name empty.
        if (holder.favoriteObject.getPath().contains(".analysis")) {
            element = "iconbarchart";
        }
        else if (holder.favoriteObject.getPath().contains(".kpi")) {
            element = "icondashboard";
        }
        else if (holder.favoriteObject.getPath().contains(".dashboard")) {
            element = "iconth";
        }
        else if (holder.favoriteObject.getPath().contains(".maps")) {
            element = "iconmapmarker";
        }

        // getIdentifier returns 0 when no string resource has that name, as with an empty name.
        // getString then throws, the path is printed, and the button keeps the text it had before.
        int icon = context.getResources().getIdentifier(element, "string", context.getPackageName());
        try {
            holder.img.setText( context.getResources().getString( icon ) );
        } catch (Exception e) {
            System.out.println("----------------------------------------> " + holder.favoriteObject.getPath());
        }
        holder.img.setTypeface(font);

        // Both listeners are set anew on each bind and make the same call, so tapping the card or
        // the icon opens the same item.
        holder.cardView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showItem(
                        context,
                        holder.favoriteObject.getPath(),
                        newProjeto,
                        newProfile,
                        false,
                        "",
                        false,
                        false,
                        ""
                );
            }
        } );

        holder.img.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Utils.showItem(
                    context,
                    holder.favoriteObject.getPath(),
                    newProjeto,
                    newProfile,
                    false,
                    "",
                    false,
                    false,
                    ""
            );
        }
        });

        return view;
    }

    /**
     * Holds a cell's views and the item currently bound to it.
     */
    static class ViewHolder {
        private CardView cardView;
        private TextView title;
        private Button img;
        private FavoriteObject favoriteObject;
    }
}
