// Stand-in for Crashlytics: the crash-reporting kit handed to Fabric; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
