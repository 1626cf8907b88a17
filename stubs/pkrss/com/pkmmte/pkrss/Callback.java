// Stand-in for the PkRSS library, which Maven Central does not serve.
package com.pkmmte.pkrss;

import java.util.List;

/**
 * Receives the stages of a feed load. All methods run on the thread that calls get().
 */
public interface Callback {

    /** Called before the feed is downloaded. */
    void onPreload();

    /** Called with the parsed articles, in feed order. */
    void onLoaded(List<Article> newArticles);

    /** Called when the download or the parse fails; get() then throws. */
    void onLoadFailed();
}
