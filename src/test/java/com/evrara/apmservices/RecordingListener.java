/*
 * Counts every callback of the services listener and keeps the last payload of each. Tests can
 * then wait on a counter, for example ready reaching 2 after a second load, and assert on what
 * arrived last.
 */
package com.evrara.apmservices;

import com.evrara.apmservices.model.APMEarn;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesListener;

/**
 * A host's services listener that records what it gets (on the main looper, which
 * StubServer.waitFor idles).
 */
public class RecordingListener implements APMServicesListener {

    /**
     * These are counters rather than flags, so a test that restarts the SDK waits for the next
     * number.
     */
    public int loading;
    public int ready;
    /**
     * Overwritten on every ready call, so it reflects only the latest one.
     */
    public boolean lastReadyWelcome;
    public int disable;
    public APMEarn earn;
    public APMUser earner;
    public APMException error;

    @Override
    public void apmServicesOnLoading() {
        loading++;
    }

    @Override
    public void apmServicesReady(boolean needWelcomeMessage) {
        ready++;
        lastReadyWelcome = needWelcomeMessage;
    }

    @Override
    public void apmServicesDisable() {
        disable++;
    }

    @Override
    public void apmServicesUserWinPoints(APMEarn earn, APMUser earner) {
        this.earn = earn;
        this.earner = earner;
    }

    @Override
    public void apmServicesShowError(APMException exception) {
        error = exception;
    }
}
