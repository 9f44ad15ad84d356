/*
 * Holds in one immutable value the colors, text styling, titles and toggle setting used to draw
 * the vendor list screen. Because it is a data class, two instances are equal when their fields
 * match, and copy can change single fields.
 */
package com.lansano.otpublishers.headless.UI.DataModels

import com.lansano.otpublishers.headless.UI.UIProperty.ButtonColorProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OTPCUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.SearchBarProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.VendorListUIProperty


/**
 * Colors and labels are nullable strings, so readers must handle a missing value; among the
 * property objects, only otPCUIProperty may be null.
 */
internal data class VendorListData(
    val pcBackgroundColor: String?,
    val vendorListUIProperty: VendorListUIProperty,
    val filterOnColor: String?,
    val filterOffColor: String?,
    val dividerColor: String?,
    val toggleTrackColor: String?,
    val toggleThumbOnColor: String?,
    val toggleThumbOffColor: String?,
    val confirmMyChoiceProperty: ButtonColorProperty,
    val pcButtonTextColor: String?,
    val vlTitleTextProperty: TextProperty,
    val pcTextColor: String?,
    val isGeneralVendorToggleEnabled: Boolean,
    val searchBarProperty: SearchBarProperty,
    val iabVendorsTitle: String?,
    val googleVendorsTitle: String?,
    val consentLabel: String?,
    val backButtonColor: String?,
    val pcButtonColor: String?,
    val vlPageHeaderTitle: TextProperty,
    val allowAllToggleTextProperty: TextProperty,
    val otPCUIProperty: OTPCUIProperty?,
    val rightChevronColor: String?
)
