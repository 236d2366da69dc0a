// Stand-in for material-intro-screen's SlideFragment (not served): a support Fragment shown as one intro slide,
// with the colour ids and the may-move-on check the intro activity reads.
package agency.tango.materialintroscreen;

import android.support.v4.app.Fragment;

public class SlideFragment extends Fragment {

    /** Colour resource id of the slide's background. */
    public int backgroundColor() {
        return android.R.color.white;
    }

    /** Colour resource id of the buttons on this slide. */
    public int buttonsColor() {
        return android.R.color.darker_gray;
    }

    public boolean canMoveFurther() {
        return true;
    }

    public String cantMoveFurtherErrorMessage() {
        return "";
    }
}
