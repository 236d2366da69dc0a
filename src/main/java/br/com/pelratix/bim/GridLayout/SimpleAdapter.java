/*
 * Fills a GridView with ItemObject entries, each shown as a title plus a button whose text is a
 * FontAwesome glyph. The glyph is chosen from the item's path: ".analysis", ".dashboard", ".kpi"
 * or ".maps" each map to a string resource name, which is rendered in the FontAwesome font.
 * Tapping the button is forwarded to the GridView as an item click. textFitInTextView shortens
 * text to a character limit measured once and then cached in numChars.
 */
package br.com.pelratix.bim.GridLayout;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import br.com.pelratix.bim.R;
import br.com.pelratix.bim.model.ItemObject;
import br.com.pelratix.bim.utils.Utils;

import java.util.ArrayList;

public class SimpleAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<ItemObject> list;
    private Context context;
    private Typeface font;
    /**
     * A value of 0 means the limit in textFitInTextView has not been measured yet.
     */
    private int numChars;

    public SimpleAdapter(Context ctx, ArrayList<ItemObject> list) {
        this.context = ctx;
        this.layoutInflater = LayoutInflater.from(ctx);
        this.list = list;
        // The font is loaded from assets once per adapter and shared by every row's button.
        this.font = Typeface.createFromAsset(ctx.getAssets(),  "fontawesome-webfont.ttf");
        this.numChars = 0;

    }

    public int getCount() {
        return list.size();
    }

    /**
     * This returns the position itself, not the ItemObject.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, final ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.simple_grid_item, parent, false);
            holder = new ViewHolder();

            holder.textView = (TextView) view.findViewById(R.id.text_view);
            holder.btnImage = (Button) view.findViewById(R.id.btn_image);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ItemObject itemObject = list.get(position);
        holder.textView.setText(itemObject.getTitle());

        try {
            String nameIcon = "";
            // The checks run in order and the first match wins, so a path containing both
            // ".analysis" and ".kpi" gets "iconbarchart".
            if(itemObject.getPath().contains(".analysis")){
                nameIcon = "iconbarchart";
            } else if(itemObject.getPath().contains(".dashboard")){
                nameIcon = "iconth";
            } else if(itemObject.getPath().contains(".kpi")){
                nameIcon = "icondashboard";
            } else if(itemObject.getPath().contains(".maps")){
                nameIcon = "iconmapmarker";
            }


            // If no suffix matched, nameIcon stays empty and getIdentifier returns 0, so getString
            // throws. The catch then leaves the button's text and listener as they were, which on
            // a recycled view means the previous item's.
            int resId = context.getResources().getIdentifier(nameIcon, "string", context.getPackageName());
            holder.btnImage.setText(context.getResources().getString(resId));
            holder.btnImage.setTypeface(font);

            holder.btnImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ((GridView) parent).performItemClick(v, position, 0);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    private String textFitInTextView(TextView textV, String text){

        if(numChars == 0) {

            // Trace with a 50dp width where the first 8 characters fit: the loop ends with
            // numChars at 9, doubling makes it 18, and a 20-character text becomes its first 15
            // characters plus "...".
            int width = (int) Utils.convertDpToPixel(50, context);
            Paint textPaint = textV.getPaint();
            numChars = 1;
            for(int i=1; i<=text.length(); i++) {
                float w = textPaint.measureText(text, 0, i);
                if(w > width) {
                    break;
                }
                numChars++;
            }
            // The doubled value is cached and used for every later call, whatever text or TextView
            // is passed.
            numChars += numChars;
        }
        if(text.length() > numChars) {
            text = text.substring(0, numChars-3)+"...";
        }
        return text;
    }

    static class ViewHolder {
        TextView textView;
        Button btnImage;
    }
}
