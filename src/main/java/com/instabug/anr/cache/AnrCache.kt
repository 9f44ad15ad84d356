/*
 * Stores unsent ANRs as one JSON file each, named by write time in milliseconds, and lists them
 * sorted by name for reading, uploading and trimming. With no application context nothing is
 * written and the list is empty.
 */
package com.instabug.anr.cache

import com.instabug.anr.model.AnrIncident
import com.instabug.library.Instabug
import com.instabug.library.internal.storage.AttachmentManager
import com.instabug.library.util.TimeUtils
import org.json.JSONObject
import java.io.File

/** The ANRs not yet sent, one JSON file each under the attachments' "anrs". */
internal object AnrCache {
    private val directory: File?
        get() = Instabug.getApplicationContext()?.let(AttachmentManager::getAttachmentInternalDirectory)
            ?.let { File(it, "anrs") }

    @JvmStatic
    fun count(): Int = files().size

    @JvmStatic
    @Synchronized
    fun add(anr: AnrIncident) {
        val dir = directory ?: return
        dir.mkdirs()
        var time = TimeUtils.currentTimeMillis()
        // A taken name moves on one millisecond, so with 1000.json present this write uses
        // 1001.json; @Synchronized keeps two concurrent adds from choosing the same name.
        while (File(dir, "$time.json").exists()) time++
        File(dir, "$time.json").writeText(anr.toJson().toString())
    }

    fun files(): List<File> = directory?.listFiles()?.sortedBy(File::getName).orEmpty()

    fun read(file: File): AnrIncident = AnrIncident.fromJson(JSONObject(file.readText()))

    /** Keeps the newest [limit] ANRs. */
    fun trimToLimit(limit: Int) = files().dropLast(limit).forEach(File::delete)
}
