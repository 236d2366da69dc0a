/*
 * Holds two lists: list, which the adapter shows, and mOriginalValues, the full set the filter
 * searches. ArrayFilter matches case-insensitively anywhere in the text, builds a new list and, on
 * publish, makes it the shown list, so the full set survives for later searches. Each row is
 * inflated from the given layout; an image view with id image_view_profile, when the layout has
 * one, shows the icon or is hidden when there is none.
 */
package br.com.pelratix.bim.autocomplete;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sugestões de texto para AutoCompleteTextView, com um ícone opcional em cada linha, filtradas
 * pelo trecho digitado em qualquer parte do texto. Mesmo padrão do GridLayout.SpinnerAdapter.
 */
public class SpinnerAdapterAutocomplete extends ArrayAdapter<String> implements Filterable {

    private LayoutInflater layoutInflater;
    private int resource;
    private int textViewResourceId;
    private List<String> list;
    /**
     * Stays null until the first filtering or setList; the first filtering copies list into it.
     */
    private List<String> mOriginalValues;
    private Drawable icon;
    private ArrayFilter mFilter;

    /**
     * The super constructor gets no items; getCount and getItem are overridden to read list
     * instead.
     */
    public SpinnerAdapterAutocomplete(Context ctx, int resource, int textViewResourceId, List<String> list, Drawable icon) {
        super(ctx, resource, textViewResourceId);
        this.layoutInflater = LayoutInflater.from(ctx);
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.list = list;
        this.icon = icon;
    }

    /** Troca a lista visível e a original; não notifica. */
    public void setList(List<String> list) {
        // Both fields point to the same list object, so the next filtering searches this list.
        this.list = list;
        this.mOriginalValues = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // The drop-down rows use the same layout and binding as the shown rows.
        return getView(position, view, parent);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(resource, parent, false);
        }
        ((TextView) view.findViewById(textViewResourceId)).setText(list.get(position));
        ImageView imageView = (ImageView) view.findViewById(br.com.pelratix.bim.R.id.image_view_profile);
        if (imageView != null) {
            imageView.setImageDrawable(icon);
            // A null icon hides the image view, as FilterSpinnerAdapterAutocomplete gets by
            // passing null.
            imageView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused afterwards.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<>(list);
            }
            ArrayList<String> newValues = new ArrayList<>();
            // A null prefix becomes the empty string, which every item contains, so clearing the
            // text brings back the full set.
            String prefixString = prefix == null ? "" : prefix.toString().toLowerCase();
            // performFiltering runs on a worker thread, so it iterates over a copy of the full
            // set.
            for (String item : new ArrayList<>(mOriginalValues)) {
                // Worked example: typing "an" keeps "Ana" and "Joana" but drops "Bruno".
                if (item.toLowerCase().contains(prefixString)) {
                    newValues.add(item);
                }
            }
            results.values = newValues;
            results.count = newValues.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            list = (List<String>) results.values;
            // An empty match signals invalidated data rather than a change, so views watching the
            // adapter treat it as no longer valid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
