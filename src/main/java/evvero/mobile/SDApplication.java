package evvero.mobile;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Holds the application context for the static helpers (preferences, storage) that take no
 * Context of their own, and initialises Fresco, which the layouts' SimpleDraweeViews need.
 */
public class SDApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        setContext(this);
        Fresco.initialize(this);
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context != null ? context.getApplicationContext() : null;
    }
}
