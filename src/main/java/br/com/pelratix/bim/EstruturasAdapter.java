package br.com.pelratix.bim;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.pelratix.bim.model.ItemObject;

import java.util.ArrayList;

/**
 * Adapter for a RecyclerView of ItemObject rows; both holder classes are inflated from the same
 * card layout.
 */
public class EstruturasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	
    private ArrayList<ItemObject> listItemObject;
    private Activity context;
    Typeface font;
    
    // Provide reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
    	 public TextView tv_image_pasta;
    	 public TextView tv_titulo_pasta;
    	 public TextView tv_image_pasta_acessar;
    	 
    	 /**
    	  * The holder looks up its views once, so binding a recycled row needs no further
    	  * findViewById calls.
    	  */
    	 public ViewHolder(View itemView) {
	      super(itemView);
	      
	      tv_image_pasta = (TextView) itemView.findViewById(R.id.tv_image_pasta);
	      tv_titulo_pasta = (TextView) itemView.findViewById(R.id.tv_titulo_pasta);
	      tv_image_pasta_acessar = (TextView) itemView.findViewById(R.id.tv_image_pasta_acessar);
      }
    }

    // Provide reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
    	 public TextView tv_image_pasta;
    	 public TextView tv_titulo_pasta;
    	 public TextView tv_image_pasta_acessar;
    	 
    	 public ItemViewHolder(View itemView) {
	      super(itemView);
	      
	      tv_image_pasta = (TextView) itemView.findViewById(R.id.tv_image_pasta);
	      tv_titulo_pasta = (TextView) itemView.findViewById(R.id.tv_titulo_pasta);
	      tv_image_pasta_acessar = (TextView) itemView.findViewById(R.id.tv_image_pasta_acessar);
      }
    }
    
    public EstruturasAdapter(Activity context, ArrayList<ItemObject> listItemObject) {
        this.context = context;
        this.listItemObject = listItemObject;
        // The font is loaded once per adapter, and the glyph text set on each row only renders as
        // an icon with it. The asset must exist or createFromAsset throws.
        font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
    }
    
    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // create a new view
    	 RecyclerView.ViewHolder holder;
    	 View v;
       if(viewType == 0){
    		   v = LayoutInflater.from(parent.getContext())
    	                .inflate(R.layout.cardview_list_item_estrutura_pasta, parent, false);
    	   // onBindViewHolder casts to ViewHolder only for type 0, so type 0 must always get this
    	   // class.
    	   holder = new ViewHolder(v);
       }else{
    	   v = LayoutInflater.from(parent.getContext())
                   .inflate(R.layout.cardview_list_item_estrutura_pasta, parent, false);
    	   holder = new ItemViewHolder(v);
       }
    	   
	    return holder;
    }
    
    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	if(getItemViewType(position) == 0){
			// Get element from your dataset at this position and replace the contents of the view
	    	ItemObject obj = listItemObject.get(position);
	    	ViewHolder h = (ViewHolder)holder;
	    	// Holders are recycled, so the icon text is cleared on every bind.
	    	h.tv_image_pasta.setText("");
	    	h.tv_titulo_pasta.setText(obj.getTitle());
	    	// This resolves the string by name at runtime. A missing name gives id 0, and
	    	// getString(0) then throws Resources.NotFoundException.
	    	int resId = context.getResources().getIdentifier("iconchevronright", "string", context.getPackageName());
	    	h.tv_image_pasta_acessar.setText(context.getResources().getString(resId));
	    	h.tv_image_pasta_acessar.setTypeface(font);
    	}
    }
    
	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		// The list must be non-null; its size bounds every position passed to getItemViewType and
		// onBindViewHolder.
		return listItemObject.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return listItemObject.get(position).isDiretorio() ? 0 : 1;
	}
}
