/*
 * Adapts the caller's list of profiles to grid cells, inflating spinner_custom_adapter only when
 * no recycled view is given. Each cell's avatar is either the bundled group icon or the profile
 * image file named after the profile's external id, cropped to 30 dp; below it goes the display
 * name.
 */
package br.com.pelratix.bim.GridLayout;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelratix.bim.R;
import br.com.pelratix.bim.model.Profile;
import br.com.pelratix.bim.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Grade dos membros citados no comentário: avatar recortado e nome. A lista é a do chamador, que a
 * altera e chama notifyDataSetChanged.
 */
public class SimpleAdapterViewUserInComment extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<Profile> list;
    private Context context;
    /**
     * Avatar size in pixels, converted from 30 dp once for this context.
     */
    private int pixels;

    public SimpleAdapterViewUserInComment(Context ctx, ArrayList<Profile> list) {
        this.context = ctx;
        this.layoutInflater = LayoutInflater.from(ctx);
        this.pixels = (int) Utils.convertDpToPixel(30, ctx);
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so ids follow the list order and change when the list
     * changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.spinner_custom_adapter, parent, false);
        }
        Profile profile = list.get(position);
        ImageView image = (ImageView) view.findViewById(R.id.image_view_profile);
        try {
            // The avatar link "group" marks a group entry, drawn with the bundled icon instead of
            // a file.
            if ("group".equals(profile.getAvatarLink())) {
                image.setImageBitmap(Utils.getCroppedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_group), pixels));
            } else {
                // Images are stored under pathProfileImage with the external id as the file name,
                // e.g. pathProfileImage/42 for id 42.
                File file = new File(Utils.pathProfileImage + File.separator + profile.getId_externo());
                image.setImageBitmap(Utils.getCroppedBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()), pixels));
            }
        } catch (Exception e) {
            // A failing image load is only printed, so the name below is still set.
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.text_view_name)).setText(profile.getDisplayName());
        return view;
    }
}
