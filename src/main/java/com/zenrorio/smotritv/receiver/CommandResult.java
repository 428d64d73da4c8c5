/*
 * Immutable outcome of a command: success flag, response body or error description, status code,
 * and response headers, which are null for errors.
 */
package com.zenrorio.smotritv.receiver;

import java.util.List;
import java.util.Map;

public final class CommandResult {

  public final boolean _isOk; 
  public final String _data;
  public final int _code;
  public final Map<String, List<String>> _headers;
  
  public CommandResult(boolean isOk, String data, int code, Map<String, List<String>> headers) {
    
    _isOk = isOk;
    _data = data;
    _code = code;
    _headers = headers;
  }
}
