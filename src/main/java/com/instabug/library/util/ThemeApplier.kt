/*
 * Applies an IBGTheme's fonts, text styles and colors, plus the primary color from
 * SettingsManager, to buttons, text fields, text views and backgrounds. Every method returns
 * quietly on a null view, and a null theme leaves the view's theme-driven look untouched. Colors
 * equal to DEFAULT_COLOR are treated as unset and skipped.
 */
package com.instabug.library.util

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.instabug.library.BuildFieldsProvider
import com.instabug.library.model.IBGTheme
import com.instabug.library.settings.SettingsManager

object ThemeApplier {

    /**
     * Sentinel for an unset theme color; comparisons against it decide whether a color is applied
     * at all.
     */
    const val DEFAULT_COLOR = 0

    @JvmStatic
    fun applyCtaStyle(button: Button?, theme: IBGTheme?) {
        if (button == null) {
            return
        }

        val primaryColor = SettingsManager.getInstance().primaryColor
        // A primary color of -1 is skipped and leaves the button's text color as it was.
        if (primaryColor != -1) {
            button.setTextColor(primaryColor)
        }

        if (theme != null) {
            theme.ctaTextFont?.let {
                button.setTypeface(it, theme.ctaTextStyle)
            } ?: button.setTypeface(button.typeface, theme.ctaTextStyle)
        }
    }

    @JvmStatic
    fun applyEditTextStyle(editText: EditText?, theme: IBGTheme?) {
        if (editText == null) {
            return
        }

        if (theme != null) {
            editText.setTypeface(theme.primaryTextFont ?: editText.typeface, theme.primaryTextStyle)

            if (theme.secondaryTextColor != DEFAULT_COLOR) {
                editText.setHintTextColor(theme.secondaryTextColor)
                // SRC_IN recolors the opaque parts of the background drawable with the secondary
                // color, so it matches the hint.
                editText.background.colorFilter =
                    PorterDuffColorFilter(theme.secondaryTextColor, PorterDuff.Mode.SRC_IN)
            }

            if (theme.primaryTextColor != DEFAULT_COLOR) {
                editText.setTextColor(theme.primaryTextColor)
            }
        }
    }

    @JvmStatic
    fun applyPrimaryTextStyle(textView: TextView?, theme: IBGTheme?) {
        if (theme != null) {
            applyStyle(
                textView,
                theme.primaryTextFont,
                theme.primaryTextColor,
                theme.primaryTextStyle
            )
        }
    }

    @JvmStatic
    fun applySecondaryTextStyle(textView: TextView?, theme: IBGTheme?) {
        if (theme != null) {
            applyStyle(
                textView,
                theme.secondaryTextFont,
                theme.secondaryTextColor,
                theme.secondaryTextStyle
            )
        }
    }

    @JvmStatic
    fun applyTitleStyle(textView: TextView?, theme: IBGTheme?) {
        if (theme != null) {
            // Titles share the primary font and style but take titleTextColor, so only their color
            // differs from primary text.
            applyStyle(
                textView,
                theme.primaryTextFont,
                theme.titleTextColor,
                theme.primaryTextStyle
            )
        }
    }

    private fun applyStyle(
        textView: TextView?,
        font: Typeface?,
        color: Int,
        style: Int
    ) {
        if (textView == null) {
            return
        }

        // With no font, the view's current typeface is passed back with the new style, so only
        // weight or slant changes.
        font?.let {
            textView.setTypeface(it, style)
        } ?: textView.setTypeface(textView.typeface, style)

        if (color != DEFAULT_COLOR) {
            textView.setTextColor(color)
        }
    }

    @JvmStatic
    fun setScreenBackground(view: View?, theme: IBGTheme?) {
        if (view == null) {
            return
        }

        if (theme != null && theme.backgroundColor != DEFAULT_COLOR) {
            view.setBackgroundColor(theme.backgroundColor)
        }
    }

    @SuppressLint("NewApi")
    @JvmStatic
    fun setViewBackground(view: View?, drawable: Drawable?) {
        if (view == null || drawable == null) {
            return
        }

        // View.setBackground exists from Jelly Bean on; older versions need the deprecated
        // setBackgroundDrawable, which does the same job.
        if (BuildFieldsProvider.provideBuildVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            view.background = drawable
        } else {
            @Suppress("DEPRECATION")
            view.setBackgroundDrawable(drawable)
        }
    }
}
