/* Stand-in for the app-scan SDK (not served here): whether an app comes from its known maker. */
package com.scan.engine.model;

public enum LegitState {
    GOOD, UNKNOWN, BAD
}
