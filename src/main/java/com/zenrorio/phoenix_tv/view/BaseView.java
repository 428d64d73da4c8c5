/*
 * Base class for the MVP fragments here, adding an inner ViewHolder that keeps one View in a final
 * field.
 */
package com.zenrorio.phoenix_tv.view;

import android.view.View;

import com.arellomobile.mvp.MvpFragment;

public abstract class BaseView extends MvpFragment {

    protected class ViewHolder {

        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }

    }
}
