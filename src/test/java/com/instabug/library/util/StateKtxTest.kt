/*
 * Checks `State.updateFromReport` and `dropLogs`. A Report's tags are appended to the state's
 * comma-separated tags, and its user data, attributes and console logs are copied. Its file
 * attachments go to Instabug's own attachments, not to the state. With the `USER_DATA` feature
 * disabled, user data is not overwritten. `dropLogs` resets four log fields to "[]" and empties
 * the console logs.
 */
package com.instabug.library.util

import android.net.Uri
import com.instabug.early_crash.startSdk
import com.instabug.library.Feature
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore
import com.instabug.library.model.ConsoleLog
import com.instabug.library.model.Report
import com.instabug.library.model.State
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.instabug.InstabugServer

@RunWith(RobolectricTestRunner::class)
class StateKtxTest {
    @Test
    fun aReportsAdditionsReachTheStateAndItsLogsCanBeDropped() = InstabugServer.start().use { server ->
        startSdk(server, JSONObject())
        val attachment = Uri.parse("file:///data/user/0/app/files/notes.txt")
        val report = Report().apply {
            tags += listOf("b", "c")
            consoleLog += ConsoleLog("screen loaded", 5L)
            userData = "vip"
            userAttributes["plan"] = "gold"
            fileAttachments[attachment] = "notes.txt"
        }
        val state = State().apply { tags = "a"; networkLogs = "[{}]"; userSteps = "[{}]" }
        state.updateFromReport(report)
        // The existing "a" is followed by the report's "b" and "c", joined by ", ".
        assertEquals("a, b, c", state.tags)
        assertEquals("vip", state.userData)
        assertEquals("gold", JSONObject(state.userAttributes!!).getString("plan"))
        assertEquals("screen loaded", state.consoleLogs.single().getString("message"))
        // The attachment is read back from `Instabug`, not from the state.
        assertEquals("notes.txt", Instabug.getFileAttachments()[attachment])

        InstabugCore.setFeatureState("USER_DATA", Feature.State.DISABLED)
        state.updateFromReport(Report().apply { userData = "other" })
        // With user data disabled, the earlier "vip" stays in place of "other".
        assertEquals("vip", state.userData)

        state.dropLogs()
        assertEquals(listOf("[]", "[]", "[]", "[]"), listOf(state.networkLogs, state.instabugLog, state.userEvents, state.userSteps))
        assertEquals(0, state.consoleLogs.size)
    }
}
