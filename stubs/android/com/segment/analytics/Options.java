// Stand-in for Segment's analytics client: which integrations receive a call.
package com.segment.analytics;

import java.util.LinkedHashMap;

public class Options extends LinkedHashMap<String, Boolean> {
    public Options setIntegration(String integration, boolean enabled) {
        put(integration, enabled);
        return this;
    }
}
