/*
 * Keeps the vendor list screen's state in LiveData: the active filter type ("iab", "google" or
 * "general"), a list per type, purpose and general vendor maps, and whether the filter is enabled.
 * applyFilter fetches the active type's vendor JSON from the SDK, optionally narrows it by the
 * matching map, and stores the result of KotlinDetector.a as that type's list. It then hands the
 * JSON to vendorUtils and recomputes filterEnabled. VendorListLambda also writes filterEnabled
 * when the utils report a click for the active mode.
 */
package com.lansano.otpublishers.headless.UI.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.platforminfo.KotlinDetector
import com.lansano.otpublishers.headless.Internal.Preferences.b
import com.lansano.otpublishers.headless.Internal.Preferences.PreferenceStore
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils
import com.lansano.otpublishers.headless.UI.DataModels.i
import com.lansano.otpublishers.headless.UI.DataModels.k
import com.lansano.otpublishers.headless.UI.DataModels.l
import org.json.JSONObject

internal class VendorListViewModel(
    application: Application,
    private val preferences: PreferenceStore
) : AndroidViewModel(application) {

    val bannerData = MutableLiveData<l>()
    /**
     * Starts as "iab", so the first applyFilter loads the IAB list. Any other unknown value yields
     * empty JSON, and the deny check then reads the IAB list.
     */
    val filterType = MutableLiveData<String?>("iab")

    /**
     * Has no initial value and stays null until applyFilter or VendorListLambda sets it.
     */
    val filterEnabled = MutableLiveData<Boolean>()
    /**
     * Only the value 11 changes buttonColor; every other value gets the light fallback.
     */
    var themeMode = 0

    /**
     * When non-empty, it narrows the IAB source by purpose through vendorUtils, and an empty map
     * means the full IAB list. It must not be null when applyFilter runs, which unwraps it with
     * !!.
     */
    val purposeVendorMap = MutableLiveData<Map<String, String>?>(mutableMapOf())
    /**
     * When non-empty, it is passed to b.a together with the general source; when empty, the source
     * is used alone.
     */
    val generalVendorMap = MutableLiveData<Map<String, String>>(mutableMapOf())
    val iabVendorList = MutableLiveData<List<i>>()
    val googleVendorList = MutableLiveData<List<i>>()
    val generalVendorList = MutableLiveData<List<i>>()

    /**
     * Both start null and are set by VendorViewModelFactory. applyFilter tolerates null by ending
     * up with empty JSON.
     */
    var sdk: OTPublishersHeadlessSDK? = null
    var vendorUtils: OTVendorUtils? = null

    /**
     * Passed into each KotlinDetector.a call that builds the consent JSON.
     */
    var selectedVendorId = ""

    // Theme mode 11 falls back to the dark color
    val buttonColor
        get() = bannerData.value!!.a.takeIf { !it.isNullOrEmpty() } ?:
            if (themeMode == 11) "#2F2F2F" else "#FFFFFF"

    /**
     * The check ignores case, so "IAB" also matches, and a null filter type gives false.
     */
    fun isIabSelected() = "iab".equals(filterType.value, true)

    /**
     * Loads the vendor list of the selected filter type
     * and updates [filterEnabled] from its consent states
     */
    fun applyFilter() {
        // Each branch stores its list on the matching LiveData and yields the consent JSON that
        // setFilteredList receives below.
        val jsonObject: JSONObject  =  when (filterType.value) {
            "iab" -> {
                val iabVendorList: JSONObject? = if (purposeVendorMap.value!!.isNotEmpty()) {
                    // A null vendorUtils makes this null even with a non-empty map, so the branch
                    // falls back to empty JSON.
                    vendorUtils?.getVendorsByPurpose(purposeVendorMap.value!!, sdk?.getVendorListUI("iab"))
                } else {
                    sdk?.getVendorListUI("iab")
                }
                val consentJson =
                    if (iabVendorList != null) KotlinDetector.a(false, selectedVendorId, iabVendorList, iabVendorList)
                    else JSONObject()
                // this. selects the LiveData field, because the local val of the same name shadows
                // it inside this branch.
                this.iabVendorList.value = KotlinDetector.a(consentJson, false)
                consentJson
            }

            "google" -> {
                // Google vendors get no map narrowing, so the raw SDK list is used.
                val googleVendorSrc = sdk?.getVendorListUI("google")
                val consentJson =
                    if (googleVendorSrc != null) KotlinDetector.a(false, selectedVendorId, googleVendorSrc, googleVendorSrc)
                    else JSONObject()
                googleVendorList.value = KotlinDetector.a(consentJson, false)
                consentJson
            }

            "general" -> {
                val generalVendorList: JSONObject? = if (generalVendorMap.value!!.isNotEmpty()) {
                            b.a(
                                generalVendorMap.value!!, sdk?.getVendorListUI("general")
                            )
                        } else {
                            sdk?.getVendorListUI("general")
                        }
                // The general branch passes true where the IAB and Google branches pass false,
                // both here and in the list conversion.
                val consentJson  =
                    if (generalVendorList != null) KotlinDetector.a(true, selectedVendorId, generalVendorList, generalVendorList)
                    else JSONObject()
                this.generalVendorList.value = KotlinDetector.a(consentJson, true)
                consentJson
            }
            else -> JSONObject()
        }

        // A null filter type skips both setFilteredList and the filterEnabled update, so the
        // previous value stays.
        filterType.value?.let { filterType ->
            vendorUtils?.setFilteredList(filterType, jsonObject, true)

            // This when reads the properties, not the branch locals, so it sees the lists just
            // stored. Example: if the general list holds one vendor whose c is k.Deny, the result
            // is true and filterEnabled becomes false.
            val hasDontSellVendor = when(filterType) {
                "iab" -> iabVendorList.value?.any { it.c == k.Deny }
                "google" -> googleVendorList.value?.any { it.c == k.Deny }
                "general" -> generalVendorList.value?.any { it.c == k.Deny }
                else -> iabVendorList.value?.any { it.c == k.Deny }
            }
            // An unset list gives null here, so filterEnabled becomes null rather than true or
            // false.
            filterEnabled.value = hasDontSellVendor?.not()
        }
    }

    internal class VendorViewModelFactory(
        private val application: Application
    ): ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>):T {
            // The cast succeeds only when the requested class is VendorListViewModel.
            // The view model gets the SDK and the vendor utils, whose listener updates its filter.
            return VendorListViewModel(application, PreferenceStore(application)).apply {
                sdk = OTPublishersHeadlessSDK(application)
                vendorUtils = OTVendorUtils(VendorListLambda(this))
            } as T
        }
    }
}
