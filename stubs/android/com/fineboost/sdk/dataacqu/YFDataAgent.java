// A stand-in for com.fineboost.sdk.dataacqu.YFDataAgent of a data-collection SDK (not to be had here), not
// the real thing: events are accepted and dropped.
package com.fineboost.sdk.dataacqu;

import java.util.Map;

public final class YFDataAgent {

    private static final YFDataAgent INSTANCE = new YFDataAgent();

    private YFDataAgent() {
    }

    public static YFDataAgent sharedInstance(String appKey) {
        return INSTANCE;
    }

    public void event(String eventId, Map<String, Object> params) {
    }
}
