/*
 * Shared helpers for the APM Robolectric tests: starting the SDK with a known core session,
 * waiting on a condition or an executor, and reading APM tables as strings. Tests call
 * startInstabug first, then use drain or waitFor before reading results with rows.
 */
package com.instabug.apm

import android.provider.Settings
import com.instabug.apm.configuration.ApmConfigurationProviderImpl
import com.instabug.apm.di.ApmDependencies
import com.instabug.apm.handler.session.SessionObserverRegistry
import com.instabug.library.Instabug
import com.instabug.library.model.common.Session
import com.instabug.library.util.threading.PoolProvider
import org.robolectric.RuntimeEnvironment

/** Waits (up to 10 s) until [condition] holds. */
fun waitFor(condition: () -> Boolean) {
    // The deadline is checked before each 10 ms sleep, so a condition that never holds ends in an
    // IllegalStateException reading timed out after about 10 s.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
    }
}

/** Waits until the tasks already queued on the named APM executor have run. */
fun drain(executor: String) {
    // Blocks on an empty task's Future; on an executor that runs tasks one at a time, this returns
    // only after everything queued before it.
    ApmDependencies.getExecutor(executor).submit {}.get()
}

/** The rows of an APM query, each as its columns' strings. */
fun rows(sql: String, vararg args: String): List<List<String?>> =
    ApmDependencies.getDatabaseManager().openDatabase().rawQuery(sql, arrayOf(*args)).use { cursor ->
        buildList { while (cursor.moveToNext()) add((0 until cursor.columnCount).map(cursor::getString)) }
    }

/** Builds Instabug on this test's application and starts a core session. */
fun startInstabug(sessionId: String) {
    // Tasks that other SDKs' tests left on the shared main looper read the device id when activities run it.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "apm-test")
    Instabug.Builder(RuntimeEnvironment.getApplication(), "app-token").build()
    PoolProvider.getNetworkingSingleThreadExecutorService("CORE").submit {}.get() // the start's requests
    // Opens a core session with the given id, so APM data written afterwards is keyed to it;
    // sessionCount and the session_id checks read that key back.
    SessionObserverRegistry.onNewSession(object : Session { override val id = sessionId })
    noUiHangs()
}

/** Robolectric's choreographer runs frames without end while the main looper idles: UI hangs are watched in their own test. */
fun noUiHangs() {
    // Written straight into the APM preferences; aStuckFrameIsAUiHang removes this key again to
    // get the default.
    ApmDependencies.getPreferences().edit().putBoolean(ApmConfigurationProviderImpl.KEY_UI_HANGS_ENABLED, false).commit()
}
