/*
 * Records every call on the content card view as a Moxy command and forwards it to the attached
 * views, so a view that attaches later can be brought up to date. Each public method builds a
 * command holding its arguments and hands it to the shared mViewCommands queue through
 * beforeApply. Only if at least one view is attached does it then call the same method on each
 * view and report afterApply. The nested command classes replay a stored call through apply. Every
 * command uses AddToEndStrategy, so calls are kept in order rather than replacing earlier ones.
 */
package com.zenrorio.phoenix_tv.view.content_card_page.interfaces;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.zenrorio.phoenix.mds_api.Models.Country;
import com.zenrorio.phoenix.mds_api.Models.Genres;
import com.zenrorio.phoenix.mds_api.Models.Staff;

import java.util.Iterator;
import java.util.List;

/**
 * Stands in for the view inside presenters: presenter calls land here, and mViews and
 * mViewCommands come from MvpViewState.
 */
public class FragmentContentCardView$$State extends MvpViewState<FragmentContentCardView> implements FragmentContentCardView {
    @Override
    public void updateYearCountry(String year, List<Country> country) {
        FragmentContentCardView$$State.UpdateYearCountryCommand updateYearCountryCommand = new FragmentContentCardView$$State.UpdateYearCountryCommand(year, country);
        // The command is queued before delivery, even when no view is attached; with
        // AddToEndStrategy it is appended, so repeated year and country updates pile up rather
        // than overwrite each other.
        this.mViewCommands.beforeApply(updateYearCountryCommand);
        // With no views attached the call only goes into the queue, and it reaches a view when one
        // attaches and the queue is replayed.
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                FragmentContentCardView view = (FragmentContentCardView)iterator.next();
                view.updateYearCountry(year, country);
            }

            // afterApply runs only when the call was delivered live, which lets the strategy
            // adjust the queue after real delivery.
            this.mViewCommands.afterApply(updateYearCountryCommand);
        }
    }

    @Override
    public void updateGenres(List<Genres> genres) {
        FragmentContentCardView$$State.UpdateGenresCommand updateGenresCommand = new FragmentContentCardView$$State.UpdateGenresCommand(genres);
        this.mViewCommands.beforeApply(updateGenresCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                FragmentContentCardView view = (FragmentContentCardView)iterator.next();
                view.updateGenres(genres);
            }

            this.mViewCommands.afterApply(updateGenresCommand);
        }
    }

    @Override
    public void updateView() {
        FragmentContentCardView$$State.UpdateViewCommand updateViewCommand = new FragmentContentCardView$$State.UpdateViewCommand();
        this.mViewCommands.beforeApply(updateViewCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                FragmentContentCardView view = (FragmentContentCardView)iterator.next();
                view.updateView();
            }

            this.mViewCommands.afterApply(updateViewCommand);
        }
    }

    @Override
    public void updateStaffPerson(Staff staff) {
        FragmentContentCardView$$State.UpdateStaffPersonCommand updateStaffPersonCommand = new FragmentContentCardView$$State.UpdateStaffPersonCommand(staff);
        this.mViewCommands.beforeApply(updateStaffPersonCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                FragmentContentCardView view = (FragmentContentCardView)iterator.next();
                view.updateStaffPerson(staff);
            }

            this.mViewCommands.afterApply(updateStaffPersonCommand);
        }

    }

    @Override
    public void updateStaffPerson(List<Staff> staff) {
        // The list overload gets its own command class, so a replay calls the List version and not
        // the single-staff one.
        FragmentContentCardView$$State.UpdateStaffPerson1Command updateStaffPerson1Command = new FragmentContentCardView$$State.UpdateStaffPerson1Command(staff);
        this.mViewCommands.beforeApply(updateStaffPerson1Command);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                FragmentContentCardView view = (FragmentContentCardView)iterator.next();
                view.updateStaffPerson(staff);
            }

            this.mViewCommands.afterApply(updateStaffPerson1Command);
        }

    }

    /**
     * Stored form of updateStaffPerson(List); it shares the tag updateStaffPerson with the
     * single-staff command, so the two overloads are told apart by class, not by tag.
     */
    public class UpdateStaffPerson1Command extends ViewCommand<FragmentContentCardView> {
        public final List<Staff> list;

        UpdateStaffPerson1Command(List<Staff> list) {
            // The tag is the method name, and the strategy decides where this command sits in the
            // queue; AddToEndStrategy keeps each one.
            super("updateStaffPerson", AddToEndStrategy.class);
            this.list = list;
        }

        /**
         * Replays the saved list on a view that is being restored or newly attached.
         */
        public void apply(FragmentContentCardView mvpView) {
            mvpView.updateStaffPerson(this.list);
        }
    }

    public class UpdateStaffPersonCommand extends ViewCommand<FragmentContentCardView> {
        public final Staff staff;

        UpdateStaffPersonCommand(Staff staff) {
            super("updateStaffPerson", AddToEndStrategy.class);
            this.staff = staff;
        }

        public void apply(FragmentContentCardView mvpView) {
            mvpView.updateStaffPerson(this.staff);
        }
    }

    /**
     * Carries no arguments; replaying it repeats a plain refresh of the view.
     */
    public class UpdateViewCommand extends ViewCommand<FragmentContentCardView> {
        UpdateViewCommand() {
            super("updateView", AddToEndStrategy.class);
        }

        public void apply(FragmentContentCardView mvpView) {
            mvpView.updateView();
        }
    }

    public class UpdateGenresCommand extends ViewCommand<FragmentContentCardView> {
        public final List<Genres> genres;

        UpdateGenresCommand(List<Genres> genres) {
            super("updateGenres", AddToEndStrategy.class);
            this.genres = genres;
        }

        public void apply(FragmentContentCardView mvpView) {
            mvpView.updateGenres(this.genres);
        }
    }

    /**
     * Replays year and country together, exactly as they were passed in one call.
     */
    public class UpdateYearCountryCommand extends ViewCommand<FragmentContentCardView> {
        public final String year;
        public final List<Country> country;

        UpdateYearCountryCommand(String year, List<Country> country) {
            super("updateYearCountry", AddToEndStrategy.class);
            this.year = year;
            this.country = country;
        }

        public void apply(FragmentContentCardView mvpView) {
            mvpView.updateYearCountry(this.year, this.country);
        }
    }
}
