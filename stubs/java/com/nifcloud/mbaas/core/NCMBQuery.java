// Stand-in for the NIFCLOUD mobile backend SDK's query (com.nifcloud.mbaas.core), written from this
// app's callers (LoginFragment). It searches the stand-in's local store of saved objects; only
// installations can be saved, so other classes find nothing.
package com.nifcloud.mbaas.core;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NCMBQuery<T> {
    private final String className;
    private final Map<String, Object> equalTo = new LinkedHashMap<>();

    public NCMBQuery(String className) {
        this.className = className;
    }

    public void whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
    }

    /** Delivers the saved objects of this class whose fields equal the given values, on the main thread. */
    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        List<T> found = null;
        NCMBException error = null;
        try {
            found = new ArrayList<>();
            for (JSONObject record : Store.find(className, equalTo)) {
                if (NCMBInstallation.CLASS_NAME.equals(className)) {
                    found.add((T) new NCMBInstallation(record));
                }
            }
        } catch (Exception e) {
            found = null;
            error = new NCMBException("query failed", e);
        }
        final List<T> objects = found;
        final NCMBException result = error;
        Store.post(() -> callback.done(objects, result));
    }
}
