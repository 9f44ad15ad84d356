/*
 * Entry points for starting, ending and annotating app flows, plus the launch, enable,
 * enabled-state refresh and readiness-sync steps.
 */
package com.instabug.apm.appflow.manager

import com.instabug.apm.model.AppFlowModel

internal interface AppFlowController {
    fun startFlow(name: AppFlowModel)
    fun endFlow(name: AppFlowModel)
    fun setAttribute(attribute: AppFlowModel)
    fun onAppLaunch()
    fun refreshEnabledState()
    fun onEnable()
    fun initReadinessSync()
}
