/*
 * Runs commands one after another. addCommand wraps each command's handler in a proxy that calls
 * the original callback and then enqueues the next command with MasterController.
 * startSequenceExecution sends the first command, and once the list is empty the finisher is
 * called if one is set, so an empty sequence finishes at once.
 */
package com.zenrorio.smotritv.receiver;

import java.util.ArrayList;

public class CommandSequence {

	interface SequenceFinisher {
		void finishSeqExecution();
	};
	
	ArrayList<Command> _commandSequence = new ArrayList<Command>();
	SequenceFinisher _finisher;
	
	public void setFinisher(SequenceFinisher f) {
		_finisher = f;
	}
	
	public void addCommand(final Command cmd) {
		final CommandHandler h = cmd.getHandler();
		CommandHandler proxyHandler = new CommandHandler() {
			
			@Override
			public void OnError(CommandResult result) {
				h.OnError(result);	
				executeNextCommand();
			}
			
			@Override
			public void OnOk(CommandResult result) {
				h.OnOk(result);
				executeNextCommand();
			}
		};
		
		cmd.setHandler(proxyHandler);
		
		_commandSequence.add(cmd);
	}
	
	private void executeNextCommand() {
		
		if ( _commandSequence.isEmpty() ) {
			if ( _finisher != null ) {
				_finisher.finishSeqExecution();
			}
		} else {
			final Command cmd = _commandSequence.get(0);
			// Removing the command before enqueueing it means each command is sent at most once.
			_commandSequence.remove(0);
			
			executeCommand(cmd);
		}
	}
	
	private void executeCommand(Command cmd) {
		
		MasterController.getInstance().enqueueCommand(cmd);
	}
	
	public void startSequenceExecution() {
		executeNextCommand();
	}
}
