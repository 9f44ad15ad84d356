/*
 * Merges data from a Report into a State: tags and user attributes as metadata, then console logs,
 * user data and file attachments, with attachments registered through Instabug rather than stored
 * on the State; dropLogs empties the log fields.
 */
package com.instabug.library.util

import android.net.Uri
import com.instabug.library.Feature
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore
import com.instabug.library.model.ConsoleLog
import com.instabug.library.model.Report
import com.instabug.library.model.State

private fun State.appendConsoleLogs(reportConsoleLogs: List<ConsoleLog>) {

    val jsonLogs = reportConsoleLogs.map { it.toJson() }

    appendConsoleLogs(jsonLogs)
}

private fun State.appendTags(reportTags: List<String>) {

    val tags = reportTags.joinToString (separator = ", ")

    // Existing tags gain the new ones after a comma, so "a, b" plus [c, d] gives "a, b, c, d"; a
    // null or blank value is replaced by "c, d".
    this.tags = this.tags?.takeUnless(String::isBlank)?.let { "${this.tags}, $tags" } ?: tags
}

private fun State.appendUserData(
    reportUserData: String?
): Unit? {

    // User data is copied only when the USER_DATA feature is enabled; otherwise, or when it is
    // null, the State keeps its current value.
    val reportUserData = reportUserData?.takeIf {
        InstabugCore.getFeatureState("USER_DATA") == Feature.State.ENABLED
    }

    return reportUserData?.let { this.userData = it }
}

private fun State.appendUserAttributes(attributes: HashMap<String, String>) {

    userAttributes = ReportHelper.getUserAppendedAttributes(attributes)
}

private fun updateAttachments(attachments: Map<Uri, String>) {
    attachments.forEach { Instabug.addFileAttachment(it.key, it.value) }
}

fun State.updateStateLogsAndAttachmentsFromReport(report: Report) {

    appendConsoleLogs(report.consoleLog) // append console logs

    appendUserData(report.userData) // append user data

    updateAttachments(report.fileAttachments) // add attachments
}

fun State.updateStateMetadataFromReport(report: Report) {

    appendTags(report.tags) // append tags

    appendUserAttributes(report.userAttributes) // append user attributes
}

fun State.updateFromReport(report: Report) {

    updateStateMetadataFromReport(report)
    updateStateLogsAndAttachmentsFromReport(report)
}

fun State.dropLogs() {
    networkLogs = "[]"
    instabugLog = "[]"
    clearConsoleLogs()
    clearUserSteps()
    userEvents = "[]"
}
