/*
 * Moxy view contract for the content card screen, covering year with countries, genres, staff as
 * one person or as a list, and a general refresh. FragmentContentCardView$$State records and
 * replays its calls.
 */
package com.zenrorio.phoenix_tv.view.content_card_page.interfaces;

import com.arellomobile.mvp.MvpView;
import com.zenrorio.phoenix.mds_api.Models.Country;
import com.zenrorio.phoenix.mds_api.Models.Genres;
import com.zenrorio.phoenix.mds_api.Models.Staff;

import java.util.List;

public interface FragmentContentCardView extends MvpView {
    void updateYearCountry(String year, List<Country> country);


    void updateGenres(List<Genres> genres);

    void updateView();

    void updateStaffPerson(Staff staff);

    void updateStaffPerson(List<Staff> staff);
}
