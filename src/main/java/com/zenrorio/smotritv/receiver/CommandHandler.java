/*
 * Takes a command's outcome through reply or errorMessage, wraps it in a CommandResult and
 * dispatches it to OnOk or OnError, which subclasses override and which do nothing by default. The
 * constructor flag picks the thread: a new thread per result when true, otherwise the main looper.
 */
package com.zenrorio.smotritv.receiver;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

public class CommandHandler {

  private final boolean _inBackground;
  
  public CommandHandler(boolean bDoInBackground) {
    
    _inBackground = bDoInBackground;
  }

  public CommandHandler() {
    
    this(false);
  }
  
  final public void errorMessage(final int code, final String description) {

    // Error results carry no headers.
    handleResult(new CommandResult(false, description, code, null));
  }

  final public void reply(final int code, final String body, final Map<String, List<String>> headers_) {
    handleResult(new CommandResult(true, body, code, headers_));
  }

  protected final void callResult(CommandResult result) {
    if (result._isOk) {
      this.OnOk(result);
    } else {
      this.OnError(result);
    }
  }

  private void handleResult(final CommandResult result) {
    Runnable action = new Runnable() {

      @Override
      public void run() {
        callResult(result);
      }
    };

    if ( _inBackground ) {
      new Thread(action).start();
    } else {
      new Handler(Looper.getMainLooper()).post(action);
    }
  }
  
  public void OnError(CommandResult result) {
  }

  public void OnOk(CommandResult result) {
  }

}
