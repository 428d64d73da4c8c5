/*
 * Runs commands strictly one after another through a Controller. Each added command's handler is
 * wrapped: after the original OnOk or OnError runs, the wrapper sends the next stored command.
 * When no commands remain, the finisher is called. startSequenceExecution sends the first command,
 * so commands must be added before it is called.
 */
package com.zenrorio.phoenix.stb.receiver;

import java.util.ArrayList;

public class CommandSequence {
    ArrayList<Command> _commandSequence;
    Controller executionController;
    SequenceFinisher _finisher;

    public CommandSequence(Controller executor) {
        super();
        this._commandSequence = new ArrayList<Command>();
        this.executionController = executor;
    }

    public void setFinisher(SequenceFinisher fin) {
        _finisher = fin;
    }

    public void addCommand(Command cmd) {
        final CommandHandler handler = cmd.getHandler();
        // The wrapper uses the no-argument CommandHandler constructor, so its callbacks are posted
        // to the main looper. The original handler's methods and the step to the next command
        // therefore run there, whatever the original's own background setting is.
        CommandHandler newHandler = new CommandHandler() {
            @Override
            public void OnError(CommandResult res) {
                if (handler != null)
                    handler.OnError(res);
                executeNextCommand();
            }

            @Override
            public void OnOk(CommandResult res) {
                if (handler != null)
                    handler.OnOk(res);
                executeNextCommand();
            }
        };
        cmd.setHandler(newHandler);
        _commandSequence.add(cmd);
    }

    /**
     * The head is removed before it is enqueued, so each command is sent once. Starting a sequence
     * that holds no commands calls the finisher at once.
     */
    private void executeNextCommand() {
        if (_commandSequence.isEmpty()) {
            if (_finisher != null)
                _finisher.finishSeqExecution();
            return;
        }

        Command topCommand = _commandSequence.get(0);
        _commandSequence.remove(0);
        executeCommand(topCommand);
    }

    private void executeCommand(Command cmd) {
        executionController.enqueueCommand(cmd);
    }

    public void startSequenceExecution() {
        executeNextCommand();
    }

    interface SequenceFinisher {
        void finishSeqExecution();
    }
}
