/*
 * Wraps a positive long as a device identifier with value equality, so two instances holding the
 * same number are equal and hash alike.
 */
package co.ixleza.sdk;

/**
 * DeviceId
 */
public final class DeviceId {
    private final long value;

    /**
     * DeviceId
     * @param value - must be positive
     */
    public DeviceId(long value) {
        // The field is assigned before the check, but a zero or negative value throws
        // IllegalArgumentException, so no instance holding a non-positive value is returned.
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

    @Override
    public String toString() {
        return new StringBuilder("DeviceId(value=").append(this.value).append(')').toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof DeviceId) {
                if (this.value == ((DeviceId) other).value) {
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
