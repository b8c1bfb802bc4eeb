/*
 * Wraps one private preferences file with a getter and a setter per key. Every write uses apply,
 * so a read right after in the same process sees the new value while the disk write happens later;
 * each getter supplies the default for a key never written.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in the "donttouchmyphone" preferences, which ChargingReceiver and
 * ShakeService also read directly. Lock types are "PIN", "Finger" and "khali" (none).
 */
public class AppPreferences {
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        // Opening the file by name returns the same cached instance within a process, so separate
        // AppPreferences objects share state.
        prefs = context.getSharedPreferences("donttouchmyphone", Context.MODE_PRIVATE);
    }

    /** "0" selects the bundled sound. */
    public String getRingtoneUri() {
        return prefs.getString("ringtone", "0");
    }

    public void setRingtoneUri(String uri) {
        prefs.edit().putString("ringtone", uri).apply();
    }

    /** 0 means no PIN is set. */
    public int getPin() {
        return prefs.getInt("pin", 0);
    }

    public void setPin(int pin) {
        prefs.edit().putInt("pin", pin).apply();
    }

    public String getBirthPlace() {
        return prefs.getString("birthPlace", "");
    }

    public void setBirthPlace(String birthPlace) {
        prefs.edit().putString("birthPlace", birthPlace).apply();
    }

    public int getThemeIndex() {
        return prefs.getInt("theme", 0);
    }

    public void setThemeIndex(int index) {
        prefs.edit().putInt("theme", index).apply();
    }

    /**
     * The mode string is the key itself, such as "charging"; a key never written reads false.
     */
    public boolean isEnabled(String mode) {
        return prefs.getBoolean(mode, false);
    }

    public void setEnabled(String mode, boolean enabled) {
        prefs.edit().putBoolean(mode, enabled).apply();
    }

    /**
     * Same as setEnabled("alarm", enabled).
     */
    public void setAlarmEnabled(boolean enabled) {
        prefs.edit().putBoolean("alarm", enabled).apply();
    }

    public String getUnlockMethod() {
        return prefs.getString("lockType", "khali");
    }

    public void setLockType(String lockType) {
        prefs.edit().putString("lockType", lockType).apply();
    }

    /** 1 while the PIN lock is on, else 0. */
    public int getLockMode() {
        // After setLockType("Finger") this is 0, the same as no lock.
        return "PIN".equals(getUnlockMethod()) ? 1 : 0;
    }

    public void saveFingerprintLock(String lockType, String fingerprintLock) {
        // Both keys go through one editor, so they are applied together.
        prefs.edit().putString("lockType", lockType).putString("fingerprint", fingerprintLock).apply();
    }

    public String getFingerprintLock() {
        return prefs.getString("fingerprint", "khali");
    }
}
