/*
 * Shows one row per member-name string, each with a close button, reusing row views through a
 * holder stored in the view's tag. The host activity must be a WebViewSmartTab, because the
 * constructor casts it. Pressing close passes the row's name and the stored id to addListFilter,
 * then asks the activity to remove that position and refresh this list.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListFilterMember extends ArrayAdapter<String> implements
        View.OnClickListener {

    private final Activity context;
    private ArrayList<String> list;
    private final WebViewSmartTab smartTab;
    private int id_externo;

    public CustomListFilterMember(Activity context, ArrayList<String> list, int id_externo) {
            super(context, R.layout.list_item_filter_members, list);

            this.context = context;
        this.list = list;
        // The cast throws ClassCastException if the activity is of any other type.
        this.smartTab = (WebViewSmartTab)context;
        this.id_externo = id_externo;


    }

    static class ViewHolder {
        public Button close;
        public TextView member;
    }
    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        // reuse views
        ViewHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(
                    R.layout.list_item_filter_members, parent,
                    false);


            viewHolder = new ViewHolder();
            viewHolder.close = (Button) rowView.findViewById(R.id.close);
            viewHolder.member = (TextView) rowView.findViewById(R.id.member);


            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The listener is replaced on every call, so a recycled row acts on its current position
        // and not on the one it was first created for.
        viewHolder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The name is read before removeListDashFilter is called with the same
                    // position. Any exception is printed, and the row is left as it is.
                    smartTab.addListFilter(list.get(position), id_externo);

                    smartTab.removeListDashFilter(position, id_externo);
                    smartTab.updateCustomListFilterMember();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        viewHolder.member.setText(list.get(position));

        return rowView;
    }
    @Override
    public void onClick(View view) {

    }

}
