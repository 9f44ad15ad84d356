/*
 * Converts ANR exits recorded by the OS into cached incidents tied to past sessions. migrate reads
 * each old session's baseline and takes the ANR exits newer than the last migration. It gives each
 * exit to the latest session whose baseline precedes it. toIncident applies the settings by the
 * exit's importance, parses the trace and builds the incident. The result holds the kept
 * incidents, every old session's name and the timestamps of all matched exits.
 */
package com.instabug.bganr

import android.annotation.SuppressLint
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.ApplicationExitInfo
import android.content.Context
import com.instabug.anr.cache.AnrCache
import com.instabug.anr.di.AnrDiLocator
import com.instabug.anr.model.AnrIncident
import com.instabug.commons.CommonsProvider
import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.commons.models.Incident
import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.model.State
import org.json.JSONObject
import java.io.File
import java.io.InputStream

/** Turns what past sessions left behind into incidents. */
interface BgAnrProcessor {
    fun migrate(context: Context): MigrationResult
}

/**
 * Reads the ANRs that the OS recorded since the last migration and gives each to the past session
 * that was last awake before it (the newest baseline before its time). Its trace is parsed and it
 * is kept in the ANR cache: as BG_ANR when the app was not in the foreground (while background
 * ANRs are enabled), else as ANR (while ANRs come from exit records). The repro screenshots of the
 * session are its cache's own, cleansed by the plugin.
 */
@SuppressLint("NewApi")
internal class BgAnrSessionProcessor(
    private val sessionsDirectory: SessionCacheDirectory,
    private val commons: CommonsProvider,
    @Suppress("unused") private val screenshotsDirectory: WatchableSpansCacheDirectory,
    private val settings: BgAnrSettings,
) : BgAnrProcessor {

    override fun migrate(context: Context): MigrationResult {
        val sessions = sessionsDirectory.oldSessionDirectories()
        // Sessions without a numeric baseline drop out, and ascending order lets lastOrNull pick
        // the newest earlier baseline. With baselines 100 and 200, an exit at 250 goes to the
        // session at 200, while an exit at 90 matches none and is skipped.
        val baselines = sessions.mapNotNull { session -> baselineOf(session)?.let { session to it } }.sortedBy { it.second }
        val lastMigrated = AnrDiLocator.getMigratedTimeStampsHandler().lastMigrated(context)
        val incidents = mutableListOf<AnrIncident>()
        val timestamps = mutableListOf<Long>()
        commons.getExitInfos(context)
            .filter { it.reason == ApplicationExitInfo.REASON_ANR && it.timestamp > lastMigrated }
            .forEach { exit ->
                val session = baselines.lastOrNull { it.second < exit.timestamp }?.first ?: return@forEach
                // The timestamp is recorded before toIncident runs, so exits the settings reject
                // still appear in the returned timestamps.
                timestamps += exit.timestamp
                toIncident(exit, session)?.let { incident ->
                    AnrCache.add(incident)
                    incidents += incident
                }
            }
        return MigrationResult(incidents, sessions.map(File::getName), timestamps)
    }

    private fun baselineOf(session: File): Long? =
        BgAnrFileCacheDirectory.findTraceBlFile(session)?.readText()?.trim()?.toLongOrNull()

    private fun toIncident(exit: ApplicationExitInfo, session: File): AnrIncident? {
        val background = exit.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        // A background exit needs isEnabled and a foreground one needs isBackgroundEnabled; if the
        // one it needs is false, the exit yields no incident.
        if (if (background) !settings.isEnabled() else !settings.isBackgroundEnabled()) return null
        // A null or blank description falls back to the fixed message.
        val message = exit.description?.takeUnless(String::isBlank) ?: "Application Not Responding for at least 5000 ms."
        // A missing trace becomes an empty stream so parsing still runs, and use closes the stream
        // afterwards.
        val (error, threads) = (exit.traceInputStream ?: InputStream.nullInputStream())
            .use { TraceParser().parseTrace(it, message, "ANRError") }
        return AnrIncident(
            JSONObject().put("error", error).put("threads", threads).toString(),
            state = State(reportedAt = exit.timestamp),
            sessionId = session.name,
        ).apply { type = if (background) Incident.Type.BG_ANR else Incident.Type.ANR }
    }
}
