/*
 * Picks the file that backs a session directory by returning its file().
 */
package com.instabug.library.sessionreplay.monitoring

import com.instabug.library.internal.filestore.FileSelector
import java.io.File

internal class MonitoringFileSelector : FileSelector<SessionDirectory> {
    override fun invoke(input: SessionDirectory): File? = input.file()
}
