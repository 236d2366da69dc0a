/*
 * Binds a list of Snapshot rows to a RecyclerView. The list is held by reference, so deletes made
 * here also change the caller's list. Each row shows the title and path, a FontAwesome glyph
 * chosen from the path, and a delete button. The delete button removes the snapshot from the
 * database and then from the list.
 */
package br.com.pelratix.bim;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.pelratix.bim.DAO.SnapshotDAO;
import br.com.pelratix.bim.model.Snapshot;

import java.util.List;

public class SnapshotViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Snapshot> snapshotList;
    private Context context;
    private SnapshotDAO snapshotDAO;
    private Typeface font;

    public SnapshotViewAdapter(Context contextView, List<Snapshot> snapshotList) {
        this.context = contextView;
        this.snapshotList = snapshotList;

        snapshotDAO = SnapshotDAO.getInstance();

        // The font is loaded once per adapter and shared by every row's icon button.
        font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_snapshot, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder h = (ViewHolder) holder;

        // The holder keeps the bound snapshot so that its delete listener acts on the row
        // currently shown, not one from an earlier bind.
        h.snapshot = snapshotList.get(position);

        h.txt_title.setText(h.snapshot.getTitle());
        h.txt_path.setText(h.snapshot.getPath());
        // A new listener replaces the old one on each bind, so recycled views never delete a stale
        // snapshot.
        h.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snapshotDAO.Delete(h.snapshot);

                // getAdapterPosition is read at click time because earlier deletions shift rows:
                // an item bound at position 2 is at 1 after row 0 is removed.
                snapshotList.remove(holder.getAdapterPosition());
                // The list entry is removed before the notify call, so getItemCount already
                // reflects the removal.
                notifyItemRangeRemoved(holder.getAdapterPosition(), 1);
            }
        });

        // ".analysis" is checked before ".kpi"; a map has the marker and any other page the
        // dashboard icon.
        if (h.snapshot.getPath().contains(".analysis")) {
            h.iconFolder = "iconbarchart";
        } else if (h.snapshot.getPath().contains(".kpi")) {
            h.iconFolder = "icondashboard";
        } else if (h.snapshot.getPath().contains(".newmap")) {
            h.iconFolder = "iconmapmarker";
        } else {
            h.iconFolder = "iconth";
        }

        // The glyph is a string resource found by name; getIdentifier returns 0 when no such name
        // exists, and getString then throws.
        h.resId = context.getResources().getIdentifier(h.iconFolder, "string", context.getPackageName());
        h.btn_image.setText(context.getResources().getString(h.resId));
        h.btn_image.setTypeface(font);
    }

    @Override
    public int getItemCount() {
        return snapshotList.size();
    }

    /**
     * Fields are public and are filled in by the adapter; iconFolder and resId hold the values
     * from the latest bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_path;
        public TextView txt_title;
        public Button btn_delete;
        public Button btn_image;
        public String iconFolder;
        public int resId;

        public Snapshot snapshot;

        public ViewHolder(View itemView) {
            super(itemView);

            this.txt_path = (TextView) itemView.findViewById(R.id.txt_path);
            this.txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            this.btn_delete = (Button) itemView.findViewById(R.id.btn_delete);
            this.btn_image = (Button) itemView.findViewById(R.id.btn_image);
        }
    }
}
