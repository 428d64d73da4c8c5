// Stand-in for com.viewpagerindicator.TitlePageIndicator (ViewPagerIndicator, served only as a 2012 apklib of sources
// on the old support library): a strip showing the title of the ViewPager's current page, centred, following the pager.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
	}

	/**
	 * This accepts a pager with no adapter, unlike the library's, which throws
	 * IllegalStateException.
	 */
	public void setViewPager(ViewPager view) {
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
			viewPager.removeOnAdapterChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		viewPager.addOnAdapterChangeListener(this);
		invalidate();
	}

	/** The title shown: the current page's, or empty while the pager has no pages. */
	public CharSequence getCurrentTitle() {
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return "";
		}
		CharSequence title = adapter.getPageTitle(viewPager.getCurrentItem());
		return title == null ? "" : title;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String title = getCurrentTitle().toString();
		float baseline = (getHeight() - paint.descent() - paint.ascent()) / 2;
		canvas.drawText(title, getWidth() / 2f, baseline, paint);
	}

	/**
	 * Empty here, so the title does not follow a drag; the library's indicator redraws on each
	 * scroll offset.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
		invalidate();
	}
}
