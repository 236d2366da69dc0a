/*
 * Shows a list of DashFilterMember objects as rows, each with the member's label and a close
 * button. Tapping a row's button passes that row's position to the owning FilterFragment's change
 * method. Rows are recycled through a ViewHolder kept as the view's tag. setList swaps in a new
 * member list.
 */
package br.com.pelratix.bim.Filter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.pelratix.bim.R;
import br.com.pelratix.bim.model.DashFilterMember;

import java.util.List;

public class FilterListMember extends ArrayAdapter<String> implements View.OnClickListener {

    private final Activity context;
    private List<DashFilterMember> list;
    private FilterFragment filterFragment;

    public FilterListMember(Activity context, List<DashFilterMember> list, FilterFragment filterFragment) {
        // The superclass gets only a layout and a text view id, never any items. Row count and
        // content come from the list field, through the overridden getCount and getView.
        super(context, R.layout.list_item_filter_members, R.id.text_view_name);
        this.context = context;
        this.list = list;
        this.filterFragment = filterFragment;
    }

    @Override
    public int getCount() {
        // The count comes from the list field and not from ArrayAdapter's own storage, which stays
        // empty.
        return list.size();
    }

    /* view holder class */
    static class ViewHolder {
        Button close;
        TextView member;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.list_item_filter_members, parent, false);

            holder = new ViewHolder();
            holder.close = (Button) convertView.findViewById(R.id.close);

            holder.member = (TextView) convertView.findViewById(R.id.member);
            // The holder is stored as the tag so that a recycled row can skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Removes the member at this position from the filter
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception thrown by change is printed and swallowed, so the tap simply
                    // has no further effect.
                    filterFragment.change(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.member.setText(list.get(position).getLabel());
        return convertView;
    }

    public void onClick(View v) {

    }

    /**
     * Only the reference is replaced; nothing here calls notifyDataSetChanged.
     */
    public void setList(List<DashFilterMember> list) {
        this.list = list;
    }
}
