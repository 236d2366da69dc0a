/*
 * Binds notification records to list rows and reuses inflated rows through a ViewHolder kept in
 * each row's tag. A comment-mention row splits the title on semicolons, looks up the mentioning
 * profile by email, and shows that profile's cropped image from disk. Any other record gets a
 * fixed data-load label and icon. A record whose id_externo is 0 becomes an invisible, blanked
 * row. setnList and addItem replace or extend the list that getView, getCount, sizeList and
 * getNotificacaoByPosition all read.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelratix.bim.DAO.ProfileDAO;
import br.com.pelratix.bim.model.Notificacao;
import br.com.pelratix.bim.model.Profile;
import br.com.pelratix.bim.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * Adapter for the notifications list. getView reads rows from nList, while the base ArrayAdapter
 * keeps the list given to the constructor, so after setnList the two lists can differ; the count
 * is nList's.
 */
public class CustomListNotificacao extends ArrayAdapter<Notificacao> implements View.OnClickListener {
	private List<Notificacao> nList;
	private Activity context;
	private Context con;
	private LayoutInflater inflater;
	public ProfileDAO profileDAO;
	private Typeface font;
	/**
	 * Target size for the cropped profile bitmaps: 50 dp converted to pixels once, at
	 * construction.
	 */
	private int pixels;
	/**
	 * Holds one row's views. titleFields and profile are scratch values that every bind
	 * overwrites.
	 */
	static class ViewHolder {

		ImageView imageIconNotificacoes;
		TextView title;
		TextView message;
		TextView sentDate;
		String[] titleFields;
		Profile profile;
		Button image_view_time; 
		Button image_view_envelope;
		
	}
	public CustomListNotificacao(Activity context, List<Notificacao> nList) {
		super(context, R.layout.list_item_notificacoes, nList);
		this.context = context;
		this.nList = nList;
		this.inflater = context.getLayoutInflater();
		profileDAO = ProfileDAO.getInstance(context);	
		// Icon font. The envelope and clock glyph strings are drawn on the buttons with it.
		font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
		pixels = (int) Utils.convertDpToPixel(50, context);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		
		ViewHolder holder = null;//optimize listview
		
		if (rowView == null) { //optimize listview
			rowView = inflater.inflate(R.layout.list_item_notificacoes, null);
			holder = new ViewHolder();
			// Get Components
			holder.imageIconNotificacoes = (ImageView) rowView
					.findViewById(R.id.imageIconNotificacoes);
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.message = (TextView) rowView.findViewById(R.id.message);
			holder.sentDate = (TextView) rowView.findViewById(R.id.sentDate);
			holder.image_view_time = (Button) rowView.findViewById(R.id.image_view_time);
			holder.image_view_envelope = (Button) rowView.findViewById(R.id.image_view_envelope);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag(); //optimize listview
		}

		Notificacao notificacao = this.nList.get(position);
		// An id_externo of 0 marks a placeholder record, which is rendered hidden.
		if (notificacao.getId_externo() != 0) {
			if (notificacao.isComment()) {
				try {
					// The title must have at least four ";"-separated fields. Index 2 is the
					// mentioning user's email and index 3 is the comment text, so "a;b;c;d" looks
					// up the profile for "c" and shows "d" as the message.
					holder.titleFields = notificacao.getTitle().split(";");
					holder.profile = profileDAO.getProfileByEmail(holder.titleFields[2]);
					holder.title.setText(holder.profile.getDisplayName() + " marcou você em um comentário");
					holder.message.setText(holder.titleFields[3]); // comentario
					File file = new File(Utils.pathProfileImage + File.separator + holder.profile.getId_externo());
					Bitmap btm = BitmapFactory.decodeFile(file.getAbsolutePath());
					holder.imageIconNotificacoes.setImageBitmap(Utils.getCroppedBitmap(btm, pixels));
				} catch (Exception ex) {
					holder.imageIconNotificacoes.setImageDrawable(context.getResources().getDrawable(R.drawable.logoicon));
					holder.title.setText(notificacao.getTitle());
					holder.message.setText("");
				}
			}else {
				//Notificação de carga de dados
				holder.title.setText("Carga de dados");
				holder.message.setText(notificacao.getTitle());
				holder.imageIconNotificacoes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_hdd));
			}
			
			long now = System.currentTimeMillis();
			// Relative time at minute resolution, measured against the current clock, e.g. "5
			// minutes ago".
			CharSequence strAgo = DateUtils.getRelativeTimeSpanString(notificacao.getSentDate(), now, android.text.format.DateUtils.MINUTE_IN_MILLIS);
			holder.sentDate.setText(strAgo);
			int resId;
			 // The unread glyph and the read glyph are found by resource name at runtime, in the
			 // string resources of the app package.
			 if( notificacao.isLida() == false){
			 resId  = context.getResources ().getIdentifier("iconenvelope", "string", context.getPackageName());
			 holder.image_view_envelope.setText(context.getResources().getString(resId));
			 holder.image_view_envelope.setTypeface(font);
			 }else{
			 resId  = context.getResources ().getIdentifier("iconenvelopealt", "string", context.getPackageName());
			 holder.image_view_envelope.setText(context.getResources().getString(resId));
			 holder.image_view_envelope.setTypeface(font);
			 }
			 resId  = context.getResources ().getIdentifier("icontime", "string", context.getPackageName());
			 holder.image_view_time.setText(context.getResources().getString(resId));
			 holder.image_view_time.setTypeface(font);
			
			// A recycled row may have been hidden by the placeholder branch, so visibility must be
			// restored here.
			rowView.setVisibility(View.VISIBLE);
		} else {
			// The title is not cleared, but the row is invisible anyway.
			holder.imageIconNotificacoes.setImageDrawable(null);
			holder.message.setText("");
			holder.sentDate.setText("");
			rowView.setVisibility(View.INVISIBLE);
			
		}
		return rowView;
	}



	@Override
	public int getCount() {
		// The count follows nList, the same list getView indexes, so positions stay in range after
		// setnList.
		return nList.size();
	}

	@Override
	public void onClick(View arg0) {

	}
	public void setnList(List<Notificacao> n) {
		this.nList = n;
	}

	/**
	 * Appends each element in order and silently skips any element whose add throws. The adapter
	 * is not notified of the change here.
	 */
	public void addItem(List<Notificacao> n) {
		for (int c = 0; c < n.size(); c++) {
			try {
				this.nList.add(n.get(c));
			} catch (Exception e) {

			}
		}
	}
	public int sizeList() {
		return this.nList.size();
	}
	public Notificacao getNotificacaoByPosition(int p) {
		return this.nList.get(p);
	}
	
}
