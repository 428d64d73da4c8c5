/*
 * Serializable playable item that carries a name, a preview link, a stream link, a duration and a
 * rating; the duration starts at zero.
 */
package com.zenrorio.phoenix.stb.mediastreaming;

import java.io.Serializable;

public class Media implements Serializable
{
    public String Name;
    public String PreviewImageLink;
    public String StreamLink;
    public long Duration;
    public int Rating;

    public Media() {
        Duration = 0;
    }


}
