// Stand-in for the NIFCLOUD mobile backend SDK's save callback (com.nifcloud.mbaas.core), written
// from this app's callers; called on the main thread, e is null on success.
package com.nifcloud.mbaas.core;

public interface DoneCallback {
    void done(NCMBException e);
}
