/*
 * Reads active SIM subscriptions from the Android telephony services and reduces the one in a
 * given physical slot to a string for the Flutter side. getSimInfo and getSimId both check
 * permissions first, then reject an empty subscription list and a negative index, and then find
 * the slot by simSlotIndex. Failures are thrown as exceptions whose messages start with a code
 * such as NO_PERMISSION or INVALID_SIM_INDEX.
 */
package com.welvomex.customer

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.core.app.ActivityCompat

class SimBindingUniqueIdGenerator(private val context: Context) {
    @Deprecated("Remove this method in future versions, once new sim binding method is used everywhere")
    fun getSimInfo(simIndex: Int = -1): String {
        ensurePhonePermissions()
        val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        val activeSubscriptions = subscriptionManager.activeSubscriptionInfoList

        // The empty-list check runs before the index check, so with no SIM even a negative index
        // yields NO_ACTIVE_SIM.
        if (activeSubscriptions.isNullOrEmpty()) {
            throw IllegalStateException("NO_ACTIVE_SIM")
        }
        if (simIndex < 0) {
            throw IllegalArgumentException("NEGATIVE_SIM_INDEX: $simIndex")
        }

        // Matching is by slot, not list position: with one SIM in slot 1, index 1 succeeds and
        // index 0 falls through to INVALID_SIM_INDEX.
        activeSubscriptions.find { it.simSlotIndex == simIndex }?.let { result ->
            return formatSimInfo(result)
        }

        throw IllegalArgumentException("INVALID_SIM_INDEX: $simIndex")
    }

    @Deprecated("Remove this method in future versions, once new sim binding method is used everywhere")
    private fun formatSimInfo(subInfo: SubscriptionInfo): String {
        // Scoped to this subscription, so the operator fields below describe this SIM rather than
        // the default one.
        val telephonyManager = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
            .createForSubscriptionId(subInfo.subscriptionId)

        // Six fields in fixed order, with null written as empty, so the result always has five
        // commas, e.g. iccId,slot,simOperatorName,simOperator,networkOperatorName,networkOperator.
        return buildString {
            append(subInfo.iccId ?: "")
            append(',')
            append(subInfo.simSlotIndex)
            append(',')
            append(telephonyManager.simOperatorName ?: "")
            append(',')
            append(telephonyManager.simOperator ?: "")
            append(',')
            append(telephonyManager.networkOperatorName ?: "")
            append(',')
            append(telephonyManager.networkOperator ?: "")
        }
    }

    @Deprecated("Remove this method in future versions, once new sim binding method is used everywhere")
    fun getDeviceInfo(): String = 
        "${Build.MANUFACTURER}|${Build.MODEL}|${Build.PRODUCT}"

    fun getSimId(simIndex: Int): String {
        ensurePhonePermissions()
        val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        val activeSubscriptions = subscriptionManager.activeSubscriptionInfoList

        if (activeSubscriptions.isNullOrEmpty()) {
            throw IllegalStateException("NO_ACTIVE_SIM: $activeSubscriptions")
        }
        if (simIndex < 0) {
            throw IllegalArgumentException("NEGATIVE_SIM_INDEX: $simIndex")
        }
        
        val subscription = activeSubscriptions.find { it.simSlotIndex == simIndex }
        return subscription?.subscriptionId?.toString() 
            ?: throw IllegalArgumentException("INVALID_SIM_INDEX: $simIndex")
    }
    private fun ensurePhonePermissions() {
        if (ActivityCompat.checkSelfPermission(
                context, Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            throw IllegalStateException("NO_PERMISSION: READ_PHONE_STATE permission is required")
        }
        // From Android 11 (API 30), READ_PHONE_NUMBERS is also required, while earlier versions
        // need only READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ActivityCompat.checkSelfPermission(
                    context, Manifest.permission.READ_PHONE_NUMBERS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                throw IllegalStateException("NO_PERMISSION: READ_PHONE_NUMBERS permission is required for Android 11 and above")
            }
        }
    }
}
