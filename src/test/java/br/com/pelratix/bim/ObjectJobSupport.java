package br.com.pelratix.bim;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import br.com.pelratix.bim.utils.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;



/** Moves of the object and cockpit jobs: the cached pages, texts of a view, the cards of a dashboard. */
public abstract class ObjectJobSupport extends AppTestSupport {

    /** The cached page of a snapshot's file title, or "" while it is not saved. */
    protected static String cached(String fileTitle) throws Exception {
        return read(new File(Utils.pathCache + fileTitle + ".html"));
    }

    /** The file's text, or "" while it is not there (the app may be saving it again). */
    protected static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** The cached page (under Utils.pathCache) whose title is the given one (or holding the text after "~"), or "" while none is saved. */
    protected static String page(String title) throws Exception {
        File[] files = new File(Utils.pathCache).listFiles();
        if (files != null) for (File f : files) {
            if (!f.getName().endsWith(".html")) continue;
            String html = read(f);
            if (html.contains("<title>" + title + "</title>") || title.startsWith("~") && html.contains(title.substring(1))) return html;
        }
        return "";
    }

    /** Texts of the TextViews under v, in order. */
    protected static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        return out;
    }

    /** The dashboard card at a position of a card list. */
    protected static ViewPagerDashboardList.ViewHolder card(RecyclerView list, int position) {
        return (ViewPagerDashboardList.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }
}
