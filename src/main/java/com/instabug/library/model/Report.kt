/*
 * Mutable holder the app fills; each collection starts empty and userData starts null.
 */
package com.instabug.library.model

import android.net.Uri

/** What the app adds to a report before it is sent: tags, console logs, user data and attributes, files. */
class Report {
    val tags: MutableList<String> = mutableListOf()
    val consoleLog: MutableList<ConsoleLog> = mutableListOf()
    var userData: String? = null
    /**
     * LinkedHashMap keeps the attachments, keyed by file Uri, in the order they were added.
     */
    val fileAttachments: MutableMap<Uri, String> = LinkedHashMap()
    val userAttributes: HashMap<String, String> = HashMap()
}
