/*
 * Loads the show behind an EPG event and passes its details to the content card view. updateShow
 * fetches the show on an IO thread, stores it in the shared show field on the main thread and asks
 * the view to refresh. Every other method reads that field and does nothing while it is null, so
 * they take effect only after a fetch has succeeded. Staff are resolved with one lookup per staff
 * identifier, and the three variants differ in how results reach the view.
 */
package com.zenrorio.phoenix_tv.presenter.contentcard_page;

import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.mds_api.Models.MdsEpgEvent;
import com.zenrorio.phoenix.mds_api.Models.Show;
import com.zenrorio.phoenix.mds_api.Models.Staff;
import com.zenrorio.phoenix_tv.presenter.BasePresenter;
import com.zenrorio.phoenix_tv.view.content_card_page.interfaces.FragmentContentCardView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import moe.banana.jsonapi2.ResourceIdentifier;

@InjectViewState
public class FragmentContentCardPresenter extends BasePresenter<FragmentContentCardView> {

    public static final String TAG = FragmentContentCardPresenter.class.getSimpleName();
    /**
     * Last show fetched by updateShow; null until the first successful fetch, and unchanged when a
     * fetch fails.
     */
    public Show show;

    public void updateShow(MdsEpgEvent epgEvent) {
        MDSInteractor.getInstance().getShowForId(epgEvent.getShowId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(show -> {
                    this.show = show;
                    getViewState().updateView();
                    Log.d(TAG, "updateShow: ");
                }, throwable -> {
                    Log.d(TAG, "updateShow: " + throwable.getMessage());
                    // The view is refreshed on failure too, so it redraws from whatever show held
                    // before, possibly null.
                    getViewState().updateView();
                });

    }

    public void updateStaff() {
        // Delegates to the streaming variant, so the view gets one updateStaffPerson call per
        // lookup result.
        updateStaffIterable();
    }

    public void updateStaffCollecatable(){
        // A fresh list per call keeps results from piling up across calls; with no staff
        // identifiers, collectInto still emits it empty, so the view gets an empty list.
        List<Staff> staff = new ArrayList<>();
        // fromArray wraps the single staff collection, flatMapIterable emits its identifiers one
        // by one and flatMap merges the lookups, so results can arrive in any order; the first
        // failed lookup ends the stream and the view receives nothing.
        if (show != null)
            Observable
                    .fromArray(show.getStaff())
                    .flatMapIterable(resourceIdentifiers -> resourceIdentifiers)
                    .flatMap(resourceIdentifier -> MDSInteractor.getInstance()
                            .getStaffForIds(resourceIdentifier.getId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .collectInto(staff, List::add)
                    .subscribe(list -> getViewState().updateStaffPerson(list), throwable -> Log.d(TAG, "updateStaff: " + throwable.getMessage()));
    }

    public void updateStaffIterable() {

        // Same pipeline without collecting: each lookup result reaches the view as soon as it
        // arrives, and an error stops delivery of any results still pending.
        if (show != null)
            Observable
                    .fromArray(show.getStaff())
                    .flatMapIterable(resourceIdentifiers -> resourceIdentifiers)
                    .flatMap(resourceIdentifier -> MDSInteractor.getInstance()
                            .getStaffForIds(resourceIdentifier.getId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> getViewState().updateStaffPerson(list), throwable -> Log.d(TAG, "updateStaff: " + throwable.getMessage()));
    }

    public void updateStaffIterableParallel() {
        if (show != null)
            for (ResourceIdentifier object : show.getStaff()) {
                MDSInteractor.getInstance().
                        getStaffForIds(object.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(staff -> getViewState().updateStaffPerson(staff), throwable -> {
                            Log.d(TAG, "updateStaff: " + throwable.getMessage());
                        });
            }
    }

    public void updateYearCountry() {
        if(show != null){
            getViewState().updateYearCountry(show.getYear(), show.getCountries());
        }
    }
    public void updateGenres() {
        if (show != null) {
            getViewState().updateGenres(show.getGenres());
        }

    }
}
