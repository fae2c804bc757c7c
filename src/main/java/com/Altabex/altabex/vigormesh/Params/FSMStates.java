package com.Altabex.altabex.vigormesh.Params;

import com.Altabex.altabex.vigormesh.Constants;

/**
 * One step of a session: what to do (action), which RPC to send for SendMessage (message), which
 * UI event to post for Done (uiAction), and an optional argument such as a file name.
 */
public class FSMStates {
    /**
     * There are no setters, so a step stays as built while it waits in a session's queue.
     */
    private Constants.Actions action;
    private Constants.RequestMessages message;
    private Constants.UpdateUIAction uiAction;
    private String additionalArgument;

    /**
     * With this constructor additionalArgument stays null.
     */
    public FSMStates(Constants.Actions action, Constants.RequestMessages message, Constants.UpdateUIAction uiAction) {
        this.action = action;
        this.message = message;
        this.uiAction = uiAction;
    }

    public FSMStates(Constants.Actions action, Constants.RequestMessages message, Constants.UpdateUIAction uiAction, String additionalArgument) {
        this(action, message, uiAction);
        this.additionalArgument = additionalArgument;
    }

    public Constants.Actions getAction() {
        return action;
    }

    public Constants.RequestMessages getMessage() {
        return message;
    }

    public Constants.UpdateUIAction getUIAction() {
        return uiAction;
    }

    public String getAdditionalArgument() {
        return additionalArgument;
    }
}
