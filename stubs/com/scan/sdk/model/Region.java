/* Stand-in for the app-scan SDK (not served here): the cloud region asked for. */
package com.scan.sdk.model;

public enum Region {
    INTL
}
