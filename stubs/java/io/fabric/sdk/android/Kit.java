// Stand-in for the Fabric SDK's kit: a part started with Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);
}
