/*
 * Immutable pair of average and maximum latency values with value equality, a hash combining both,
 * and a brace-style text form.
 */
package co.ixleza.sdk;

public final class LatencyStats {
    private final int average;
    private final int max;

    public LatencyStats(int average, int max) {
        this.average = average;
        this.max = max;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LatencyStats)) {
            return false;
        }
        LatencyStats latencyStats = (LatencyStats) obj;
        if (this.average != latencyStats.average) {
            return false;
        }
        if (this.max != latencyStats.max) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computed as max + 31 * average; for example average 10 and max 40 give 40 + 310 = 350,
        // and equal objects always get equal hashes.
        return Integer.hashCode(this.max) + (Integer.hashCode(this.average) * 31);
    }

    @Override
    public final String toString() {
        // Produces text such as { average: 10, max: 40 }.
        StringBuilder sb = new StringBuilder();
        sb.append("{ average: ");
        sb.append(this.average);
        sb.append(", max: ");
        sb.append(this.max);
        sb.append(" }");
        return sb.toString();
    }
}
