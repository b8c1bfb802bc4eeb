/*
 * Each tag call makes a new small object; log writes at debug level under that tag through Log.d.
 */
package logging;

import android.util.Log;

/** Debug log under a tag: AppLog.tag(t).log(msg). */
public final class AppLog {
    private final String tag;

    private AppLog(String tag) {
        this.tag = tag;
    }

    public static AppLog tag(String tag) {
        return new AppLog(tag);
    }

    public void log(String message) {
        Log.d(tag, message);
    }
}
