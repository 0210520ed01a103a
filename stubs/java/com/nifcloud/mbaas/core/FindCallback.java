// Stand-in for the NIFCLOUD mobile backend SDK's query callback (com.nifcloud.mbaas.core), written
// from this app's callers (a lambda in LoginFragment); called on the main thread, e is null on
// success and objects is null on failure.
package com.nifcloud.mbaas.core;

import java.util.List;

public interface FindCallback<T> {
    void done(List<T> objects, NCMBException e);
}
