/*
 * Sets up app-wide state when the process starts: settings first, then logging, then Koin, and
 * last the basket, restored once the others are ready.
 */
package ie.welvitec.welvitec_android;

import android.app.Application;

import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.model.Basket;

import timber.log.Timber;

public class WelvitecApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.init(this);
        Timber.uprootAll();
        Timber.plant(new Timber.DebugTree());
        AppModuleKt.startAppKoin(this);
        Basket.getInstance().restoreBasket();
    }
}
