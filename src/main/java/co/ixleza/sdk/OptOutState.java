/*
 * Immutable record of three opt-out flags, maidTracking, locationTracking and deviceAppTracking,
 * with value equality, a hash built from the flags and a readable text form.
 */
package co.ixleza.sdk;

public final class OptOutState {
    private final boolean deviceAppTracking;
    private final boolean locationTracking;
    private final boolean maidTracking;

    /**
     * Arguments come in the order maid, location, device app, which differs from the order the
     * fields are declared in; callers must pass them in this order.
     */
    public OptOutState(boolean maidTracking, boolean locationTracking, boolean deviceAppTracking) {
        this.maidTracking = maidTracking;
        this.locationTracking = locationTracking;
        this.deviceAppTracking = deviceAppTracking;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OptOutState)) {
            return false;
        }
        OptOutState optOutState = (OptOutState) obj;
        if (this.maidTracking != optOutState.maidTracking) {
            return false;
        }
        if (this.locationTracking != optOutState.locationTracking) {
            return false;
        }
        if (this.deviceAppTracking != optOutState.deviceAppTracking) {
            return false;
        }
        return true;
    }

    public final boolean getDeviceAppTracking() {
        return this.deviceAppTracking;
    }

    public final boolean getLocationTracking() {
        return this.locationTracking;
    }

    public final boolean getMaidTracking() {
        return this.maidTracking;
    }

    @Override
    public final int hashCode() {
        // Works out to 961*maid + 31*location + deviceApp, each flag counted as 0 or 1, so all
        // eight combinations hash differently; for example all true gives 993 and only location
        // gives 31.
        int i = (this.maidTracking ? 1 : 0) * 31;
        int i2 = (i + (this.locationTracking ? 1 : 0)) * 31;
        return i2 + (this.deviceAppTracking ? 1 : 0);
    }

    @Override
    public final String toString() {
        // The text is labelled OptOutStateReport rather than the class name, for example
        // OptOutStateReport(maidTracking=true, locationTracking=false, deviceAppTracking=false).
        StringBuilder sb = new StringBuilder();
        sb.append("OptOutStateReport(maidTracking=");
        sb.append(this.maidTracking);
        sb.append(", locationTracking=");
        sb.append(this.locationTracking);
        sb.append(", deviceAppTracking=");
        sb.append(this.deviceAppTracking);
        sb.append(')');
        return sb.toString();
    }
}
