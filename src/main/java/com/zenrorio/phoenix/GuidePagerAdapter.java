/*
 * Feeds a ViewPager with the guide pages. The page count comes from IMAGES, and each page is
 * inflated from guide_page and filled with the picture and the text at the same index. The pager
 * manages the page views through instantiateItem, destroyItem and isViewFromObject, and the key
 * object for each page is its own view.
 */
package com.zenrorio.phoenix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zenrorio.smotritv.R;

/**
 * The pages of the connection guide: a picture and a line of text each.
 */
public class GuidePagerAdapter extends PagerAdapter {
	/**
	 * IMAGES and TEXTS are parallel arrays whose entry i makes page i; getCount reads only IMAGES,
	 * so TEXTS must be at least as long.
	 */
	private static final int[] IMAGES = {R.drawable.guide_page_0, R.drawable.guide_page_1,
			R.drawable.guide_page_2, R.drawable.guide_page_3};
	private static final int[] TEXTS = {R.string.guide_page_0, R.string.guide_page_1,
			R.string.guide_page_2, R.string.guide_page_3};

	private final Context context;

	public GuidePagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return IMAGES.length;
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		// attachToRoot is false, so the page takes its layout params from container; the page is
		// then added by hand below, as the adapter must do before returning the key.
		View page = LayoutInflater.from(context).inflate(R.layout.guide_page, container, false);
		((ImageView) page.findViewById(R.id.guide_page_image)).setImageResource(IMAGES[position]);
		((TextView) page.findViewById(R.id.guide_page_text)).setText(TEXTS[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		// This holds because instantiateItem returns the page view itself as its key.
		return view == object;
	}
}
