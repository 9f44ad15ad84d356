/*
 * Pairs one screen's metric handler with the UI trace id it was started under.
 */
package com.instabug.apm.screenloading.repo

import com.instabug.apm.handler.uitrace.uiloading.UiLoadingMetricHandler

internal data class ScreenLoadingWrapper(
    val uiLoadingMetricHandler : UiLoadingMetricHandler,
    val uiTraceId : Long
)
