/*
 * Replacement for LitePal (not served on Maven Central): the application class named in the
 * manifest, which hands LitePal the application context.
 */
package org.litepal;

import android.app.Application;

public class LitePalApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }
}
