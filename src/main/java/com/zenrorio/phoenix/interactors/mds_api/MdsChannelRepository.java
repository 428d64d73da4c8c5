/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenrorio.phoenix.interactors.mds_api;

public class MdsChannelRepository {}
