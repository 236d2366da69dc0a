/*
 * Builds the tab strip from the pager's SimpleTabBarAdapter each time setupWithViewPager runs,
 * replacing any earlier strip. Each tab takes its background, title, text colour and icon from the
 * adapter for its position, and shows the filter button only where isDashboardFilter returns true.
 * Tabs call back to the pager and the adapter; nothing here listens for page swipes.
 */
package br.com.pelratix.bim.ViewCockpit;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import br.com.pelratix.bim.R;

/**
 * Barra de abas rolável de um ViewPager cujo adapter é um SimpleTabBarAdapter: uma aba por página
 * (layout simple_tab_bar_item) com nome, ícone, cores e o botão de filtro dos dashboards.
 * Tocar na aba mostra a página; tocar no filtro chama mountFilter.
 */
public class SimpleTabBar extends HorizontalScrollView {

    /**
     * The tab views in page order, index i for page i; replaced by a new list on each setup.
     */
    private List<View> viewList = new ArrayList<>();

    public SimpleTabBar(Context context) {
        super(context);
    }

    public SimpleTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        // A pager with another adapter type throws ClassCastException here, and one with no
        // adapter throws once getCount is called.
        final SimpleTabBarAdapter adapter = (SimpleTabBarAdapter) viewPager.getAdapter();
        // Clearing first lets the method run again after the adapter changes without stacking a
        // second strip, since HorizontalScrollView holds only one child.
        removeAllViews();
        viewList = new ArrayList<>();
        LinearLayout strip = new LinearLayout(getContext());
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final local so each listener keeps its own page index; e.g. the third
            // tab always shows page 2.
            final int position = i;
            View tab = inflater.inflate(R.layout.simple_tab_bar_item, strip, false);

            ((LinearLayout) tab.findViewById(R.id.llBack)).setBackgroundResource(adapter.getColorResource(i));
            TextView tvText = (TextView) tab.findViewById(R.id.tvText);
            tvText.setText(adapter.getPageTitle(i));
            // The adapter gives a colour resource id, so it is resolved to a colour value here.
            tvText.setTextColor(getResources().getColor(adapter.getTextColorResource(i)));
            ((ImageView) tab.findViewById(R.id.ivImage)).setImageDrawable(adapter.getIconResource(i));

            ImageButton ibFilter = (ImageButton) tab.findViewById(R.id.ibFilter);
            // GONE rather than INVISIBLE, so tabs without a filter take no space for the button.
            ibFilter.setVisibility(adapter.isDashboardFilter(i) ? View.VISIBLE : View.GONE);
            ibFilter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mountFilter(position);
                }
            });

            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });

            // Added to the strip and to the list in the same order, keeping viewList indexes equal
            // to page positions.
            strip.addView(tab);
            viewList.add(tab);
        }
    }

    public List<View> getViewList() {
        return viewList;
    }
}
