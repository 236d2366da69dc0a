// Stand-in for material-intro-screen's IViewTranslation (not served): moves a view along with the slide offset 0..1.
package agency.tango.materialintroscreen.animations;

import android.view.View;

public interface IViewTranslation {
    void translate(View view, float percentage);
}
