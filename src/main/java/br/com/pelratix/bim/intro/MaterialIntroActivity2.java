/*
 * Builds the pager, a bottom row of back and next buttons, and their listeners in code inside
 * onCreate. The slides list is read by both the adapter and the page listener, so both agree on
 * which page is the last real slide. Callers fill the list through addSlide and may add an empty
 * trailing page with enableLastSlideAlphaExitTransition; both need onCreate to have created
 * viewPager first. Moving past the last page finishes the activity. The page listener does this
 * when the empty page is selected, and the next button does it when there is no empty page.
 */
package br.com.pelratix.bim.intro;

import agency.tango.materialintroscreen.SlideFragment;
import agency.tango.materialintroscreen.animations.ViewTranslationWrapper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of intro slides with a back and a next button. Leaving the last slide, or the back key, finishes the
 * activity, so the activity underneath (Login) shows.
 */
public class MaterialIntroActivity2 extends AppCompatActivity {

    /**
     * Slides in page order. The adapter serves them by index, and the listener reads their colors
     * and their move checks.
     */
    private final List<SlideFragment> slides = new ArrayList<>();
    /**
     * When true, the adapter reports one extra, empty page after the slides.
     */
    private boolean lastSlideAlphaExit;
    /**
     * Its background follows the current slide's color, and its alpha fades out on the way to the
     * exit page.
     */
    private FrameLayout root;
    private ViewPager viewPager;
    private Button btnBack;
    private Button btnNext;
    private ViewTranslationWrapper backButtonTranslationWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        root = new FrameLayout(this);
        viewPager = new ViewPager(this);
        // A fixed id, so the slides the FragmentManager restores find their pager again.
        viewPager.setId(android.R.id.list);
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout buttons = new LinearLayout(this);
        btnBack = new Button(this);
        btnBack.setText("Voltar");
        btnNext = new Button(this);
        btnNext.setText("Próximo");
        // Zero width with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(btnBack, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btnNext, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        backButtonTranslationWrapper = new ViewTranslationWrapper(btnBack);

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The page after the last slide is empty: reaching it finishes the intro.
                return position < slides.size() ? slides.get(position) : new SlideFragment();
            }

            @Override
            public int getCount() {
                // Example: three slides give three pages, or four pages with the exit page
                // enabled.
                return slides.size() + (lastSlideAlphaExit ? 1 : 0);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The back button slides in while leaving the first page (offset 0 to 1) and stays
                // fully in on every later page.
                backButtonTranslationWrapper.enterTranslate(position == 0 ? positionOffset : 1f);
                // The exit page has no slide, so colors are only taken from real slides.
                if (position < slides.size()) {
                    SlideFragment slide = slides.get(position);
                    root.setBackgroundColor(ContextCompat.getColor(MaterialIntroActivity2.this, slide.backgroundColor()));
                    btnBack.setBackgroundColor(ContextCompat.getColor(MaterialIntroActivity2.this, slide.buttonsColor()));
                    btnNext.setBackgroundColor(ContextCompat.getColor(MaterialIntroActivity2.this, slide.buttonsColor()));
                }
                // The last slide fades out as the empty page comes in.
                if (lastSlideAlphaExit && position == slides.size() - 1) {
                    // The offset runs from 0 to 1 while swiping toward the exit page, so alpha
                    // goes from 1 to 0.
                    root.setAlpha(1f - positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The slide just left is the one before the selected page; page 0 has none. This
                // check comes first, so a blocking last slide also stops the exit page from
                // finishing.
                SlideFragment previous = position > 0 ? slides.get(position - 1) : null;
                if (previous != null && !previous.canMoveFurther()) {
                    // Snaps back to the slide that refused to advance and shows its message.
                    viewPager.setCurrentItem(position - 1);
                    Toast.makeText(MaterialIntroActivity2.this, previous.cantMoveFurtherErrorMessage(), Toast.LENGTH_SHORT).show();
                } else if (position == slides.size()) {
                    // Only reachable when the exit page exists, since otherwise the highest page
                    // index is slides.size() - 1.
                    finish();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on the first page.
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last slide without the empty page, next finishes the intro.
                if (viewPager.getCurrentItem() + 1 < viewPager.getAdapter().getCount()) {
                    // Example: with three slides and no exit page the count is 3, so on page 2 the
                    // test 3 < 3 fails and the else branch finishes. With the exit page it moves
                    // to page 3, and onPageSelected finishes.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    finish();
                }
            }
        });
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        // The pager must be notified whenever getCount changes. This needs onCreate to have set
        // viewPager.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void enableLastSlideAlphaExitTransition(boolean enable) {
        // This changes the page count too, so the adapter is notified the same way.
        lastSlideAlphaExit = enable;
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public ViewTranslationWrapper getBackButtonTranslationWrapper() {
        return backButtonTranslationWrapper;
    }
}
