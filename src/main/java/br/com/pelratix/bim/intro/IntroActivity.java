/*
 * Intro activity that sets up its transitions and registers seven slides in display order. The
 * first six are CustomSlide instances, each told through an "img" argument which asset image to
 * show, and the CustomSlideSubscribe form comes last. SplashActivity starts it above Login.
 */
package br.com.pelratix.bim.intro;

import agency.tango.materialintroscreen.animations.IViewTranslation;

import android.os.Bundle;
import android.support.annotation.FloatRange;
import android.view.View;

public class IntroActivity extends MaterialIntroActivity2{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableLastSlideAlphaExitTransition(true);

        // The back button's alpha follows the enter percentage directly: at 0.0 it is invisible,
        // at 0.5 half visible, at 1.0 fully shown.
        getBackButtonTranslationWrapper()
                .setEnterTranslation(new IViewTranslation() {
                    @Override
                    public void translate(View view, @FloatRange(from = 0.0, to = 1.0) float percentage) {
                        view.setAlpha(percentage);
                    }
                });

        // Each slide gets its own Bundle because every one uses the same "img" key. The value must
        // match a file name in the assets folder, since CustomSlide opens it as given.
        Bundle bundle1 = new Bundle();
        bundle1.putString("img", "google_atalhos.png");
        CustomSlide fragment1 = new CustomSlide();
        fragment1.setArguments(bundle1);
        addSlide(fragment1);

        Bundle bundle2 = new Bundle();
        bundle2.putString("img", "google_dashboards.png");
        CustomSlide fragment2 = new CustomSlide();
        fragment2.setArguments(bundle2);
        addSlide(fragment2);

        Bundle bundle3 = new Bundle();
        bundle3.putString("img", "google_mapa.png");
        CustomSlide fragment3 = new CustomSlide();
        fragment3.setArguments(bundle3);
        addSlide(fragment3);

        Bundle bundle4 = new Bundle();
        bundle4.putString("img", "google_objetos.png");
        CustomSlide fragment4 = new CustomSlide();
        fragment4.setArguments(bundle4);
        addSlide(fragment4);

        Bundle bundle5 = new Bundle();
        bundle5.putString("img", "google_offline.png");
        CustomSlide fragment5 = new CustomSlide();
        fragment5.setArguments(bundle5);
        addSlide(fragment5);

        Bundle bundle6 = new Bundle();
        bundle6.putString("img", "google_ppastas.png");
        CustomSlide fragment6 = new CustomSlide();
        fragment6.setArguments(bundle6);
        addSlide(fragment6);

        // Added last and without arguments; the order of addSlide calls is the order of the pages,
        // so this form is the final page.
        CustomSlideSubscribe subscribe = new CustomSlideSubscribe();
        addSlide(subscribe);

    }
}
