// Stand-in for the ad helper library's LoadingDialog: a plain dialog saying an ad is loading.
package admanager;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
  public LoadingDialog(Activity activity) {
    super(activity);
    TextView text = new TextView(activity);
    text.setText("Loading ad...");
    text.setPadding(48, 48, 48, 48);
    setContentView(text);
    setCancelable(false);
  }
}
