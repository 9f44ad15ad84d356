package com.lansano.otpublishers.headless.UI.UIProperty

/** A UI property of the vendor list screen (used as a type by VendorListData). */
class VendorListUIProperty
