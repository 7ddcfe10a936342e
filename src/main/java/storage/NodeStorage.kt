package storage

import android.content.SharedPreferences

/** Key-value storage; the app's Application opens it. */
object NodeStorage {
    lateinit var mmkv: SharedPreferences
}
