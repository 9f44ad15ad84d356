/*
 * Holds a read-only set of fonts, text styles and colors, which can only be created through the
 * nested Builder because the constructor is private. Callers chain the Builder's setters and then
 * call build(), which copies the values the Builder holds at that moment into the theme.
 */
package com.instabug.library.model

import android.graphics.Typeface
import androidx.annotation.ColorInt

/**
 * A model to handle all the visuals changes for Instabug components
 */
class IBGTheme private constructor(builder: Builder) {

    /**
     * Each property is read from the builder once, at construction, so setter calls made on the
     * builder afterwards do not change a theme that was already built.
     */
    val primaryTextFont = builder.primaryTextFont
    val secondaryTextFont = builder.secondaryTextFont
    val ctaTextFont = builder.ctaTextFont

    @TextStyle	val ctaTextStyle = builder.ctaTextStyle
    @TextStyle	val primaryTextStyle = builder.primaryTextStyle
    		val primaryTextColor = builder.primaryTextColor
    @TextStyle	val secondaryTextStyle = builder.secondaryTextStyle
    		val secondaryTextColor = builder.secondaryTextColor
    		val titleTextColor = builder.titleTextColor
    		val backgroundColor = builder.backgroundColor
    		val primaryColor = builder.primaryColor
    
    class Builder {

        /**
         * The fonts stay null until their setters are called.
         */
        var primaryTextFont: Typeface? = null
        var secondaryTextFont: Typeface? = null
        var ctaTextFont: Typeface? = null

        /**
         * The text styles start at Typeface.NORMAL if never set.
         */
        @TextStyle var ctaTextStyle = Typeface.NORMAL

        @TextStyle var primaryTextStyle = Typeface.NORMAL

        @get:ColorInt
        var primaryTextColor = 0

        @TextStyle var secondaryTextStyle = Typeface.NORMAL

        @get:ColorInt
        var secondaryTextColor = 0

        @get:ColorInt
        var titleTextColor = 0

        @get:ColorInt
        var backgroundColor = 0

        @get:ColorInt
        var primaryColor = 0


        /**
         * Each setter assigns its field and returns this so calls can chain, e.g.
         * Builder().setPrimaryColor(c).setBackgroundColor(b).build().
         */
        fun setPrimaryTextFont(fontTypeface: Typeface): Builder {
            primaryTextFont = fontTypeface
            return this
        }

        fun setSecondaryTextFont(fontTypeface: Typeface): Builder {
            secondaryTextFont = fontTypeface
            return this
        }

        fun setCtaTextFont(fontTypeface: Typeface): Builder {
            ctaTextFont = fontTypeface
            return this
        }

        fun setCtaTextStyle(@TextStyle textStyle: Int): Builder {
            ctaTextStyle = textStyle
            return this
        }

        fun setPrimaryTextStyle(@TextStyle textStyle: Int): Builder {
            primaryTextStyle = textStyle
            return this
        }

        fun setPrimaryTextColor(@ColorInt primaryTextColor: Int): Builder {
            this.primaryTextColor = primaryTextColor
            return this
        }

        fun setSecondaryTextStyle(@TextStyle secondaryStyle: Int): Builder {
            secondaryTextStyle = secondaryStyle
            return this
        }

        fun setSecondaryTextColor(@ColorInt secondaryTextColor: Int): Builder {
            this.secondaryTextColor = secondaryTextColor
            return this
        }

        fun setTitleTextColor(@ColorInt titleTextColor: Int): Builder {
            this.titleTextColor = titleTextColor
            return this
        }

        fun setBackgroundColor(@ColorInt backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        fun setPrimaryColor(@ColorInt primaryColor: Int): Builder {
            this.primaryColor = primaryColor
            return this
        }

        /**
         * This can be called repeatedly, and each call creates a new theme from the current
         * builder values.
         */
        fun build(): IBGTheme = IBGTheme(this)
    }

	@Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
    annotation class TextStyle
}
