/*
 * A tab row that maps each tab view to a pager page and drives an attached ViewPager. Tabs
 * inflated from XML arrive through addView and are numbered in arrival order, while add(Tab) uses
 * Tab.position; a click looks up that number and moves both the selection and the pager.
 * attachViewPager must run before clicks or setCurrentSelected. A global focus listener marks the
 * row activated while one of its direct children holds focus.
 */
package com.zenrorio.phoenix_tv.view;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zenrorio.phoenix.App;
import com.zenrorio.smotritv.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class TabLayout_Ver2 extends LinearLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalFocusChangeListener {

    public static final String TAG = TabLayout_Ver2.class.getSimpleName();
    private View currentSelected;
    private ViewPager viewPager;
    private boolean activeState;

    /**
     * Insertion order lets setCurrentSelected pick a tab by index from the key set; that index
     * equals the stored position only if tabs were added in position order.
     */
    private final Map<View, Integer> tabHolder = new LinkedHashMap<>();

    public TabLayout_Ver2(Context context) {
        this(context, null);
    }

    public TabLayout_Ver2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout_Ver2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    public void attachViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        // The map size before the put is the new tab's position: the third inflated tab gets 2.
        putIntoHolder(tabHolder.size(), child);
        child.setOnClickListener(this);
    }

    public void add(Tab tab) {
        View view = createChild(tab);
        putIntoHolder(tab.position, view);
        setChildClickListener(view);
        super.addView(view);
    }

    private View createChild(Tab tab) {
        FontTextView fontTextView = new FontTextView(App.getContext(), null, R.style.top_categories);
        fontTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        fontTextView.setText(tab.header);
        return fontTextView;
    }

    private void putIntoHolder(int position, View view) {
        tabHolder.put(view, position);
    }

    private int getPositionFromHolder(View view) {
        // The view must be registered; an unknown view yields null, and unboxing it throws.
        return tabHolder.get(view);
    }

    @Override
    public void onClick(View v) {
        if (viewPager != null) {
            int position = getPositionFromHolder(v);
            setCurrentSelected(position);
            viewPager.setCurrentItem(position, true);
        } else {
            Log.e(TAG, "onClick: no viewPager attached to this TabLayout");
        }
    }

    public void setChildClickListener(View view) {
        view.setOnClickListener(this);
    }

    public int getCurrentSelectedIndex() {
        // Needs setCurrentSelected to have run first.
        return tabHolder.get(currentSelected);
    }

    public View getCurrentSelected() {
        return currentSelected;
    }

    public void setCurrentSelected(int currentSelectedPosition) {
        // Clearing every tab first leaves exactly one selected.
        for (View view : tabHolder.keySet()) {
            view.setSelected(false);
        }
        View view = (View) tabHolder.keySet().toArray()[currentSelectedPosition];
        currentSelected = view;
        currentSelected.setSelected(true);
        currentSelected.requestFocus();
        // Jumps without animation; onClick follows this with an animated setCurrentItem to the
        // same page.
        viewPager.setCurrentItem(currentSelectedPosition);
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        setActiveState(indexOfChild(newFocus) != -1);
    }

    public void setActiveState(boolean activeState) {
        this.activeState = activeState;
        setActivated(activeState);
    }

    static class Tab {

        String header;
        int position;

        public Tab(String header, int position) {
            this.header = header;
            this.position = position;
        }
    }

}
