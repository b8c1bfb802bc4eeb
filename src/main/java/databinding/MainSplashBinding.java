/*
 * Inflates main_splash once and looks up its six buttons, keeping them as final fields; getRoot
 * gives the inflated view for the caller to show. A missing id leaves its field null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brirora.alarmdonttouchmyphone.R;

/** Binding of layout main_splash. */
public final class MainSplashBinding {
    private final View root;
    public final Button chargingButton;
    public final Button fullBatteryButton;
    public final Button dontTouchButton;
    public final Button shareButton;
    public final Button privacyButton;
    public final Button rateButton;

    /**
     * Private, so the only way to get a binding is inflate.
     */
    private MainSplashBinding(View root) {
        this.root = root;
        chargingButton = root.findViewById(R.id.charging_button);
        fullBatteryButton = root.findViewById(R.id.full_battery_button);
        dontTouchButton = root.findViewById(R.id.dont_touch_button);
        shareButton = root.findViewById(R.id.share_button);
        privacyButton = root.findViewById(R.id.privacy_button);
        rateButton = root.findViewById(R.id.rate_button);
    }

    public static MainSplashBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_* attributes are dropped until the view is attached.
        return new MainSplashBinding(inflater.inflate(R.layout.main_splash, null, false));
    }

    public View getRoot() {
        return root;
    }
}
