package analytics

import android.util.Log

/** Stand-in for the app's analytics service: it records each event in the log under the tag "Analytics". */
class Analytics private constructor() {
    fun event(name: String, value: String) {
        Log.i("Analytics", "$name: $value")
    }

    companion object {
        private val instance = Analytics()

        fun get() = instance
    }
}
