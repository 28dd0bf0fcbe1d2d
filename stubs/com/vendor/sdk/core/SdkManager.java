/* Stand-in for a vendor SDK's manager (not served here): the app only carries it in an event. */
package com.vendor.sdk.core;

public class SdkManager {
}
