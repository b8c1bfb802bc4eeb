// Stand-in for the ad helper library's BaseApplication: the Application base class it provides.
package base;

import android.app.Application;

public class BaseApplication extends Application {}
