/*
 * Builds the request parameters from the device model, the SDK level and the default locale's
 * language, read anew on each call.
 */
package params

import android.os.Build
import java.util.Locale

/** The parameters every request carries. */
object CommonParams {
    fun build(): Map<String, String> = mapOf(
        "model" to Build.MODEL,
        "sdk" to Build.VERSION.SDK_INT.toString(),
        "lang" to Locale.getDefault().language
    )
}
