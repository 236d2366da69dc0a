package br.com.pelratix.bim;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Moves of the comment and notification jobs: a focused screen, the launcher badge, a laid-out list and its rows. */
public abstract class NotesJobSupport extends AppTestSupport {

    /** Starts a screen that has the window focus, as one the user looks at (its drop-downs can open). */
    protected static <T extends Activity> T focused(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().windowFocusChanged(true).get();
    }

    /** The count of the launcher badge the app last broadcast (ShortcutBadger), or -1 when none. */
    protected static int badge() {
        int n = -1;
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) n = i.getIntExtra("badge_count", -1);
        }
        return n;
    }

    /** The list of a screen, laid out so that its rows exist. */
    protected static RecyclerView list(Activity a, int id) {
        RecyclerView rv = (RecyclerView) a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    /** The row of a list whose text holds the given words, or null. */
    protected static View row(RecyclerView rv, String words) {
        for (int k = 0; k < rv.getAdapter().getItemCount(); k++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(k);
            if (h != null && StartTest.text(h.itemView).contains(words)) return h.itemView;
        }
        return null;
    }
}
