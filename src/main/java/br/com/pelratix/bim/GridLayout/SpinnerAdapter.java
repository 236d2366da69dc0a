/*
 * Adapts Profile objects for a spinner, using the same row layout for the closed view and for the
 * dropdown. Each row shows the display name and a cropped avatar: a bundled group icon when the
 * avatar link is "group", otherwise an image file named after the profile's external id.
 * ArrayFilter narrows the shown list to profiles whose display name contains the typed text,
 * ignoring case. It keeps the unfiltered profiles in mOriginalValues so that clearing the text
 * restores them.
 */
package br.com.pelratix.bim.GridLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelratix.bim.R;
import br.com.pelratix.bim.model.Profile;
import br.com.pelratix.bim.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<Profile> implements Filterable {

    private LayoutInflater layoutInflater;
    /**
     * This is the list currently shown, which filtering replaces.
     */
    private List<Profile> list;
    private Context context;
    private int pixels;
    private ArrayFilter mFilter;
    /**
     * This holds the unfiltered profiles. It is set by setList, or copied from list the first time
     * filtering runs.
     */
    private List<Profile> mOriginalValues;

    public SpinnerAdapter(
            Context ctx,
            int resource,
            int textViewResourceId,
            List<Profile> list
    ) {
        // No items are given to the superclass. getCount and getItem read the list field instead.
        super(ctx, resource, textViewResourceId);
        this.context = ctx;
        this.layoutInflater = LayoutInflater.from(ctx);
        // Avatars are cropped to 30dp, converted to pixels once here.
        this.pixels = (int) Utils.convertDpToPixel(30, context);
        this.list = list;
    }

    public void setList(List<Profile> list) {
        this.list = list;
        // Both fields point to the same list. Filtering later assigns list a new ArrayList, so the
        // list passed here stays unchanged as the source.
        this.mOriginalValues = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Profile getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getDropDownView(final int position, View view, final ViewGroup parent) {
        return getCustomView(position, view, parent);
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        return getCustomView(position, view, parent);
    }

    public View getCustomView(final int position, View view, final ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.spinner_custom_adapter, parent, false);
            holder = new ViewHolder();

            holder.text_view_name = (TextView) view.findViewById(R.id.text_view_name);
            holder.image_view_profile = (ImageView) view.findViewById(R.id.image_view_profile);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.profile = list.get(position);

        // Size is reset to wrap content on every bind, so a recycled row does not keep another
        // layout's dimensions.
        holder.image_view_profile.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.image_view_profile.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        try {

            if(holder.profile.getAvatarLink().equals("group")){
                holder.image_view_profile.setImageBitmap(Utils.getCroppedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_group), pixels));
            } else {
                // The file is found inside Utils.pathProfileImage by the profile's external id.
                // The holder keeps this file and its bitmap for the last profile bound to the row.
                holder.file = new File(Utils.pathProfileImage + File.separator + holder.profile.getId_externo());

                holder.btm = BitmapFactory.decodeFile(holder.file.getAbsolutePath());
                holder.image_view_profile.setImageBitmap(Utils.getCroppedBitmap(holder.btm, pixels));
            }
        } catch (Exception e) {
            // Any failure while loading the image is printed, and the row keeps whatever image it
            // had before.
            e.printStackTrace();
        }

        // The name is set outside the try, so it appears even when the avatar fails.
        holder.text_view_name.setText(holder.profile.getDisplayName());
        return view;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            // One filter instance is created on first use and reused afterwards.
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    static class ViewHolder {
        TextView text_view_name;
        ImageView image_view_profile;
        File file;
        Bitmap btm;
        Profile profile;
    }

    // Filters the list of Profile objects by display name
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Filter runs this method on a worker thread. publishResults then receives the results
            // on the UI thread.
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<>(list); // saves the original data in mOriginalValues
            }

            if (prefix == null || prefix.length() == 0) {
                // if no prefix is provided, nothing is filtered
                ArrayList<Profile> items = new ArrayList<>(mOriginalValues);
                results.values = items;
                results.count = items.size();
            } else {
                // the prefix is filtered
                String prefixString = prefix.toString().toLowerCase();

                List<Profile> values = mOriginalValues;
                int count = values.size();

                ArrayList<Profile> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    Profile item = values.get(i);
                    // the filter matches any part of the displayName
                    if (item.getDisplayName().toLowerCase().contains(prefixString)) {
                        newValues.add(item);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // Results always hold an ArrayList built above, so the cast matches. A new list
                // object replaces the shown one, while mOriginalValues is left untouched.
                list = (ArrayList<Profile>) results.values;
            } else {
                list = new ArrayList<>();
            }
            // When nothing matches, the adapter reports invalidated data instead of a normal
            // change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
