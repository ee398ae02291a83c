/*
 * Installs MultiDex while the base context is attached, so secondary dex classes load before
 * onCreate.
 */
package etop.com.sample;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class MultiDexApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
