package com.fenrovex.misc;

import android.view.View;

/**
 * An action bar item's view that handles the item's click itself; the activity passes the click
 * on to it.
 */
public interface ActionClickView extends View.OnClickListener {
}
