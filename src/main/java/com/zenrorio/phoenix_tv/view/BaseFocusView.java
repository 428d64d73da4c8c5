package com.zenrorio.phoenix_tv.view;

import android.view.View;

/**
 * Holds one explicit neighbour per focus direction, so focus can go to a fixed view instead of the
 * default search.
 */
public interface BaseFocusView {

    /**
     * Sets view for selected direction,
     * example:
     * for View.id = 123
     * will know that by right direction should go to
     * view.id = 321
     *
     * @param candidate next view for direction
     * @param direction direction
     */
    void setView(View candidate, int direction);

    /**
     * Returns next View based on direction
     *
     * @param direction direction
     * @return next view for direction
     * @see View#focusSearch(int)
     */
    View get(int direction);
}
