/*
 * Holds one FOUND or LOST value, fixed at construction and returned by getMessage.
 */
package com.zenrorio.phoenix.stb;

public class ReceiverSearchingMessage {

    public enum Type{
        FOUND,
        LOST
    }

    private final Type type;

    public ReceiverSearchingMessage(Type type){

        this.type = type;
    }

    public Type getMessage() {
        return type;
    }
}
