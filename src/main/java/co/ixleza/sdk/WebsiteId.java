/*
 * Wraps a positive long as a website identifier with value equality and a check for one fixed test
 * value.
 */
package co.ixleza.sdk;

/**
 * WebsiteId
 */
public final class WebsiteId {
    private final long value;

    /**
     * WebsiteId
     * @param value - must be positive
     */
    public WebsiteId(long value) {
        // Zero or negative input throws IllegalArgumentException, so each built instance holds a
        // positive value.
        this.value = value;
        if (value > 0L) {
            return;
        }

        throw new IllegalArgumentException();
    }

    /**
     * getValue
     * @return - long
     */
    public final long getValue() {
        return this.value;
    }

    /**
     * isTestWebsite
     * @return - boolean
     */
    public boolean isTestWebsite() {
        // True only for this one hard-coded value; any other positive id returns false.
        final long TEST_WEBSITE_ID = 12345L;
        return this.value == TEST_WEBSITE_ID;
    }

    @Override
    public String toString() {
        return new StringBuilder("WebsiteId(value=").append(this.value).append(')').toString();
    }

    @Override
    public boolean equals(Object other) {
        // The same object gives true. Otherwise only another WebsiteId with the same value is
        // equal, so a VisitId holding the same number is not.
        if (this != other) {
            if (other instanceof WebsiteId) {
                if (this.value == ((WebsiteId) other).value) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.value);
    }
}
