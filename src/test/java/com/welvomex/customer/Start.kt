/*
 * A single Robolectric test configured by system properties: a sims file, the permissions to
 * grant, device fields, channel calls and a notification id. It prints each reply so the app can
 * be exercised by hand. The helpers below are shared with MainActivityTest. A call travels from
 * send through the stub messenger to the handler MainActivity registers on its engine, and the
 * answer lands in a Reply.
 */
package com.welvomex.customer

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import java.io.File

/** The start: Robolectric plays Android and the phone, the stand-in messenger the Dart side. See README. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        // Blank lines in the file are skipped; every other line must have seven comma fields.
        System.getProperty("sims")?.let { addSims(File(it).readLines().filter(String::isNotBlank)) }
        // With no grant property, both phone permissions are granted.
        grant(System.getProperty("grant") ?: PHONE_PERMISSIONS)
        // The property needs at least three comma parts; fewer throw during destructuring.
        System.getProperty("device")?.split(',')?.let { (manufacturer, model, product) ->
            ShadowBuild.setManufacturer(manufacturer)
            ShadowBuild.setModel(model)
            ShadowBuild.setProduct(product)
        }
        val app = launch()
        System.getProperty("calls")?.split(',')?.forEach { println("$it -> ${app.send(it).text}") }
        System.getProperty("notification")?.let { println("notifications shown: ${app.tapNotification(it.toInt())}") }
    }
}

const val PHONE_PERMISSIONS = "READ_PHONE_STATE,READ_PHONE_NUMBERS"

/** Makes each line of the sims file (see README) an active SIM. */
fun addSims(lines: List<String>) {
    val context = RuntimeEnvironment.getApplication()
    val telephony = shadowOf(context.getSystemService(TelephonyManager::class.java))
    // Each SIM gets its own TelephonyManager registered under its subscription id, so
    // per-subscription lookups see its operator fields. For example,
    // "1,12,8902,OpB,40403,NetB,40404" gives slot 1, id 12 and ICCID 8902.
    shadowOf(context.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(lines.map { line ->
        val field = line.split(',')
        val id = field[1].toInt()
        val manager = Shadow.newInstanceOf(TelephonyManager::class.java)
        shadowOf(manager).apply {
            setSimOperatorName(field[3])
            setSimOperator(field[4])
            setNetworkOperatorName(field[5])
            setNetworkOperator(field[6])
        }
        telephony.setTelephonyManagerForSubscriptionId(id, manager)
        SubscriptionInfoBuilder.newBuilder().setSimSlotIndex(field[0].toInt()).setId(id).setIccId(field[2]).buildSubscriptionInfo()
    })
}

/** Grants a comma list of `android.permission.` names; "none" grants none. */
fun grant(names: String) {
    // Names are written without the "android.permission." prefix, which is added here.
    if (names == "none") return
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names.split(',').map { "android.permission.$it" }.toTypedArray())
}

/**
 * setup() runs the lifecycle through resume, so onCreate has built the engine before any send.
 */
fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

/** What came back for one call, as the Dart side sees it. */
class Reply : MethodChannel.Result {
    var value: Any? = null
    // A call that never answers leaves this text in place.
    var text = "no answer"

    override fun success(result: Any?) {
        value = result
        text = "$result"
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        text = "error $errorCode: $errorMessage ($errorDetails)"
    }

    override fun notImplemented() {
        text = "notImplemented"
    }
}

/** Sends `method` or `method:simIndex` on the app's channel, as the Dart side does. */
fun ActivityController<MainActivity>.send(call: String): Reply {
    val parts = call.split(':')
    // The part after ":" must parse as an Int, or toInt throws.
    val arguments = if (parts.size > 1) mapOf("simIndex" to parts[1].toInt()) else emptyMap()
    return Reply().also {
        get().flutterEngine!!.dartExecutor.binaryMessenger.send("com.welvomex.customer/welvomex", MethodCall(parts[0], arguments), it)
    }
}

/**
 * This throws if the service is missing.
 */
private val ActivityController<MainActivity>.notifications get() = get().getSystemService(NotificationManager::class.java)!!

fun ActivityController<MainActivity>.post(id: Int) =
    notifications.notify(id, Notification.Builder(get(), "default").setSmallIcon(android.R.drawable.ic_dialog_info).build())

/** Taps notification [id] while the app runs: Android delivers a new intent. Returns the ids still shown. */
fun ActivityController<MainActivity>.tapNotification(id: Int): List<Int> {
    post(id)
    // The app is already running, so the intent reaches onNewIntent, not onCreate. The ids read
    // afterwards show which notifications remain.
    newIntent(Intent(get(), MainActivity::class.java).putExtra("notificationId", id))
    return notifications.activeNotifications.map { it.id }
}
