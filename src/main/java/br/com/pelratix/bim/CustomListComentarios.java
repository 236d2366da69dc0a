/*
 * Feeds a RecyclerView with comment entries and picks one of two row layouts depending on whether
 * the comment's author is the local user, whose profile is loaded once in the constructor. Binding
 * looks up each commenter's profile and loads their avatar from the profile image folder. It also
 * sets icon-font glyphs, shows the creation time relative to now, and shows or hides the members
 * line and the delete button by setting their heights. A delete handler that starts an
 * EnviaComentario task is attached only on the local user's own comments. A text filter matches
 * queries against comment text and members and replaces listComentarios with the matches, keeping
 * a copy of the list taken at the first filter run.
 */
package br.com.pelratix.bim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.pelratix.bim.DAO.ProfileDAO;
import br.com.pelratix.bim.model.CommentObject;
import br.com.pelratix.bim.model.Profile;
import br.com.pelratix.bim.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomListComentarios extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The list being shown; publishResults replaces it, so after any filtering it is no longer the
     * list given to the constructor.
     */
    private List<CommentObject> listComentarios;
    /**
     * Avatar size: 50 dp converted to pixels once, in the constructor.
     */
    private int pixels = 0;
    private Context context;
    private ProfileDAO profileDAO;
    /**
     * Icon font from assets; the glyph strings set on the buttons show as icons only with this
     * typeface.
     */
    private Typeface font;
    private Profile profileUser;

    public CustomListComentarios(Context context, List<CommentObject> list)
    {
        this.context = context;
        this.listComentarios = list;
        this.profileDAO = ProfileDAO.getInstance(context);
        this.pixels = (int)Utils.convertDpToPixel(50, context);
        this.font = Typeface.createFromAsset(this.context.getAssets(), "fontawesome-webfont.ttf");
        // The local user's profile, read once; its external id decides the view type and whether
        // the delete button is shown.
        this.profileUser = profileDAO.getProfile();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 is another person's comment and type 1 is the local user's. Both layouts are
        // wrapped by the same ViewHolder, so each must contain every view id it looks up.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comentarios, parent, false);
            holder = new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comentarios_profile, parent, false);
            holder = new ViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder h = (ViewHolder) holder;

        h.commentObject = listComentarios.get(position);
        // The commenter's profile, looked up by the comment's profile id; the name line below
        // needs it to be found.
        h.profile = profileDAO.getProfileByIdExterno(h.commentObject.getId_profile());
        try {
            File file = new File(Utils.pathProfileImage + File.separator + h.profile.getId_externo());
            Bitmap btm = BitmapFactory.decodeFile(file.getAbsolutePath());
            // Avatar params are reset to wrap content so the view takes the cropped bitmap's
            // pixels size.
            h.imageAvatarUser.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            h.imageAvatarUser.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            h.imageAvatarUser.setImageBitmap(Utils.getCroppedBitmap(btm, pixels));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Glyph strings are looked up by resource name at runtime. An unknown name makes
            // getIdentifier return 0 and getString throw; the catch then leaves the remaining
            // glyphs unset.
            int resId = context.getResources().getIdentifier("icontime", "string", context.getPackageName());

            h.image_view_time.setText(context.getResources().getString(resId));
            h.image_view_time.setTypeface(font);

            resId = context.getResources().getIdentifier("iconuser", "string", context.getPackageName());

            h.image_view_profile.setText(context.getResources().getString(resId));
            h.image_view_profile.setTypeface(font);

            resId = context.getResources().getIdentifier("icontrash", "string", context.getPackageName());

            h.button_delete.setText(context.getResources().getString(resId));
            h.button_delete.setTypeface(font);
        } catch (Exception e) {
            e.printStackTrace();
        }

        h.tvNomeUser.setText(h.profile.getDisplayName());

        try {
            h.tvComentario.setText(h.commentObject.getComment());
        } catch (Exception e) {
            e.printStackTrace();
        }

        h.now = System.currentTimeMillis();
        // The creation time must parse as a long count of milliseconds since the epoch; this parse
        // is not inside a try.
        h.timeData = Long.parseLong(h.commentObject.getCreationTime());

        // Minute granularity: a comment created 90 seconds ago reads as one minute ago, and
        // anything under a minute shows as zero minutes.
        h.strAgo = DateUtils.getRelativeTimeSpanString(h.timeData,
                h.now, DateUtils.MINUTE_IN_MILLIS);

        h.tvData.setText(h.strAgo);
        // Reset to wrap content first because a recycled holder may still carry the 0 height from
        // an earlier binding.
        h.relative_layout_profile.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        try {
            // Drops the first and last characters of the members string, e.g. "[x, y]" becomes "x,
            // y". A two-character value such as "[]" gives an empty string and hides the line. A
            // null or one-character value throws, and the catch also hides it.
            h.members = h.commentObject.getMembers().substring(1, h.commentObject.getMembers().length() - 1);
            if (h.members.equals("")) { // esconder os membros

                h.relative_layout_profile.getLayoutParams().height = 0;
            } else { // mostrar membros

                h.text_view_profile.setText(h.members);
            }
        } catch (Exception e) {

            h.relative_layout_profile.getLayoutParams().height = 0;
        }
        // External ids are compared with ==. On the local user's own comment the delete button
        // gets a handler and a 25 dp height; otherwise its height is set to 0.
        if (profileUser.getId_externo() == h.commentObject.getId_profile()) {

            h.button_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Started with the comment's external id each time the button is pressed.
                    EnviaComentario enviaComentario = new EnviaComentario(context, h.commentObject.getId_externo());
                    enviaComentario.execute();
                }
            });
            h.button_delete.getLayoutParams().height = (int) Utils.convertDpToPixel(25, context);
        } else {// esconder botao delete
            h.button_delete.getLayoutParams().height = 0;
        }
    }

    @Override
    public int getItemCount() {
        return listComentarios.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        // comentario da pessoa que esta logada usa o layout de perfil
        if (this.profileUser.getId_externo() == this.listComentarios.get(position).getId_profile()) {

            viewType = 1;
        }
        return viewType;
    }

    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private ArrayFilter mFilter;

    /**
     * Holds the row's views and also the data of the current binding (profile, comment, time
     * values, members). The delete handler reads the comment through the final reference to this
     * holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public Profile profile;
        public CommentObject commentObject;
        public CharSequence strAgo;
        public long now;
        public long timeData;

        public ImageView imageAvatarUser;
        public TextView tvNomeUser;
        public TextView tvData;
        public TextView tvComentario;
        public Button image_view_time;
        public Button image_view_profile;
        public TextView text_view_profile;
        public RelativeLayout relative_layout_profile;
        public String members;
        public Button button_delete;
        private RelativeLayout.LayoutParams paramsLinearText;
        private LinearLayout linearText;
        private RelativeLayout.LayoutParams paramsLinearTextProfile;
        private RelativeLayout.LayoutParams paramsProfile;
        private RelativeLayout.LayoutParams params;

        public ViewHolder(View v) {

            super(v);

            imageAvatarUser = (ImageView) v.findViewById(R.id.imageAvatarUser);
            tvNomeUser = (TextView) v.findViewById(R.id.tvNomeUser);
            tvData = (TextView) v.findViewById(R.id.tvData);
            tvComentario = (TextView) v.findViewById(R.id.tvComentario);
            image_view_time = (Button) v.findViewById(R.id.image_view_time);
            image_view_profile = (Button) v.findViewById(R.id.image_view_profile);
            text_view_profile = (TextView) v.findViewById(R.id.text_view_profile);
            relative_layout_profile = (RelativeLayout) v.findViewById(R.id.relative_layout_profile);
            button_delete = (Button) v.findViewById(R.id.button_delete);
            linearText = (LinearLayout) v.findViewById(R.id.linearText);

        }
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * Cópia da lista completa, usada para mostrar todos os comentários
     * quando a pesquisa estiver vazia.
     */
    private List<CommentObject> mOriginalValues;

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The snapshot is taken on the first filtering pass and kept afterwards, so only
            // comments present at that moment ever appear in filter results.
            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<CommentObject>(listComentarios);
            }

            // An empty or null query returns a new copy of the snapshot, so clearing or replacing
            // the shown list never changes the snapshot itself.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<CommentObject> list = new ArrayList<CommentObject>(mOriginalValues);
                results.values = list;
                results.count = list.size();
            } else {
                // Case-insensitive substring match on the comment text or on the raw members
                // string, e.g. the query "ABC" matches "xabcx". getComment and getMembers must be
                // non-null for every item here.
                String prefixString = prefix.toString().toLowerCase();

                final List<CommentObject> values = mOriginalValues;
                final int count = values.size();

                final ArrayList<CommentObject> newValues = new ArrayList<CommentObject>(count);

                for (int i = 0; i < count; i++) {
                    final CommentObject item = values.get(i);

                    if (item.getComment().toLowerCase().contains(prefixString)
                            || item.getMembers().toLowerCase().contains(prefixString)) {
                        // adiciona o item a lista
                        newValues.add(item);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // The result list becomes the adapter's list directly, with no copy.
                listComentarios = (ArrayList<CommentObject>) results.values;
            } else {
                listComentarios = new ArrayList<CommentObject>();
            }
            // When the count is zero the list is cleared. Either way the whole RecyclerView is
            // redrawn.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                listComentarios.clear();
                notifyDataSetChanged();
            }
        }
    }
}
