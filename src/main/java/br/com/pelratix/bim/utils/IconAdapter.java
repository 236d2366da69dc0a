package br.com.pelratix.bim.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

/**
 * Grade de ícones para escolher o do atalho (widget). Todos os ícones usam a cor escolhida, e o
 * selecionado fica com fundo destacado; -1 quando nenhum foi escolhido.
 */
public class IconAdapter extends BaseAdapter {

    private Context context;
    private List<IconicsDrawable> icons;
    private int selectedPosition = -1;
    private int padding;

    public IconAdapter(Context context, List<IconicsDrawable> icons, int color) {
        this.context = context;
        this.icons = icons;
        this.padding = (int) Utils.convertDpToPixel(8, context);
        setSelectedColor(color);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /** Recolore os ícones; o bitmap do atalho sai do ícone já recolorido. */
    public void setSelectedColor(int color) {
        for (IconicsDrawable icon : icons) {
            icon.color(color);
        }
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImageView imageView = (ImageView) view;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setPadding(padding, padding, padding, padding);
        }
        imageView.setImageDrawable(icons.get(position));
        imageView.setBackgroundColor(position == selectedPosition ? Color.LTGRAY : Color.TRANSPARENT);
        return imageView;
    }
}
