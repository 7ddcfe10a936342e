/*
 * On process start, hands NodeStorage its private preferences file before any activity can read
 * it.
 */
package com.ys.clover.vpn

import android.app.Application
import storage.NodeStorage

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        NodeStorage.mmkv = getSharedPreferences("node_storage", MODE_PRIVATE)
    }
}
