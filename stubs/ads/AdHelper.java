// Stand-in for the ad helper library's AdHelper: holds no ad, so show() shows nothing.
package ads;

import android.app.Activity;

public class AdHelper {
  public void show(Activity activity) {}
}
