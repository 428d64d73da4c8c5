/*
 * Holds the three availability flags gathered at startup by StartLoadUseCase; toString prints them
 * one per line for logging.
 */
package com.zenrorio.phoenix.use_cases;

public class StartLoadResult {
    public boolean isInternetAvailable;
    public boolean isMdsAvailable;
    public boolean isReceiversFound;

    @Override
    public String toString() {
        return "isInternetAvailable: " + isInternetAvailable + "\n" +
                "isMdsAvailable: " + isMdsAvailable + "\n" +
                "isReceiversFound: " + isReceiversFound;
    }
}
