/*
 * Backs the cockpit selector spinner with a caller-supplied list of Cockpit objects, drawing each
 * row as the cockpit name beside its Font Awesome icon. getView and getDropDownView both go
 * through getCustomView, and the two differ only in colours. The closed spinner shows white text
 * and icon on a transparent background, while dropdown rows use black on white. Rows are reused
 * through the ViewHolder stored in each view's tag.
 */
package br.com.pelratix.bim.ViewCockpit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelratix.bim.API.cockpit.Cockpit;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.utils.FontAwesome321;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

public class CockpitSpinnerAdapter extends ArrayAdapter<Cockpit> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Rows come from this list rather than ArrayAdapter's own storage, which is why getCount and
     * getItem are overridden. The list reference is kept as passed, so changes the caller makes
     * show up on the next redraw.
     */
    private List<Cockpit> list;
    private FontAwesome321 fontAwesome;


    public CockpitSpinnerAdapter(Context context, int textViewResourceId, int textViewDropdownListResourceId, List<Cockpit> list) {
        super(context, textViewResourceId, textViewDropdownListResourceId);

        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
        fontAwesome = new FontAwesome321();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Cockpit getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent, boolean isDropDownView) {

        ViewHolder holder;

        int colorResource = R.color.white;

        if(isDropDownView)
            colorResource = R.color.black;

        // A recycled convertView already carries its ViewHolder, so only a new inflation looks up
        // the child views. Every call still rebinds text, colour and icon, because the recycled
        // row may have shown another cockpit.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.spinner_custom_adapter, parent, false);
            holder = new ViewHolder();

            holder.text_view_name = (TextView) convertView.findViewById(R.id.text_view_name);
            holder.image_view_profile = (ImageView) convertView.findViewById(R.id.image_view_profile);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.cockpit = list.get(position);
        holder.text_view_name.setText(holder.cockpit.getName());
        holder.text_view_name.setTextColor(context.getResources().getColor(colorResource));
        // The icon name, with hyphens removed, goes straight to getIcon, and the icon is tinted
        // with the same colour resource as the text.
        Drawable iconDrawable = new IconicsDrawable(context, fontAwesome.getIcon(list.get(position).getIcon().replace("-","")))
                .sizeDp(25).color(context.getResources().getColor(colorResource));
        holder.image_view_profile.setImageDrawable(iconDrawable);

        if(isDropDownView)
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        else
            convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        return convertView;
    }

    static class ViewHolder {
        Cockpit cockpit;
        TextView text_view_name;
        ImageView image_view_profile;
    }

}
