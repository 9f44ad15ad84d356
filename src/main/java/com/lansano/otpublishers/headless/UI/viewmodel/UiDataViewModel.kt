/*
 * Holds a LiveData of UI data and picks a title and a description from it, preferring a nested
 * value and falling back to a top-level one when the nested value is null or empty. The nested
 * factory builds the view model from the default-user preference file. When that file flags
 * multi-profile mode, it wraps the file in a DualSharedPreferences tied to the active profile ID.
 * When no SDK is passed in, it creates one.
 */
package com.lansano.otpublishers.headless.UI.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.DataModels.a

/**
 * [AndroidViewModel] of the UI data.
 *
 * @property sdk [OTPublishersHeadlessSDK]
 * @property sharedPreferences [SharedPreferences]
 * @property uiData [LiveData] of the UI data
 */
          internal class UiDataViewModel(
                  application: Application,
                  private val sdk: OTPublishersHeadlessSDK,
                  private val sharedPreferences: SharedPreferences
          ) : AndroidViewModel(application) {

                  /**
                   * Only this class can change the value, and observers get the read-only uiData
                   * view. Nothing in this class sets it, so until a value arrives both getters
                   * return null.
                   */
                  private val _uiData = MutableLiveData<a>()
                  val uiData: LiveData<a> = _uiData

                  fun getTitle(): String? {
            val uiProperty = uiData.value
                  // Example: when t.g.c is "", takeUnless yields null and h is returned. When t, g
                  // or the whole value is null, the result is h, or null.
                  return uiProperty?.t?.g?.c.takeUnless { it.isNullOrEmpty() }
                  ?: return uiProperty?.h
          }

                  fun getDescription(): String? {
            val uiProperty = uiData.value
                  // The b() result goes through the same empty check, so an empty string from it
                  // also falls back to g.
                  return uiProperty?.t?.k?.b().takeUnless { it.isNullOrEmpty() }
                  ?: return uiProperty?.g
          }

          /**
           * A Custom Factory Provides modified [SharedPreferences]
           */
          internal class SdkViewModelFactory(
                  private val application: Application,
                  private val sdk: OTPublishersHeadlessSDK?
          ) : ViewModelProvider.Factory {

                  override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val sharedPref =
                  application.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE)
            // The flag is read from the same default-user file and defaults to false, so the plain
            // preferences are used unless the flag is stored as true.
            val sharedPreferences = if (
            application.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE)
                  .getBoolean("OT_MULTI_PROFILE_ENABLED", false)
                  ) {
                  // The wrapper gets the default file and the active profile ID, and a missing ID
                  // is passed as an empty string.
                  DualSharedPreferences(
                application, sharedPref,
                  sharedPref.getString("OT_ACTIVE_PROFILE_ID", "").orEmpty()
              )
          } else sharedPref
                  // The cast is unchecked, so every requested modelClass gets a UiDataViewModel
                  // back.
                  return UiDataViewModel(application, sdk ?: OTPublishersHeadlessSDK(application), sharedPreferences) as T
          }
    }
}
