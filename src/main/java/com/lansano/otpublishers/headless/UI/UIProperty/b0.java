/*
 * Holds one public text field a, which b() and toString() both return as it is.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

/**
 * A text property of the consent UI; its string form is its text.
 */
public class b0 {
    public String a;

    public String b() {
        return a;
    }

    @Override
    public String toString() {
        return a;
    }
}
