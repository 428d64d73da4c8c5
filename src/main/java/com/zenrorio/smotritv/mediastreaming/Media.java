/*
 * Holds one playable item: name, rating, stream and preview links, and duration in milliseconds.
 */
package com.zenrorio.smotritv.mediastreaming;

import java.io.Serializable;

public class Media implements Serializable {

    public int Rating;
    public String Name;
    public String StreamLink;
    public String PreviewImageLink;
    public long Duration = 0;

}
