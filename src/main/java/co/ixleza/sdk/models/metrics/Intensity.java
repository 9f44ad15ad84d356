/*
 * Mutable holder for three integer metric totals, sum, count and max, whose equality and hash both
 * use all three fields.
 */
package co.ixleza.sdk.models.metrics;

public final class Intensity {
    private int count;
    private int max;
    private int sum;

    public Intensity() {
        // Delegates to the int constructor, which starts every total at zero.
        this(0);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(object instanceof Intensity)) {
            return false;
        }
        Intensity intensity = (Intensity) object;
        return this.sum == intensity.sum && this.count == intensity.count && this.max == intensity.max;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getMax() {
        return this.max;
    }

    public final int getSum() {
        return this.sum;
    }

    @Override
    public final int hashCode() {
        // Equivalent to (sum * 31 + count) * 31 + max, so sum=1, count=2, max=3 hashes to 1026.
        return Integer.hashCode(this.max) + (Integer.hashCode(this.sum) * 31 + Integer.hashCode(this.count)) * 31;
    }

    public final void setCount(int i) {
        this.count = i;
    }

    public final void setMax(int i) {
        this.max = i;
    }

    public final void setSum(int i) {
        this.sum = i;
    }

    @Override
    public final String toString() {
        // Produces text such as Intensity(sum=5, count=2, max=3).
        return new StringBuilder("Intensity(sum=").append(this.sum).append(", count=").append(this.count).append(", max=").append(this.max).append(')').toString();
    }

    public Intensity(int i) {
        this.sum = 0;
        this.count = 0;
        this.max = 0;
    }
}
