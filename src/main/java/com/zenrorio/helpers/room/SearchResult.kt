/*
 * Holds the matched channels and programs together as one search result.
 */
package com.zenrorio.helpers.room

data class SearchResult(
    var channel: List<com.zenrorio.phoenix.Channel>,
    var program: List<MdsProgram>
)
