/*
 * Checks `UuidMigrator`: `migrateUuid` sends the old and new uuid together with the user's entered
 * name and email, and reports through `Request.Callbacks`. `migrate` blocks up to 10 s for the
 * first value a callback delivers and gives null on timeout. A success answers with `{"uuid":
 * <new>}`. An empty old uuid fails with `RequestException`, and the server's count of received
 * migrations stays at one.
 */
package com.instabug.library.networkv2.service

import com.instabug.early_crash.startSdk
import com.instabug.library.core.InstabugCore
import com.instabug.library.networkv2.RequestException
import com.instabug.library.networkv2.request.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.instabug.InstabugServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UuidMigratorTest {
    /** What the callbacks got: the response body, or the error. */
    private fun migrate(oldUuid: String, newUuid: String): Any? {
        val result = LinkedBlockingQueue<Any>()
        UuidMigrator.getInstance().migrateUuid(oldUuid, newUuid, object : Request.Callbacks<Any?, Any?> {
            override fun onSucceeded(response: Any?) { result.add(response!!) }
            override fun onFailed(error: Any?) { result.add(error!!) }
        })
        return result.poll(10, TimeUnit.SECONDS)
    }

    @Test
    fun theUuidMoveIsSentWithTheUsersNameAndEmail() = InstabugServer.start().use { server ->
        startSdk(server, JSONObject())
        InstabugCore.setEnteredUsername("Ada")
        InstabugCore.setEnteredEmail("ada@example.com")
        assertEquals(JSONObject().put("uuid", "new-1").toString(), migrate("old-1", "new-1"))
        // `single` fails unless exactly one migration reached the server.
        val sent = server.uuidMigrations().single()
        assertEquals(listOf("old-1", "new-1", "Ada", "ada@example.com"),
            listOf("old_uuid", "new_uuid", "name", "email").map(sent::getString))
        // With an empty old uuid the call fails and nothing more is sent.
        assertTrue(migrate("", "new-2") is RequestException)
        assertEquals(1, server.uuidMigrations().size)
    }
}
