/*
 * Hosts the Flutter UI and answers one method channel through which Dart asks for SIM and device
 * details. configureFlutterEngine registers this activity as the channel handler and creates the
 * generator, and the getSimInfo, getSimId and getDeviceInfo cases depend on that generator.
 * getActiveSimCards queries SubscriptionManager directly instead. onMethodCall routes by method
 * name and turns any exception from a handler into an INTERNAL_ERROR reply, while onNewIntent
 * passes incoming intents to the CleverTap and Singular SDKs.
 */
package com.welvomex.customer

import android.content.Intent
import android.os.Build
import android.telephony.SubscriptionManager
import android.util.Log
import com.clevertap.android.sdk.CleverTapAPI
import com.singular.flutter_sdk.SingularBridge
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import unnamed.NotificationUtils

class MainActivity : FlutterFragmentActivity(), MethodChannel.MethodCallHandler {
    companion object {
        private const val TAG = "MainActivity"
        private const val WELVOMEX_CHANNEL = "com.welvomex.customer/welvomex"
    }

    private var methodChannel: MethodChannel? = null
    /**
     * Null until configureFlutterEngine succeeds; while it is null, the getSimInfo and getSimId
     * handlers throw, which onMethodCall reports as INTERNAL_ERROR.
     */
    private var generator: SimBindingUniqueIdGenerator? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // If setup throws, the error is only logged, and any field not yet assigned, including
        // generator, stays null.
        try {
            methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, WELVOMEX_CHANNEL).apply {
                setMethodCallHandler(this@MainActivity)
            }
            generator = SimBindingUniqueIdGenerator(this)
        } catch (e: Exception) {
            Log.e(TAG, "Error configuring FlutterEngine: ${e.message}", e)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        try {
            // Notification-click reporting and dismissal run only on Android 12 (API 31) and
            // above, but Singular receives every intent on any version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                CleverTapAPI.getDefaultInstance(applicationContext)?.pushNotificationClickedEvent(intent.extras)
                NotificationUtils.dismissNotification(intent, applicationContext)
            }
            SingularBridge.onNewIntent(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Error in onNewIntent: ${e.message}", e)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Exceptions raised by a handler, including the generator's coded IllegalStateException
        // and IllegalArgumentException, are caught below and sent to Dart as INTERNAL_ERROR, with
        // the exception message as details.
        try {
            when (call.method) {
                "getSimInfo" -> handleGetSimInfo(call, result)
                "getDeviceInfo" -> handleGetDeviceInfo(result)
                "getSimId" -> handleGetSimId(call, result)
                "getActiveSimCards" -> handleGetActiveSimCards(result)
                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in onMethodCall ${call.method}: ${e.message}", e)
            result.error("INTERNAL_ERROR", "An unexpected error occurred while calling ${call.method}", e.message)
        }
    }

    private fun handleGetSimInfo(call: MethodCall, result: MethodChannel.Result) {
        // A missing simIndex becomes -1, which the generator rejects with NEGATIVE_SIM_INDEX, so
        // callers must pass a slot index.
        val simIndex = call.argument<Int>("simIndex") ?: -1
        val info = generator?.getSimInfo(simIndex)
            ?: throw IllegalStateException("ERROR: SimBindingUniqueIdGenerator not initialized")
        result.success(info)
    }

    private fun handleGetSimId(call: MethodCall, result: MethodChannel.Result) {
        // Reading the argument as Number accepts whatever numeric type Dart sends, and a missing
        // argument throws here, reaching onMethodCall's catch.
        val simIndex = call.argument<Number>("simIndex")!!.toInt()
        val id = generator?.getSimId(simIndex)
            ?: throw IllegalStateException("ERROR: SimBindingUniqueIdGenerator not initialized")
        result.success(id)
    }

    private fun handleGetDeviceInfo(result: MethodChannel.Result) {
        // Unlike the other generator-backed handlers, a missing generator here is returned through
        // success as message text, not raised as an error.
        val info = generator?.getDeviceInfo() ?: "ERROR: SimBindingUniqueIdGenerator not initialized"
        result.success(info)
    }

    private fun handleGetActiveSimCards(result: MethodChannel.Result) {
        val subscriptionManager = getSystemService(SubscriptionManager::class.java)
        if (subscriptionManager == null) {
            result.error("UNAVAILABLE", "Could not access SubscriptionManager", null)
            return
        }

        val subscriptions = subscriptionManager.activeSubscriptionInfoList
        // A null list and an empty list are both reported as NO_SIM.
        if (subscriptions.isNullOrEmpty()) {
            result.error("NO_SIM", "No active SIM cards found", null)
            return
        }

        // Each entry holds the subscription id as a string, the same form getSimId returns, and
        // the slot as an integer, e.g. {simId: "3", simSlot: 0}.
        val simList = subscriptions.map { sub ->
            mapOf(
                "simId" to sub.subscriptionId.toString(),
                "simSlot" to sub.simSlotIndex
            )
        }

        result.success(simList)
    }
}
