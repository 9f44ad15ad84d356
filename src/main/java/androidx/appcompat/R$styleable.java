/*
 * Pairs an attribute array with index constants, so a TypedArray obtained from TextAppearance can
 * be read by position.
 */
package androidx.appcompat;

/**
 * The text-appearance attributes that Material's TabLayout reads through appcompat's R (the AAR ships none), with
 * their positions.
 */
public final class R$styleable {
    /**
     * The order here must match the two indices below; textSize is at 0 and textColor at 1.
     */
    public static int[] TextAppearance = {android.R.attr.textSize, android.R.attr.textColor};
    public static int TextAppearance_android_textSize = 0;
    public static int TextAppearance_android_textColor = 1;

    private R$styleable() {
    }
}
