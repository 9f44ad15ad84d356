/*
 * Exercises `DiskLogWriter`, which appends one line to a log file either synchronously through
 * `writeLogs` or asynchronously through `executeAsync` with a `DiskOperationCallback`. Lines are
 * stored encrypted and separated by "\n\r". `decrypt` reverses that with the SDK's static key:
 * each line is Base64 whose first `IV_LENGTH` bytes are the GCM IV and whose rest is the
 * ciphertext with a 128-bit tag. The second test covers a low-memory write that stores nothing and
 * an asynchronous write into a missing directory.
 */
package com.instabug.library.logging.disklogs

import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.util.Base64
import com.instabug.early_crash.startSdk
import com.instabug.library.encryption.EncryptionManager
import com.instabug.library.internal.storage.operation.DiskOperationCallback
import com.instabug.library.settings.SettingsManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.instabug.InstabugServer
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class DiskLogsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Each event of an asynchronous write: the Uri of onSuccess or the throwable of onFailure. */
    private fun writeAsync(file: File, line: String): LinkedBlockingQueue<Any> {
        // Callbacks may run on another thread, so results go through a blocking queue that the
        // test polls with a timeout.
        val events = LinkedBlockingQueue<Any>()
        DiskLogWriter(file, line).executeAsync(app, object : DiskOperationCallback<Any?> {
            override fun onSuccess(result: Any?) { events.add(result!!) }
            override fun onFailure(throwable: Throwable) { events.add(throwable) }
        })
        return events
    }

    private fun decrypt(line: String): String {
        // The key is stored as Base64 in the SDK's settings preferences.
        val key = app.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)
            .getString(EncryptionManager.KEY_STATIC_KEY, null)!!
        val bytes = Base64.decode(line, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(EncryptionManager.TRANSFORMATION)
        // The IV is the first `IV_LENGTH` bytes of the decoded line, and the tag is 128 bits.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"),
            GCMParameterSpec(128, bytes, 0, EncryptionManager.IV_LENGTH))
        // Only the bytes after the IV are decrypted.
        return String(cipher.doFinal(bytes, EncryptionManager.IV_LENGTH, bytes.size - EncryptionManager.IV_LENGTH))
    }

    @Test
    fun linesAreAppendedToTodaysFileEncryptedWithTheSdksOwnKey() = InstabugServer.start().use { server ->
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()) // the framework's "today" (DateUtils) is the SDK's
        startSdk(server, JSONObject())
        val dir = File(app.filesDir, "disk_logs").apply { mkdirs() }
        // Asks for today's file, which must already be known after start.
        val file = DiskLogFiles.getLatestLogFile(dir)!!
        assertEquals(Uri.fromFile(file), DiskLogWriter(file, "first line").writeLogs(app))
        // A write must not switch to another file on the same day.
        assertEquals(file, DiskLogFiles.getLatestLogFile(dir))
        // Waits up to 10 s for the async result. A timeout would give null and fail the
        // comparison.
        assertEquals(Uri.fromFile(file), writeAsync(file, "second, line").poll(10, TimeUnit.SECONDS))
        // The trailing separator leaves an empty piece, which is filtered out. The comma in the
        // second line stays inside it.
        val lines = file.readText().split("\n\r").filter(String::isNotEmpty)
        assertEquals(listOf("first line", "second, line"), lines.map(::decrypt))
    }

    @Test
    fun lowMemoryWritesNothingAndAMissingDirectoryFailsTheWrite() {
        val file = File(app.filesDir, "low.txt")
        val memory = ActivityManager.MemoryInfo().apply { lowMemory = true }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setMemoryInfo(memory)
        // Under low memory the write still returns the file's Uri but creates nothing.
        assertEquals(Uri.fromFile(file), DiskLogWriter(file, "line").writeLogs(app))
        assertTrue(!file.exists())
        // Low memory is turned off so the async write reaches the file system. The missing parent
        // directory then fails it with `FileNotFoundException`, reported through `onFailure`.
        memory.lowMemory = false
        val events = writeAsync(File(app.filesDir, "missing/1.txt"), "line")
        assertTrue(events.poll(10, TimeUnit.SECONDS) is FileNotFoundException)
    }
}
