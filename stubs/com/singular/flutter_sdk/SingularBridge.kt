// Stand-in for Singular's attribution SDK (not served): logs each new intent it receives.
package com.singular.flutter_sdk

import android.content.Intent
import android.util.Log

object SingularBridge {
    fun onNewIntent(intent: Intent) {
        Log.i("SingularBridge", "onNewIntent: $intent")
    }
}
