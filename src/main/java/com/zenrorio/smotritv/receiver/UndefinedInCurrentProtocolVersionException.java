/*
 * A checked exception with an optional message, caught and logged in
 * ScheduledEventsRepository.parseEventsFromJSON.
 */
package com.zenrorio.smotritv.receiver;

class UndefinedInCurrentProtocolVersionException extends Exception {
	public UndefinedInCurrentProtocolVersionException() {
		super();
	}

	public UndefinedInCurrentProtocolVersionException(String message) {
		super(message);
	}
}
