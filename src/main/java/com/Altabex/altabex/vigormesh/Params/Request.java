/*
 * Bundles one request: the index of the target device, a queue of FSMStates to work through, a
 * monitor flag and an Android Context. The queue is stored and returned by reference, so callers
 * that poll it consume the request's states.
 */
package com.Altabex.altabex.vigormesh.Params;

import android.content.Context;

import java.util.Queue;

public class Request {

    private Context callerContext;
    private Queue<FSMStates> states;
    private int deviceIndex;
    private boolean doMonitor = false;


    public Request(int deviceIndex, Queue<FSMStates> states, boolean doMonitor, Context applicationContext) {
        this.deviceIndex = deviceIndex;
        this.states = states;
        this.callerContext = applicationContext;
        this.doMonitor = doMonitor;
    }

    public boolean doMonitor() {
        return this.doMonitor;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public Queue<FSMStates> getStates() {
        return this.states;
    }

    public Context getCallerContext() {
        return this.callerContext;
    }
}
