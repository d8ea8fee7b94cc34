// Stand-in for Fabric: crash reporting is not set up here; the kits it is given are not used.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
