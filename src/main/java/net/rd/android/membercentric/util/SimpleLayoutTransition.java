package net.rd.android.membercentric.util;

import android.animation.LayoutTransition;
import android.content.Context;

/**
 * LayoutTransition with the platform's short animation duration for every change.
 */
public class SimpleLayoutTransition extends LayoutTransition {

    public SimpleLayoutTransition(Context context) {
        super();
        setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
    }
}
