// Stand-in replacement of the BI server, for tests and tries of the app: the object pages, their CSS/JS and PNG images.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/** Plain HTML pages (root-relative links to one CSS, one JS and images) and PNGs drawn at run time. */
final class Pages {

    /**
     * Served as /api/mobile/assets/pagina.css, the stylesheet that page() links.
     */
    static final String CSS = "body{font-family:sans-serif;margin:8px;color:#222}h1{font-size:1.2em}"
            + "table{border-collapse:collapse;width:100%}td,th{border:1px solid #ccc;padding:4px;text-align:left}"
            + ".valor{font-size:2em;font-weight:bold}.rodape{color:#888;font-size:.8em}img{max-width:100%}\n";

    /**
     * Served as pagina.js: application.utils.disableAnimations returns true, and the body gets the
     * class "pronto" once the DOM is loaded.
     */
    static final String JS = "var application = {utils: {disableAnimations: function () { return true; }}};\n"
            + "document.addEventListener('DOMContentLoaded', function () { document.body.className += ' pronto'; });\n";

    private Pages() {
    }

    /** A whole page: head with viewport, title, stylesheet and script; the given body. */
    static String page(String title, String scale, String cls, String body) {
        // title and scale are escaped, while cls and body go in as given, so callers pass markup
        // that is already escaped. A null scale gives initial-scale=1.0.
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=" + (scale == null ? "1.0" : esc(scale))
                + ", target-densitydpi=device-dpi\">\n<title>" + esc(title) + "</title>\n"
                + "<link rel=\"stylesheet\" href=\"/api/mobile/assets/pagina.css\">\n"
                + "<script src=\"/api/mobile/assets/pagina.js\"></script>\n</head>\n"
                + "<body class=\"" + cls + "\">\n" + body + "\n</body></html>\n";
    }

    /**
     * Header cells come from columns and each row's cells from that row's own elements in order;
     * rows are not checked against the column count. All cell text is escaped.
     */
    static String table(JsonNode columns, List<JsonNode> rows) {
        StringBuilder b = new StringBuilder("<table><tr>");
        for (JsonNode c : columns) b.append("<th>").append(esc(c.asText())).append("</th>");
        b.append("</tr>");
        for (JsonNode r : rows) {
            b.append("<tr>");
            for (JsonNode v : r) b.append("<td>").append(esc(v.asText())).append("</td>");
            b.append("</tr>");
        }
        return b.append("</table>").toString();
    }

    /**
     * Escapes the four characters that matter in element text and double-quoted attributes; null
     * gives an empty string.
     */
    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Color.decode takes codes such as "#2e7d32". Anything else, null included, throws and gets a
     * colour from the low 24 bits of the text's hash, so the same text always gives the same
     * colour.
     */
    static Color color(String s) {
        try {
            return Color.decode(s);
        } catch (RuntimeException e) {
            return new Color(String.valueOf(s).hashCode() & 0xffffff);
        }
    }

    /** A solid colour square. */
    static byte[] square(Color c, int size) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, size, size);
        return png(img);
    }

    /** Bars of the given values on white. */
    static byte[] chart(List<Double> values, Color c) throws IOException {
        // A fixed 400×240 canvas: bars share 380 px starting at x=10 and stand in a band up to 220
        // px tall whose bottom is at y=230.
        BufferedImage img = new BufferedImage(400, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 240);
        // max starts at 1, so values all below 1 are drawn against 1 rather than stretched to full
        // height.
        double max = 1;
        for (double v : values) max = Math.max(max, v);
        g.setColor(c);
        // Example: 4 values give w = 95, so bar 0 spans x 12 to 103, 91 px wide. An empty list
        // draws nothing, and a negative value gives a negative height and no bar.
        int w = values.isEmpty() ? 0 : 380 / values.size();
        for (int i = 0; i < values.size(); i++) {
            int h = (int) (220 * values.get(i) / max);
            g.fillRect(10 + i * w + 2, 230 - h, Math.max(1, w - 4), h);
        }
        return png(img);
    }

    /** A light square with one dot per [lat, lng] point. */
    static byte[] map(List<double[]> points, Color c) throws IOException {
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xe3f2fd));
        g.fillRect(0, 0, 300, 300);
        // Bounds start inverted, so the first point sets them.
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (double[] p : points) {
            minLat = Math.min(minLat, p[0]);
            maxLat = Math.max(maxLat, p[0]);
            minLng = Math.min(minLng, p[1]);
            maxLng = Math.max(maxLng, p[1]);
        }
        g.setColor(c);
        for (double[] p : points) {
            // Points map into a 260 px box with a 20 px margin, longitude to x and latitude upward
            // to y; the 1e-9 floor keeps a single point from dividing by zero and puts it at the
            // low edge. Example: longitudes from -50 to -40 put a point at -45 at x = 20 + 130 =
            // 150.
            int x = 20 + (int) (260 * (p[1] - minLng) / Math.max(1e-9, maxLng - minLng));
            int y = 280 - (int) (260 * (p[0] - minLat) / Math.max(1e-9, maxLat - minLat));
            g.fillOval(x - 6, y - 6, 12, 12);
        }
        return png(img);
    }

    /**
     * Encodes the image as PNG in memory with ImageIO.
     */
    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
