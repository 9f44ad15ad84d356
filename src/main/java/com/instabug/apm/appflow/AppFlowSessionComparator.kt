package com.instabug.apm.appflow

import com.instabug.apm.appflow.model.AppFlow

/** Ended flows first, then by start order. */
val appFlowSessionComparator: Comparator<AppFlow> = compareBy({ !it.isEnded }, { it.id })
