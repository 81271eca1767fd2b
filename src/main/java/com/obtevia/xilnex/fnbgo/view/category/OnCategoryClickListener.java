/*
 * Callback for category taps; position indexes the list as it is currently shown.
 */
package com.obtevia.xilnex.fnbgo.view.category;

import android.view.View;

/**
 * A tap on a menu category, by its position in the list shown.
 */
public interface OnCategoryClickListener {
    void onCategoryClick(View view, int position);
}
