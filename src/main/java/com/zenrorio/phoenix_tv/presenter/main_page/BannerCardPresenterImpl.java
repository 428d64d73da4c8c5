/*
 * Leanback presenter that shows a banner image at full screen width and a fixed banner height. The
 * constructor fixes that size, and onCreateViewHolder builds a main-only ImageCardView on a black
 * background. onBindViewHolder makes the card unfocusable and scales the banner bitmap to exactly
 * that size. onUnbindViewHolder drops the image references.
 */
package com.zenrorio.phoenix_tv.presenter.main_page;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.phoenix_tv.view.main_page.BannerObject;
import com.zenrorio.smotritv.R;

public class BannerCardPresenterImpl extends Presenter {
    private static final String TAG = BannerCardPresenterImpl.class.getSimpleName();
    private Drawable mDefaultCardImage;
    /**
     * Static, so every instance shares one size and the most recently built presenter sets it.
     */
    private static int CARD_WIDTH;
    private static int CARD_HEIGHT;

    public BannerCardPresenterImpl(DisplayMetrics metrics) {
        super();

        CARD_HEIGHT = ResourceHelper.getPixeDimension(R.dimen.banner_height);
        CARD_WIDTH = metrics.widthPixels;

    }

    @SuppressLint("NewApi")
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.default_program_image, null);
        ImageCardView cardView = new ImageCardView(parent.getContext());
        cardView.getMainImageView().setPadding(0, ResourceHelper.getPixeDimension(R.dimen.ll_pager_recommendation), 0, 0);
        cardView.setCardType(ImageCardView.CARD_TYPE_MAIN_ONLY);
        cardView.setBackgroundColor(parent.getResources().getColor(R.color.black));
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        BannerObject bannerObject = (BannerObject) item;
        final ImageCardView cardView = (ImageCardView) viewHolder.view;

        // Banners cannot take focus, so focus passes over them.
        cardView.setFocusable(false);
        cardView.getMainImageView().setScaleType(ImageView.ScaleType.MATRIX);
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);

        // The banner image must be a BitmapDrawable or this cast throws; the bitmap is rescaled
        // with filtering to exactly CARD_WIDTH by CARD_HEIGHT, ignoring its aspect ratio.
        Bitmap bm = ((BitmapDrawable) bannerObject.getImage()).getBitmap();
        cardView.getMainImageView().setImageDrawable(new BitmapDrawable(ResourceHelper.getResources(), Bitmap.createScaledBitmap(bm, CARD_WIDTH, CARD_HEIGHT, true)));
        cardView.getMainImageView().setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Remove references to images so that the garbage collector can free up memory
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
