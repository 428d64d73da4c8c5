/*
 * Declares the image scaling hook that every item decorator implements.
 */
package com.zenrorio.phoenix_tv.view.tv_page.decorators.item;

interface ItemDecorator {

    void scaleImageToDimen(float scale, float startScale, TvItemDecorator.BaseViewHolder viewHolder);
}
