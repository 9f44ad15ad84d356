package com.lansano.otpublishers.headless.UI.UIProperty

/** A themed text; [c] is the text. */
class TextProperty(val c: String?)
