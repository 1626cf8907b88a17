// Stand-in for the PkRSS library, which Maven Central does not serve.
package com.pkmmte.pkrss;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Downloads an RSS 2.0 or Atom feed and parses it into Articles: with(context).load(url).get().
 */
public class PkRSS {

    //region Constants

    private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";

    /** RFC 822 (RSS) first, then ISO 8601 (Atom, fraction of a second removed before parsing). */
    private static final String[] DATE_FORMATS = {
            "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd"
    };

    private static PkRSS singleton;

    //endregion

    //region Public Methods

    /** Get the shared instance (context is not needed) */
    public static synchronized PkRSS with(Context context) {
        if (singleton == null) {
            singleton = new PkRSS();
        }
        return singleton;
    }

    /** Start a request for the feed at url */
    public Request load(String url) {
        return new Request(url);
    }

    //endregion

    //region Request

    /**
     * A pending feed load. get() runs it on the calling thread.
     */
    public static class Request {

        private final String url;
        private Callback callback;

        Request(String url) { this.url = url; }

        public Request callback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Download and parse the feed now. The callback (if any) is told of each stage.
         * @return Articles in feed order
         * @throws IOException when the download or the parse fails
         */
        public List<Article> get() throws IOException {
            if (callback != null) callback.onPreload();
            List<Article> articles;
            try {
                // Each call downloads and parses the feed again, because this stub keeps no cache
                // of loaded feeds; PkRSS itself keeps loaded articles per URL and returns them
                // unless the request calls skipCache().
                articles = fetch(url);
            } catch (Exception e) {
                if (callback != null) callback.onLoadFailed();
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            if (callback != null) callback.onLoaded(articles);
            return articles;
        }
    }

    //endregion

    //region Private Methods

    private static List<Article> fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // external entities resolve to empty content
            db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            try (InputStream in = conn.getInputStream()) {
                return parse(db.parse(in));
            }
        } finally {
            conn.disconnect();
        }
    }

    private static List<Article> parse(Document doc) {
        List<Article> articles = new ArrayList<>();
        NodeList items = doc.getElementsByTagNameNS("*", "item");
        if (items.getLength() == 0) {
            items = doc.getElementsByTagNameNS("*", "entry");
        }
        for (int i = 0; i < items.getLength(); i++) {
            articles.add(parseItem((Element) items.item(i)));
        }
        return articles;
    }

    private static Article parseItem(Element item) {
        Article a = new Article();
        String guid = null;
        String image = null;
        for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            String name = e.getLocalName() != null ? e.getLocalName() : e.getTagName();
            String text = e.getTextContent().trim();
            if (MEDIA_NS.equals(e.getNamespaceURI())) {
                if (image == null && ("thumbnail".equals(name) || ("content".equals(name)
                        && (e.getAttribute("medium").equals("image") || e.getAttribute("type").startsWith("image"))))) {
                    image = e.getAttribute("url");
                }
                continue;
            }
            switch (name) {
                case "title": a.title = text; break;
                case "description": case "summary": a.description = text; break;
                case "encoded": case "content": a.content = text; break;
                case "guid": case "id": guid = text; break;
                case "link":
                    String rel = e.getAttribute("rel");
                    String href = e.hasAttribute("href") ? e.getAttribute("href") : text;
                    if (rel.isEmpty() || rel.equals("alternate")) a.source = Uri.parse(href);
                    break;
                case "pubDate": case "published": case "updated": case "date":
                    if (a.date == 0) a.date = parseDate(text);
                    break;
                case "author": case "creator":
                    NodeList names = e.getElementsByTagNameNS("*", "name");
                    a.author = names.getLength() > 0 ? names.item(0).getTextContent().trim() : text;
                    break;
                case "enclosure":
                    if (image == null && e.getAttribute("type").startsWith("image")) image = e.getAttribute("url");
                    break;
            }
        }
        if (a.content == null) a.content = a.description;
        if (image != null && !image.isEmpty()) a.image = Uri.parse(image);
        if (guid == null && a.source != null) guid = a.source.toString();
        a.id = guid != null ? guid.hashCode() : 0;
        return a;
    }

    private static long parseDate(String text) {
        String s = text.replaceAll("(T\\d{2}:\\d{2}:\\d{2})\\.\\d+", "$1");
        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(s).getTime();
            } catch (ParseException ignored) { }
        }
        return 0;
    }

    //endregion
}
