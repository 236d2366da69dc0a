/*
 * Intro slide that inflates the intro layout and, when arguments are present, fills its image view
 * with a drawable decoded from the asset file named by the "img" argument. Colours and forward
 * navigation are fixed for every instance.
 */
package br.com.pelratix.bim.intro;

import agency.tango.materialintroscreen.SlideFragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.pelratix.bim.R;

import java.io.InputStream;

public class CustomSlide extends SlideFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.activity_intro, container, false);
        ImageView img = (ImageView) view.findViewById(R.id.img);

        // Without arguments the image view keeps whatever the layout gives it.
        if (getArguments() != null) {
            InputStream ims = null;
            try{
                // The "img" value is a path inside the assets folder, e.g. "google_mapa.png" as
                // set by IntroActivity.
                ims = getActivity().getAssets().open(getArguments().getString("img"));
                Drawable d = Drawable.createFromStream(ims, null);
                img.setImageDrawable(d);
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream on success and on failure; it stays null
                // when open itself threw.
                if (ims != null) {
                    try {
                        ims.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return view;
    }

    @Override
    public int backgroundColor() {
        return R.color.colorTema2;
    }

    @Override
    public int buttonsColor() {
        return R.color.colorTema2down;
    }

    /**
     * Always allowing the move pairs with the empty message below.
     */
    @Override
    public boolean canMoveFurther() {
        return true;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "";
    }
}
