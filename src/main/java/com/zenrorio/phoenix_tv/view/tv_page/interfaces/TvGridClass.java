/*
 * Names the three grid sections that the TV page callbacks report: categories, channels and
 * programs.
 */
package com.zenrorio.phoenix_tv.view.tv_page.interfaces;

public enum TvGridClass {
    CATEGORY, CHANNELS, PROGRAMS;
}
