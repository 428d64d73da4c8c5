/*
 * Checked exception, optionally carrying a message, which callers must catch or declare.
 */
package com.zenrorio.phoenix.stb.receiver;

class UndefinedInCurrentProtocolVersionException extends Exception {
    public UndefinedInCurrentProtocolVersionException(){
        super();
    }
    public UndefinedInCurrentProtocolVersionException(String message){
        super(message);
    }
}
