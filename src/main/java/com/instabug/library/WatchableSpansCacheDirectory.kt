package com.instabug.library

import com.instabug.library.logscollection.DataWatcher

/** A cache directory kept per session, cleansed of past sessions once all its watchers consent. */
interface WatchableSpansCacheDirectory : DataWatcher
