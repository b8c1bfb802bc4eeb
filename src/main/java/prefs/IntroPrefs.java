/*
 * Keeps one flag in its own "intro" file, apart from the app settings; it reads false until
 * setIntroShown(true) has been applied.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers whether the intro has been shown. */
public class IntroPrefs {
    private final SharedPreferences prefs;

    public IntroPrefs(Context context) {
        prefs = context.getSharedPreferences("intro", Context.MODE_PRIVATE);
    }

    public boolean isIntroShown() {
        return prefs.getBoolean("introShown", false);
    }

    public void setIntroShown(boolean shown) {
        prefs.edit().putBoolean("introShown", shown).apply();
    }
}
