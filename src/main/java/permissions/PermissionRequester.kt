/*
 * Asks for one runtime permission; the answer arrives in the activity's onRequestPermissionsResult
 * under code.
 */
package permissions

import android.app.Activity
import androidx.core.app.ActivityCompat

object PermissionRequester {
    fun request(activity: Activity, code: Int, permission: String) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission), code)
    }
}
