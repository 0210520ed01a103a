// Stand-in for the NIFCLOUD mobile backend SDK's push installation (com.nifcloud.mbaas.core),
// written from this app's callers. The current installation lives in the stand-in's local store
// (see Store), so once saved it is still found after the app restarts.
package com.nifcloud.mbaas.core;

import org.json.JSONException;
import org.json.JSONObject;

public class NCMBInstallation {
    static final String CLASS_NAME = "installation";

    private final JSONObject record;

    NCMBInstallation(JSONObject record) {
        this.record = record;
    }

    /** This device's installation: the saved one if there is one, otherwise a new unsaved one. */
    public static NCMBInstallation getCurrentInstallation() {
        JSONObject saved;
        try {
            saved = Store.currentInstallation();
        } catch (IllegalStateException noApplication) {
            saved = null; // saving it reports the error through the callback
        }
        return new NCMBInstallation(saved != null ? saved : new JSONObject());
    }

    /** Null until the installation is saved. */
    public String getObjectId() {
        return record.optString(Store.OBJECT_ID, null);
    }

    public void setDeviceToken(String deviceToken) {
        try {
            record.put("deviceToken", deviceToken);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Stores the installation (giving it an objectId the first time); the callback may be null. */
    public void saveInBackground(final DoneCallback callback) {
        NCMBException error = null;
        try {
            Store.saveCurrentInstallation(record);
        } catch (Exception e) {
            error = new NCMBException("saving the installation failed", e);
        }
        final NCMBException result = error;
        if (callback != null) {
            Store.post(() -> callback.done(result));
        }
    }
}
