/*
 * Binds notification objects to rows of a RecyclerView. Each row's title, message and icon come
 * from the notification's type. Without a known type, they come from keywords or
 * semicolon-separated fields in its title. When a row needs a sender profile that the local
 * ProfileDAO lacks, a SearchProfile task fetches it from the server and stores the profile and its
 * avatar. It then redraws the row only if the holder still shows the same notification.
 * ArrayFilter narrows the shown list by substring match on title or message, working from a
 * snapshot taken on its first run. Clicks from every holder go through one static listener.
 */
package br.com.pelratix.bim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelratix.bim.API.notification.NewNotification;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.ProfileDAO;
import br.com.pelratix.bim.model.Notificacao;
import br.com.pelratix.bim.model.Profile;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.FontAwesome321;
import br.com.pelratix.bim.utils.Utils;

import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotificacaoViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Static so the static ViewHolder can reach it. Every adapter instance shares it, and the most
     * recent setOnItemClickListener call decides which listener runs.
     */
    public static OnItemClickListener mItemClickListener;

    /**
     * The list currently shown and indexed by position. A filter run replaces it with a new list,
     * so getItem, setNotificacaoLida and click positions all refer to the filtered view.
     */
    private List<NewNotification> list;
    /**
     * Full-list snapshot, null until the first filter run creates it. After that, every filter
     * starts from it rather than from the previously filtered list.
     */
    private List<NewNotification> mOriginalValues;
    /**
     * Icon font loaded once from assets and applied to the envelope and clock buttons, whose text
     * is a glyph string.
     */
    private Typeface font;
    private ArrayFilter mFilter;
    public ProfileDAO profileDAO;
    private Context context;
    private  FontAwesome321 fontAwesome321;
    /**
     * Avatar edge length in pixels for 50dp, passed to Utils.getCroppedBitmap for every profile
     * picture.
     */
    private int pixels ;

    public NotificacaoViewAdapter(Context context, List<NewNotification> list) {
        this.context = context;
        this.list = list;

        profileDAO = ProfileDAO.getInstance(context);
        font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
         pixels = (int) Utils.convertDpToPixel(50, context);
        fontAwesome321=new FontAwesome321();
    }

    /**
     * Writes the static field, so the listener takes effect for all adapter instances, not only
     * this one.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notificacoes, parent, false);

        return new ViewHolder(v);

    }

    /**
     * Holds a row's views plus per-bind state: the notification, profile, split title fields and
     * decoded avatar. SearchProfile reads this state back when its lookup finishes.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageIconNotificacoes;
        public TextView title;
        public TextView message;
        public TextView sentDate;
        public NewNotification notificacao;
        public Profile profile;
        /**
         * Filled only by the title-split branch of onBindViewHolder. Index 2 is used as the sender
         * email and index 3 as the message text.
         */
        public String[] titleFields;
        public Button image_view_time,image_view_envelope;
        public Bitmap btm;
        public File file;


        public ViewHolder(View itemView) {
            super(itemView);

            imageIconNotificacoes = (ImageView) itemView.findViewById(R.id.imageIconNotificacoes);
            title = (TextView) itemView.findViewById(R.id.title);
            message = (TextView) itemView.findViewById(R.id.message);
            sentDate = (TextView) itemView.findViewById(R.id.sentDate);
            image_view_time = (Button) itemView.findViewById(R.id.image_view_time);
            image_view_envelope = (Button) itemView.findViewById(R.id.image_view_envelope);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition is taken at click time, so after filtering it indexes the
                // filtered list, which getItem also reads.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        // Branch order matters. Typed notifications (NOTE, BOOK_GENERATION,
        // PROJECT_EXPIRED_USER_ACCESS) are checked first, then the title keywords. Only what
        // remains is parsed as a semicolon-separated title.
        viewHolder.notificacao = list.get(position);


    //Condição para Menção
    if(viewHolder.notificacao.getType()!=null && viewHolder.notificacao.getType().equals("NOTE")){
        try {
            // The DAO result is tested by its email rather than for null. A lookup miss is
            // therefore expected to come back as a Profile with empty fields, which starts the
            // server fetch.
            viewHolder.profile = profileDAO.getProfileByEmail(viewHolder.notificacao.getParams().getSender().getEmail());
            if (viewHolder.profile.getEmail() != null) {
                viewHolder.title.setText(viewHolder.profile.getDisplayName() + " marcou você em um comentário");
                viewHolder.message.setText("Você foi citado por " + viewHolder.profile.getDisplayName() + " uma observação no objeto "+viewHolder.notificacao.getParams().getItem().getCaption());
                // The avatar file is named by the profile's external id inside
                // Utils.pathProfileImage, the same name SearchProfile saves the downloaded image
                // under.
                viewHolder.file = new File(Utils.pathProfileImage + File.separator + viewHolder.profile.getId_externo());
                viewHolder.btm = BitmapFactory.decodeFile(viewHolder.file.getAbsolutePath());
                viewHolder.imageIconNotificacoes.setImageBitmap(Utils.getCroppedBitmap(viewHolder.btm, pixels));
            } else {
                // The row's views are set when the task finishes, and only if the holder still
                // shows this notification then.
                NotificacaoViewAdapter.SearchProfile searchProfile = new NotificacaoViewAdapter.SearchProfile(viewHolder.notificacao.getParams().getSender().getEmail(), viewHolder);
                searchProfile.execute();
            }
        } catch (Exception e) {
            // Any failure, such as missing params, falls back to the app logo and the
            // notification's own title (the profile may be another row's, the params missing).
            viewHolder.imageIconNotificacoes.setImageDrawable(context.getResources().getDrawable(R.drawable.logoicon));
            viewHolder.title.setText(viewHolder.notificacao.getTitle());
            viewHolder.message.setText("");
        }
    }
    //Condição para Gerar book
    else if(viewHolder.notificacao.getType()!=null && viewHolder.notificacao.getType().equals("BOOK_GENERATION")){
        viewHolder.title.setText("Geração de Book");
        // Only the NOTIFY criticity sets a message and icon in this branch.
        if(viewHolder.notificacao.getCriticity().getName().equals("NOTIFY")){
            viewHolder.message.setText("O Book "+viewHolder.notificacao.getParams().getBook().getBookCaption() +" do Cockpit '"+viewHolder.notificacao.getParams().getBook().getDescription()+"' foi gerado com sucesso");
            viewHolder.imageIconNotificacoes.setImageDrawable(new IconicsDrawable(context,fontAwesome321.getIcon("iconbook"))
                            .sizeDp(15)
                            .color(context.getResources().getColor(R.color.black)));
        }
    }
    //Condição para alertar tentativa de acesso
    else if(viewHolder.notificacao.getType()!=null && viewHolder.notificacao.getType().equals("PROJECT_EXPIRED_USER_ACCESS")){

        viewHolder.title.setText("Tentativa de acesso a projeto expirado");
        String msg="O usuário " +viewHolder.notificacao.getParams().getUserCaption() +" tentou acessar o projeto '" + viewHolder.notificacao.getParams().getProjectCaption()+"' que esta expirado no momento.";
        viewHolder.message.setText(msg);
        viewHolder.imageIconNotificacoes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_warning));
        // The composed text is also written into the notification itself, so ArrayFilter, which
        // matches on getMessage, can find it.
        viewHolder.notificacao.setMessage(msg);
    }
    else if (viewHolder.notificacao.getTitle().contains("Monitoramento")) {
            viewHolder.title.setText(viewHolder.notificacao.getTitle());
            viewHolder.message.setText(viewHolder.notificacao.getMessage());
            viewHolder.imageIconNotificacoes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bullhorn));
        } else if (viewHolder.notificacao.getTitle().contains("carga")) {
            viewHolder.title.setText("Carga de dados");
            // The raw title becomes the message, under a fixed heading.
            viewHolder.message.setText(viewHolder.notificacao.getTitle());
            viewHolder.imageIconNotificacoes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_hdd));
        } else {
            try {
                // Expects at least four ';' fields. For example, "a;b;user@x;texto" gives sender
                // "user@x" and message "texto". Fewer fields throw an index exception, which the
                // catch below turns into the plain title.
                viewHolder.titleFields = viewHolder.notificacao.getTitle().split(";");

                viewHolder.profile = profileDAO.getProfileByEmail(viewHolder.titleFields[2]);
                if (viewHolder.profile.getEmail() != null) {
                    viewHolder.title.setText(viewHolder.profile.getDisplayName() + " marcou você em um comentário");
                    viewHolder.message.setText(viewHolder.titleFields[3]);
                    viewHolder.file = new File(Utils.pathProfileImage + File.separator + viewHolder.profile.getId_externo());
                    viewHolder.btm = BitmapFactory.decodeFile(viewHolder.file.getAbsolutePath());
                    viewHolder.imageIconNotificacoes.setImageBitmap(Utils.getCroppedBitmap(viewHolder.btm, pixels));
                } else {
                    // Same async lookup as for mentions. onPostExecute reads titleFields[3] from this holder
                    // for the message.
                    NotificacaoViewAdapter.SearchProfile searchProfile = new NotificacaoViewAdapter.SearchProfile(viewHolder.titleFields[2], viewHolder);
                    searchProfile.execute();
                }
            } catch (Exception e) {
                viewHolder.imageIconNotificacoes.setImageDrawable(context.getResources().getDrawable(R.drawable.logoicon));
                viewHolder.title.setText(viewHolder.notificacao.getTitle());
                viewHolder.message.setText("");

            }
        }
        long now = System.currentTimeMillis();
        // Produces text such as "5 minutes ago", rounded to whole minutes. The sent date is in
        // epoch milliseconds.
        CharSequence strAgo = DateUtils.getRelativeTimeSpanString(viewHolder.notificacao.getSentDate(), now, DateUtils.MINUTE_IN_MILLIS);
        viewHolder.sentDate.setText(strAgo);
        viewHolder.image_view_envelope.setTypeface(font);

        if(viewHolder.notificacao.isLida()){
            // Glyph strings are resolved by resource name at bind time: iconenvelopealt for read
            // items, iconenvelope for unread ones.
            int res = context.getResources().getIdentifier("iconenvelopealt", "string", context.getPackageName());
            viewHolder.image_view_envelope.setText(context.getResources().getString(res));
        }else{
            int res = context.getResources().getIdentifier("iconenvelope", "string", context.getPackageName());
            viewHolder.image_view_envelope.setText(context.getResources().getString(res));
        }

        int icTime = context.getResources().getIdentifier("icontime", "string", context.getPackageName());
        viewHolder.image_view_time.setText(context.getResources().getString(icTime));
        viewHolder.image_view_time.setTypeface(font);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public int getItemViewType(int position) {
        // One row layout serves every item.
        return 0;
    }

    /**
     * Sets the flag on the object in the current list; filtered lists hold the same objects as the
     * snapshot. Nothing is notified here, so the caller must refresh the row for the envelope
     * glyph to change.
     */
    public void setNotificacaoLida(int position) {
        list.get(position).setLida(true);
    }

    /** The item at a position of the current, possibly filtered, list. */
    public NewNotification getItem(int position) {
        return list.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every filter run shares the same mOriginalValues snapshot.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }



    /**
     * Fetches one user's profile by email on a background thread, saves it and its avatar locally,
     * then redraws the holder it was started for.
     */
    public class SearchProfile extends AsyncTask<Object, String, String> {

        private ViewHolder viewHolder;
        private String email;
        private NewNotification notificacao;

        public SearchProfile(String email, ViewHolder viewHolder) {

            this.email = email;
            this.viewHolder = viewHolder;
            // Kept so onPostExecute can tell whether the holder was rebound to another item
            // meanwhile.
            this.notificacao = viewHolder.notificacao;
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                SettingDAO sdao = SettingDAO.getInstance();
                // The server URL and basic-auth credentials come from saved settings. The password
                // is stored encrypted and decrypted here before encoding.
                String http = sdao.getSettingByKey("serverUrl").getValue();

                String user = sdao.getSettingByKey("userTemp").getValue();
                Crypt crypt = new Crypt();
                String pass = crypt.decrypt(sdao.getSettingByKey("passTemp").getValue());
                String auth = user + ":" + pass;
                String strAuth = Base64.encodeToString(auth.getBytes(), Base64.DEFAULT);
                JSONObject obj = Utils.requestWebServiceJSONObject(strAuth, http + "/api/users?userEmail=" + email);
                Profile p = profileDAO.getProfileByEmail(obj.getString("email"));
                // A local profile with a non-null username is updated in place; otherwise a fresh
                // Profile is created and saved.
                boolean update = false;
                if (p.getUsername() != null) {
                    update = true;
                } else {
                    p = new Profile();
                }
                p.setId_externo(obj.getInt("id"));
                p.setUsername(obj.getString("username"));
                p.setEmail(obj.getString("email"));
                // The avatar link is stored empty. The image itself is downloaded and saved as a
                // file named by the external id.
                p.setAvatarLink("");

                Bitmap btm = Utils.getBitmapFromURL(strAuth, http+obj.getString("avatarLink"));
                Utils.saveInDirectoryImage(Utils.pathProfileImage, String.valueOf(obj.getInt("id")), btm, context);
                p.setDisplayName(obj.getString("displayName"));
                p.setPreferredLanguage(obj.getString("preferredLanguage"));
                if (update)
                    profileDAO.Update(p);
                else
                    profileDAO.Save(p);
            } catch (Exception e) {
            }


            // Errors in the fetch are dropped. onPostExecute still runs and rereads the DAO,
            // falling back to the plain title if that fails.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A holder rebound to another item while the task ran is left to that item's own bind.
            if (viewHolder.notificacao != notificacao) {
                return;
            }

            try {
                // Rereads from the DAO rather than using the fetched object. This gives the stored
                // profile whether it was just saved or already present.
                viewHolder.profile = profileDAO.getProfileByEmail(email);



                // Repeats onBindViewHolder's choice. The task is started only from the NOTE branch
                // or the title-split branch, so every non-NOTE case here has titleFields set.
                if (viewHolder.notificacao.getType() != null && viewHolder.notificacao.getType().equals("NOTE")) {
                    viewHolder.title.setText(viewHolder.profile.getDisplayName() + " marcou você em um comentário");
                    viewHolder.message.setText("Você foi citado por " + viewHolder.profile.getDisplayName() + " uma observação no objeto "+viewHolder.notificacao.getParams().getItem().getCaption());
                    viewHolder.file = new File(Utils.pathProfileImage + File.separator + viewHolder.profile.getId_externo());
                    viewHolder.btm = BitmapFactory.decodeFile(viewHolder.file.getAbsolutePath());
                    viewHolder.imageIconNotificacoes.setImageBitmap(Utils.getCroppedBitmap(viewHolder.btm, pixels));

                } else {
                    viewHolder.title.setText(viewHolder.profile.getDisplayName() + " marcou você em um comentário");
                    // This line depends on titleFields having been filled by the title-split branch of
                    // onBindViewHolder.
                    viewHolder.message.setText(viewHolder.titleFields[3]);
                    viewHolder.file = new File(Utils.pathProfileImage + File.separator + viewHolder.profile.getId_externo());
                    viewHolder.btm = BitmapFactory.decodeFile(viewHolder.file.getAbsolutePath());
                    viewHolder.imageIconNotificacoes.setImageBitmap(Utils.getCroppedBitmap(viewHolder.btm, pixels));
                }
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.imageIconNotificacoes.setImageDrawable(context.getResources().getDrawable(R.drawable.logoicon));
                viewHolder.title.setText(viewHolder.notificacao.getTitle());
                viewHolder.message.setText("");
            }

        }
    }


    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Taken only once, from the list as it stands at the first filter call.
            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<NewNotification>(list);
            }

            // A null or empty query restores a copy of the full snapshot.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<NewNotification> list = new ArrayList<NewNotification>(mOriginalValues);
                results.values = list;
                results.count = list.size();
            } else {
                // Case-insensitive substring test on title or message, not a prefix test. For
                // example, "carga" matches the title "Nova Carga concluída".
                String prefixString = prefix.toString().toLowerCase();

                List<NewNotification> values = mOriginalValues;
                int count = values.size();

                ArrayList<NewNotification> newValues = new ArrayList(count);

                for (int i = 0; i < count; i++) {
                    NewNotification item = values.get(i);
                    String value = item.getTitle();

                    if (value.toLowerCase().contains(prefixString) || item.getMessage().toLowerCase().contains(prefixString)) {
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
            // Runs on the main thread and replaces list with the filter's new list instead of
            // changing the old one.
            if (results.values != null) {
                list = (ArrayList<NewNotification>) results.values;
            } else {
                list = new ArrayList<NewNotification>();
            }
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                list.clear();
                notifyDataSetChanged();
            }
        }
    }

}
