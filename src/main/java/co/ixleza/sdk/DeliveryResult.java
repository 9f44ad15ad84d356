/*
 * Mutable tally of how many deliveries succeeded and how many failed, with value equality over
 * both counts and a brace-style text form.
 */
package co.ixleza.sdk;

public final class DeliveryResult {
    private int failed;
    private int success;

    public DeliveryResult(int success, int failed) {
        this.success = success;
        this.failed = failed;
    }

    public final void setFailed(int failed) {
        this.failed = failed;
    }

    public final void setSuccess(int success) {
        this.success = success;
    }

    public final int getFailed() {
        return this.failed;
    }

    public final int getSuccess() {
        return this.success;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeliveryResult)) {
            return false;
        }
        DeliveryResult deliveryResult = (DeliveryResult) obj;
        if (this.success != deliveryResult.success) {
            return false;
        }
        if (this.failed != deliveryResult.failed) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the counts as failed + 31 * success, which agrees with equals because both
        // compare the same two fields; for example success 2 and failed 1 give 1 + 62 = 63. The
        // setters change this value, so a result kept in a hash set or map must not be changed
        // while it is there.
        return Integer.hashCode(this.failed) + (Integer.hashCode(this.success) * 31);
    }

    @Override
    public final String toString() {
        // Produces text such as { success: 3, failed: 0 }.
        StringBuilder sb = new StringBuilder();
        sb.append("{ success: ");
        sb.append(this.success);
        sb.append(", failed: ");
        sb.append(this.failed);
        sb.append(" }");
        return sb.toString();
    }
}
