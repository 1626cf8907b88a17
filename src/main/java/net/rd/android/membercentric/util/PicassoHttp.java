package net.rd.android.membercentric.util;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * One shared Picasso, built from the application context with the default downloader.
 */
public class PicassoHttp {

    private static Picasso instance;

    private PicassoHttp() {
    }

    public static synchronized Picasso getInstance(Context context) {
        if (instance == null) {
            instance = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return instance;
    }
}
