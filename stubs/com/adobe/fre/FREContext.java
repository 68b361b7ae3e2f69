// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves; see README.
// The host (here the example and the tests) gives the context its Activity and reads back the
// status events that the extension dispatches.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
    private final List<String[]> events = new ArrayList<>();
    private Activity activity;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** Host side: the Activity that the runtime runs the app in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        synchronized (events) {
            events.add(new String[] {code, level});
        }
    }

    /** Host side: each event dispatched so far, in order, as {code, level}. */
    public List<String[]> getDispatchedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
