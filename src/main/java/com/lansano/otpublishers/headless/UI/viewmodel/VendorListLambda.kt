package com.lansano.otpublishers.headless.UI.viewmodel

import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils

/**
 * Item listener that updates [VendorListViewModel.filterEnabled]
 * when the reported vendor mode is the active filter type.
 *
 * @param reference
 */
internal class VendorListLambda(private val reference: VendorListViewModel) :
    OTVendorUtils.ItemListener {

    /**
     * consentEmpty is written straight into filterEnabled with no further check.
     */
    override fun onItemClick(vendorMode: String, consentEmpty: Boolean) {
        val vendorActiveMode = reference.filterType.value

        // Reports for any mode other than the active filter are ignored, so another tab cannot
        // change the active tab's filter state.
        if (vendorActiveMode == vendorMode) {
            reference.filterEnabled.value = consentEmpty
        }
    }
}
