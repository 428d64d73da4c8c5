/*
 * Presenter for the start screen. It owns one row adapter whose row presenters are chosen by row
 * class, and it pushes banners, a recommended channel row and a popular channel row into that
 * adapter through the view. The recommended channels come from a category lookup in the channel
 * provider. The popular ones are read from the Room database off the main thread and resolved back
 * to the provider's Channel objects. Both lists are reduced to channels that have independent or
 * OTT streaming enabled. A change in the channel list rebuilds both channel rows, and EPG
 * current/following changes ask the view to refresh its program rows.
 */
package com.zenrorio.phoenix_tv.presenter.main_page;

import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix_tv.presenter.BasePresenter;
import com.zenrorio.phoenix_tv.view.main_page.BannerListRow;
import com.zenrorio.phoenix_tv.view.main_page.BannerObject;
import com.zenrorio.phoenix_tv.view.main_page.MainArrayObjectAdapter;
import com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView;
import com.zenrorio.smotritv.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * With this annotation, getViewState() returns the state object from
 * StartFragmentPresenterImpl$$ViewStateProvider rather than a view directly.
 */
@InjectViewState
public class StartFragmentPresenterImpl extends BasePresenter<StartFragmentView> implements StartFragmentPresenter {
    private final String TAG = StartFragmentPresenterImpl.class.getSimpleName();
    /**
     * The single rows adapter. Every row-setting call passes it so the view places its rows in
     * this same adapter.
     */
    private MainArrayObjectAdapter mRowsAdapter;
    /**
     * A category name passed to getCategoryKey to find the key of the recommendations category.
     */
    private final String genreRecomendation = "Рекомен";

    /**
     * The constructor builds the adapter and subscribes once to channel-list changes. Each change
     * rebuilds the recommendation and popular rows on the main thread, and errors are only logged.
     */
    public StartFragmentPresenterImpl() {

        mRowsAdapter = new MainArrayObjectAdapter(getClassPresenterSelector());
        App.getInstance().getChannelsProvider().getChannelsChangedObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    Log.d(TAG, "StartFragmentPresenterImpl: getChannelsChangedObservable");
                    updateRecomendationRow();
                    updatePopularRow();
                }, throwable -> Log.d(TAG, "StartFragmentPresenterImpl: " + throwable.getMessage()));
    }

    /**
     * The banners and both channel rows are placed into the adapter before setMainAdapter hands
     * that adapter to the view. Each call also adds a subscription that asks the view to update
     * its program rows whenever EPG current/following data changes.
     */
    @Override
    public void loadRows() {
        //set banners
        getViewState().setBanners(getBannerObjects(), mRowsAdapter);
        updateRecomendationRow();
        updatePopularRow();
        //epg
        App.getInstance().getEpgProvider()
                .getOnCurrentFollowingChangedListener()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(infos -> {
                            getViewState().updateProgramRows();
                        }, throwable -> Log.d(TAG, "loadRows: " + throwable.toString())
                );
        getViewState().setMainAdapter(mRowsAdapter);
    }

    /**
     * The list returned by the channel provider is filtered in place by prepareChannelsList before
     * the view receives it.
     */
    private void updateRecomendationRow() {
        // recommendation rows;
        getViewState().setRecommendationRow(this.prepareChannelsList(App.getInstance().getChannelsProvider().getChannels(getRecomendCategoryKey())), mRowsAdapter);
    }

    /**
     * The database query runs on the io scheduler, and the mapping and delivery run on the main
     * thread. Each stored channel is replaced by the provider's channel with the same service ID,
     * and IDs the provider no longer knows are dropped, so 3 stored channels with 1 unknown ID
     * give a 2-channel row.
     */
    public void updatePopularRow() {
        // popular rows;

        AppDatabase.Companion.getInstance(App.getContext())
                .getAllPopularsWithChannel()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(popularWithChannels -> {
                    ArrayList<Channel> popularChannels = new ArrayList<>();
                    Channel temp;
                    for (Channel channel : popularWithChannels) {
                        temp = App.getInstance().getChannelsProvider().getChannel(channel.getServiceID());
                        if (temp != null)
                            popularChannels.add(temp);
                    }

                    return popularChannels;
                })
                .subscribe(channels -> {
                    Log.d(TAG, "loadRows: update");
                    getViewState().setPopularRow(this.prepareChannelsList(channels), mRowsAdapter);
                }, throwable -> Log.d(TAG, "StartFragmentPresenterImpl: " + throwable.getMessage()));
    }

    public String getRecomendCategoryKey() {

        return App.getInstance().getChannelsProvider().getCategoryKey(genreRecomendation);
    }

    /**
     * Removes, through the iterator, every channel that has neither independent nor OTT streaming
     * enabled, so the given list must support removal. Null is returned unchanged. Example:
     * channels A (OTT only), B (neither), C (independent only) leave A and C in the same list.
     */
    private List<Channel> prepareChannelsList(List<Channel> channels) {
        if (channels != null) {
            ListIterator<Channel> channelListIterator = channels.listIterator();
            Channel channel;
            while (channelListIterator.hasNext()) {
                channel = channelListIterator.next();
                if (!channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT)
                       && !channel.isStreamingModeEnable(StreamingMode.MODE_OTT))
                    channelListIterator.remove();
            }
        }
        return channels;
    }

    /**
     * Builds the two fixed banners from drawable resources, in this order.
     */
    private List<BannerObject> getBannerObjects() {
        List<BannerObject> bannerObjects = new ArrayList<>();
        bannerObjects.add(new BannerObject(ResourceHelper.getDrawable(R.drawable.banner_mobile_02)));
        bannerObjects.add(new BannerObject(ResourceHelper.getDrawable(R.drawable.banner_3_k)));

        return bannerObjects;
    }

    /**
     * Row classes map to presenters: BannerListRow rows use the banner presenter and ListRow rows
     * use a program row presenter with the custom header presenter. The program presenter here has
     * no time headers, no fixed height and no click listener.
     */
    private ClassPresenterSelector getClassPresenterSelector() {
        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
        classPresenterSelector.addClassPresenter(BannerListRow.class, new BannerListRowPresenterImpl(0));
        ProgramsRowPresenterImpl programsRowPresenter = new ProgramsRowPresenterImpl(0);
        programsRowPresenter.setHeaderPresenter(new ProgramRowHeaderPresenter());
        classPresenterSelector.addClassPresenter(ListRow.class, programsRowPresenter);
        return classPresenterSelector;
    }

}
