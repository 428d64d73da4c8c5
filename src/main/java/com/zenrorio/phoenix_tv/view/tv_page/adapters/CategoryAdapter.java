/*
 * Shows categories as grid items with a name and an icon. Each category is a pair of id (first)
 * and display name (second). The icon resource is looked up by category name through
 * ChannelBannerProvider. When an item gains focus, the listener receives TvGridClass.CATEGORY, the
 * category id, and whether focus moved to a different item view than last time.
 */
package com.zenrorio.phoenix_tv.view.tv_page.adapters;

import android.annotation.SuppressLint;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.stb.ChannelBannerProvider;
import com.zenrorio.phoenix_tv.view.tv_page.decorators.grid.CategoriesGridDecorator;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.OnTvGridFocusChangeListener;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.TvGridClass;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {


    public static final String TAG = CategoryAdapter.class.getSimpleName();
    /**
     * The constructor replaces this initial empty list with the caller's list reference. From then
     * on, every bind, count and id lookup reads that list.
     */
    List<Pair<String, String>> categories = new ArrayList<>();
    private final OnTvGridFocusChangeListener onTvGridFocusChangeListener;
    /**
     * The last item view reported as focused. isNewFocused uses it to tell a new focus target from
     * the same view regaining focus.
     */
    private View lastFocused;

    public CategoryAdapter(OnTvGridFocusChangeListener onTvGridFocusChangeListener, List<Pair<String, String>> categories) {
        this.onTvGridFocusChangeListener = onTvGridFocusChangeListener;
        this.categories = categories;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_fragment_rv_categories_item, parent, false);
        ViewHolder itemViewHolder = new ViewHolder(inflate);
        itemViewHolder.itemView.setOnFocusChangeListener((view, isFocused) -> {
            if (isFocused) {
                // The position is read at focus time instead of being captured when the holder is
                // created, because one holder is rebound to different categories as it is
                // recycled.
                onTvGridFocusChangeListener.onFocusChange(TvGridClass.CATEGORY, categories.get(itemViewHolder.getAdapterPosition()).first, isNewFocused(view));
            }
        });
        return itemViewHolder;
    }

    /**
     * Returns true and remembers the view when it differs from the last focused one. For example,
     * focusing A, then A again, then B yields true, false, true. Views are compared by identity,
     * so a recycled view now showing another category still counts as the same view.
     */
    private boolean isNewFocused(View view) {
        boolean isNewFocused = false;
        if (lastFocused == null || lastFocused != view) {
            lastFocused = view;
            isNewFocused = true;
        }
        return isNewFocused;
    }


    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        setCategoryName(holder, position);
        loadAndSetImage(holder, position);
    }

    private void setCategoryName(@NonNull ViewHolder holder, int position) {
        holder.categoryName.setText(categories.get(position).second);
    }

    @SuppressLint("NewApi")
    private void loadAndSetImage(@NonNull ViewHolder holder, int position) {
        int id = ChannelBannerProvider.getInstance().getBitmapForCategory(categories.get(position).second);
        // An id of 0 means the provider has no icon for this category name, so the
        // undefined-category drawable is used instead.
        holder.categoryImage.setImageDrawable(App.getInstance().getDrawable(id != 0 ? id : R.drawable.ic_category_undefined));
    }

    /**
     * Maps a grid position back to the category id, the pair's first value.
     */
    public String getCategoryIdForPosition(int position) {
        return categories.get(position).first;
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Holder built on CategoriesGridDecorator.BaseViewHolder. getName exposes the name TextView as
     * a plain View.
     */
    public class ViewHolder extends CategoriesGridDecorator.BaseViewHolder {

        TextView categoryName;

        ImageView categoryImage;

        Boolean isSelected = false;


        public ViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.name);
            categoryImage = itemView.findViewById(R.id.tv_category_icon);
            initViewElements();
        }

        private void initViewElements() {

        }

        public View getName() {
            return categoryName;
        }


    }


}
