/*
 * Stores one neighbour view per focus direction so a subclass can answer where focus goes next
 * from it. setView writes the slot picked by a View.FOCUS_* constant and get reads that slot back;
 * with any other constant setView does nothing and get returns null.
 */
package com.zenrorio.phoenix_tv.view;

import android.view.View;

public abstract class BaseFocusViewImpl implements BaseFocusView {

    /**
     * Direction slots, each null until setView fills it; setting the same direction again replaces
     * the earlier view.
     */
    private View LEFT;
    private View RIGHT;
    private View UP;
    private View DOWN;

    private View getLEFT() {
        return LEFT;
    }

    private void setLEFT(View LEFT) {
        this.LEFT = LEFT;
    }

    private View getRIGHT() {
        return RIGHT;
    }

    private void setRIGHT(View RIGHT) {
        this.RIGHT = RIGHT;
    }

    private View getUP() {
        return UP;
    }

    private void setUP(View UP) {
        this.UP = UP;
    }

    private View getDOWN() {
        return DOWN;
    }

    private void setDOWN(View DOWN) {
        this.DOWN = DOWN;
    }

    /**
     * @see BaseFocusView#setView(View, int)
     */
    @Override
    public void setView(View view, int direction) {
        switch (direction) {
            case View.FOCUS_UP:
                setUP(view);
                break;
            case View.FOCUS_DOWN:
                setDOWN(view);
                break;
            case View.FOCUS_LEFT:
                setLEFT(view);
                break;
            case View.FOCUS_RIGHT:
                setRIGHT(view);
                break;
        }
    }

    /**
     * @see BaseFocusView#get(int)
     */
    @Override
    public View get(int direction) {
        // Stays null for an unset slot or for a direction other than the four, such as
        // FOCUS_FORWARD.
        View result = null;
        switch (direction) {
            case View.FOCUS_UP:
                result = getUP();
                break;
            case View.FOCUS_DOWN:
                result = getDOWN();
                break;
            case View.FOCUS_LEFT:
                result = getLEFT();
                break;
            case View.FOCUS_RIGHT:
                result = getRIGHT();
                break;
        }
        return result;
    }
}
