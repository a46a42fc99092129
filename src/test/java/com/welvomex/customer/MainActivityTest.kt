/*
 * Robolectric tests that drive MainActivity's method channel through the launch, send, addSims,
 * grant and tapNotification helpers in Start.kt. Most tests first add SIMs, grant permissions or
 * set Build fields, then launch the activity. Each call's Reply is then checked, either by its
 * value on success or by its formatted text on error.
 */
package com.welvomex.customer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Each line lists slot, subscription id, ICCID, SIM operator name, SIM operator, network
     * operator name and network operator, in the order addSims reads them.
     */
    private val twoSims = listOf("0,11,8901,OpA,40401,NetA,40402", "1,12,8902,OpB,40403,NetB,40404")

    /**
     * Reply.error formats text as "error code: message (details)", so matching "(" plus details
     * checks that the details begin with the given reason; the text doubles as the failure
     * message.
     */
    private fun assertInternalError(details: String, reply: Reply) =
        assertTrue(reply.text, reply.text.startsWith("error INTERNAL_ERROR") && reply.text.contains("($details"))

    @Test
    fun getSimInfoGivesTheSixFieldsOfTheSimInTheAskedSlot() {
        addSims(twoSims)
        grant(PHONE_PERMISSIONS)
        // Slot 1 holds the second line, and its fields come back reordered: ICCID 8902, slot 1,
        // OpB, 40403, NetB, 40404.
        assertEquals("8902,1,OpB,40403,NetB,40404", launch().send("getSimInfo:1").value)
    }

    @Test
    fun getSimIdGivesTheSubscriptionIdAsAString() {
        addSims(twoSims)
        grant(PHONE_PERMISSIONS)
        assertEquals("11", launch().send("getSimId:0").value)
    }

    @Test
    fun getDeviceInfoJoinsManufacturerModelAndProduct() {
        ShadowBuild.setManufacturer("Acme")
        ShadowBuild.setModel("X1")
        ShadowBuild.setProduct("x1eea")
        assertEquals("Acme|X1|x1eea", launch().send("getDeviceInfo").value)
    }

    @Test
    fun getActiveSimCardsListsStringIdsAndIntSlots() {
        addSims(twoSims)
        // Ids come back as strings and slots as ints, so comparing with the wrong types would
        // fail.
        assertEquals(
            listOf(mapOf("simId" to "11", "simSlot" to 0), mapOf("simId" to "12", "simSlot" to 1)),
            launch().send("getActiveSimCards").value
        )
    }

    @Test
    fun anotherMethodIsNotImplemented() {
        assertEquals("notImplemented", launch().send("getBatteryLevel").text)
    }

    @Test
    fun aTappedNotificationIsDismissedAndTheIntentReachesSingular() {
        val app = launch()
        app.post(7)
        // Notification 7 was posted earlier, and tapping 8 posts 8 and then sends an intent
        // carrying 8. Dismissing cancels only 8, leaving [7].
        assertEquals(listOf(7), app.tapNotification(8))
        assertTrue(ShadowLog.getLogsForTag("SingularBridge").isNotEmpty())
    }

    @Test
    fun aMissingPermissionIsReportedBeforeAnySimError() {
        val app = launch()
        // The permissions are checked in this order and before the index, so -1 never reaches the
        // SIM checks.
        assertInternalError("NO_PERMISSION: READ_PHONE_STATE", app.send("getSimInfo:-1"))
        grant("READ_PHONE_STATE")
        assertInternalError("NO_PERMISSION: READ_PHONE_NUMBERS", app.send("getSimId:-1"))
    }

    @Test
    fun noActiveSimIsReportedEvenForANegativeIndex() {
        grant(PHONE_PERMISSIONS)
        val app = launch()
        assertInternalError("NO_ACTIVE_SIM", app.send("getSimInfo:-1"))
        assertInternalError("NO_ACTIVE_SIM", app.send("getSimId:-1"))
        assertTrue(app.send("getActiveSimCards").text.startsWith("error NO_SIM"))
    }

    @Test
    fun theIndexIsAPhysicalSlotAndMustBeGiven() {
        // Only the SIM in slot 1 (id 12) stays active, so slot 0 is empty even though it is the
        // first list entry.
        addSims(twoSims.drop(1))
        grant(PHONE_PERMISSIONS)
        val app = launch()
        assertEquals("12", app.send("getSimId:1").value)
        assertInternalError("INVALID_SIM_INDEX: 0", app.send("getSimInfo:0"))
        // Without ":index", send passes an empty map, and the reported index is -1.
        assertInternalError("NEGATIVE_SIM_INDEX: -1", app.send("getSimInfo"))
        assertTrue(app.send("getSimId").text.startsWith("error INTERNAL_ERROR"))
    }
}
