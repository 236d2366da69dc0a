/*
 * Adapts a list of ItemObject entries into rows, each with an icon glyph, a title and an access
 * button. The glyph is a string resource picked by the item's path extension and drawn in the
 * FontAwesome typeface loaded once in the constructor. Tapping the button opens the item through
 * Utils.showItem, passing the project, profile, dashboard path and filter values given to the
 * constructor.
 */
package br.com.pelratix.bim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.model.ItemObject;
import br.com.pelratix.bim.utils.Utils;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ListLinks extends ArrayAdapter<ItemObject> implements View.OnClickListener {
	private final Activity context;
	private ArrayList<ItemObject> listItemObject;
	private NewProjeto newProjeto;
	private NewProfile newProfile;
	private NewDashBoardT newDashBoardT;
	private boolean filter;
	private String plainFilter;
	private Typeface font;
	
	static class ViewHolder {
		Button itemIcon;
		TextView itemTitle;
		Button itemAccess;
	}
	
	public ListLinks(Activity context, ArrayList<ItemObject> listItemObject,
			NewProjeto newProjeto, NewProfile newProfile, NewDashBoardT newDashBoardT, boolean filter, String plainFilter) {
		super(context, R.layout.list_item_links2, listItemObject);
		this.context = context;
		this.listItemObject = listItemObject;
		this.newProjeto = newProjeto;
		this.newProfile = newProfile;
		this.newDashBoardT = newDashBoardT;
		this.filter = filter;
		this.plainFilter = plainFilter;
		font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
	}

	@SuppressLint({ "ViewHolder", "DefaultLocale" })
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated only when none is recycled; its views are kept in a ViewHolder tag
		// so later binds skip findViewById.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_item_links2, parent, false);
			holder = new ViewHolder();
			holder.itemIcon = (Button) rowView.findViewById(R.id.itemIcon);
			holder.itemTitle = (TextView) rowView.findViewById(R.id.itemTitle);
			holder.itemAccess = (Button) rowView.findViewById(R.id.itemAccess);
			
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		final ItemObject itemObject = listItemObject.get(position);

		try {
			String nameIcon = "";
			// When no extension matches, nameIcon stays empty, getIdentifier returns 0 and
			// getString throws. The catch then leaves the icon text unchanged, as it also does
			// when the path is null.
			if (itemObject.getPath().contains(".analysis")) {
				nameIcon = "iconbarchart";
			} else if (itemObject.getPath().contains(".dashboard")) {
				nameIcon = "iconth";
			} else if (itemObject.getPath().contains(".kpi")) {
				nameIcon = "icondashboard";
			} else if (itemObject.getPath().contains(".maps") || itemObject.getPath().contains(".newmap")) {
				nameIcon = "iconmapmarker";
			}

			int resId = context.getResources().getIdentifier(nameIcon, "string", context.getPackageName());
			holder.itemIcon.setText(context.getResources().getString(resId));
			holder.itemIcon.setTypeface(font);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		final String path = itemObject.getPath();

		holder.itemTitle.setText(itemObject.getTitle());

		// A fresh listener is set on every bind, so a recycled row opens its current item;
		// newDashBoardT.getPath() is read only at click time.
		holder.itemAccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.showItem(context, path, newProjeto, newProfile, true, newDashBoardT.getPath(), filter, false, plainFilter);
			}
		});

		return rowView;
	}

	@Override
	public void onClick(View arg0) {
	}
}
