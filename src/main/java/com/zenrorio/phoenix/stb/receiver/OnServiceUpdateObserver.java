/*
 * Marker interface that is a java.util.Observer and adds no methods.
 */
package com.zenrorio.phoenix.stb.receiver;

import java.util.Observer;

public interface OnServiceUpdateObserver  extends Observer  {
}
