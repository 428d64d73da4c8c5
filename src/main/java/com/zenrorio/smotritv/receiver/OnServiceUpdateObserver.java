/*
 * A java.util.Observer for service updates that adds no methods of its own.
 */
package com.zenrorio.smotritv.receiver;

import java.util.Observer;

public interface OnServiceUpdateObserver extends Observer {

}
