/*
 * Serves FontAwesome glyphs to Iconics by looking up icons in R.string through reflection. getIcon
 * maps a name to its string resource id, and Icon.getCharacter reads the first char of that
 * string. getTypeface must run before any character is read, because it stores the application
 * context that getCharacter uses and caches the font loaded from assets. getCharacters,
 * getIconCount and getIcons all rebuild the name-to-char map on each call.
 */
package br.com.pelratix.bim.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import br.com.pelratix.bim.R;

/**
 * Fonte FontAwesome 3.2.1 (asset fontawesome-webfont.ttf) para o Iconics. O caractere de cada
 * ícone ("iconfilter", "iconglass", ...) é o recurso de texto de mesmo nome, o mesmo que as telas
 * usam com esta fonte. Nome desconhecido: getIcon lança IllegalArgumentException.
 */
public class FontAwesome321 implements ITypeface {

    /**
     * Loaded from assets once and shared by all instances.
     */
    private static Typeface typeface;
    /**
     * Set by getTypeface and read by Icon.getCharacter, so characters can only be read after
     * getTypeface has run.
     */
    private static Context context;

    @Override
    public IIcon getIcon(String key) {
        try {
            // The R.string field named key holds the resource id. A missing field throws, and the
            // exception is rethrown as IllegalArgumentException.
            return new Icon(key, R.string.class.getField(key).getInt(null));
        } catch (Exception e) {
            throw new IllegalArgumentException("Ícone desconhecido: " + key, e);
        }
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        HashMap<String, Character> map = new HashMap<String, Character>();
        for (Field f : R.string.class.getFields()) {
            // Only names with the mapping prefix count, and any name whose lookup fails is left
            // out of the map.
            if (f.getName().startsWith("icon")) {
                try {
                    map.put(f.getName(), getIcon(f.getName()).getCharacter());
                } catch (Exception ignored) {
                }
            }
        }
        return map;
    }

    @Override
    public String getMappingPrefix() {
        return "icon";
    }

    @Override
    public String getFontName() {
        return "FontAwesome";
    }

    @Override
    public String getVersion() {
        return "3.2.1";
    }

    @Override
    public int getIconCount() {
        // Counts by building the full map again.
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        return new ArrayList<String>(getCharacters().keySet());
    }

    @Override
    public String getAuthor() {
        return "Dave Gandy";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLicense() {
        return "SIL OFL 1.1";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context ctx) {
        // Set on every call, which replaces the context that Icon.getCharacter reads.
        context = ctx.getApplicationContext();
        if (typeface == null) {
            typeface = Typeface.createFromAsset(ctx.getAssets(), "fontawesome-webfont.ttf");
        }
        return typeface;
    }

    private class Icon implements IIcon {
        private final String name;
        private final int resId;

        Icon(String name, int resId) {
            this.name = name;
            this.resId = resId;
        }

        @Override
        public String getFormattedName() {
            return "{" + name + "}";
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public char getCharacter() {
            // Only the first character of the resource text is the glyph.
            return context.getString(resId).charAt(0);
        }

        @Override
        public ITypeface getTypeface() {
            return FontAwesome321.this;
        }
    }
}
