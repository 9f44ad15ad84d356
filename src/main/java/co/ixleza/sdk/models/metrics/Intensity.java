package co.ixleza.sdk.models.metrics;

import androidx.activity.BackEventCompat$$ExternalSyntheticOutline0;
import androidx.work.impl.model.SystemIdInfo$$ExternalSyntheticOutline0;

import co.ixleza.sdk.StringBuilders;

public final class Intensity {
    private int count;
    private int max;
    private int sum;

    public Intensity() {
        this(0);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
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
        return Integer.hashCode(this.max) + SystemIdInfo$$ExternalSyntheticOutline0.m(this.count, Integer.hashCode(this.sum) * 31, 31);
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
        return BackEventCompat$$ExternalSyntheticOutline0.m(StringBuilders.create("Intensity(sum=").append(this.sum).append(", count=").append(this.count).append(", max="), this.max, ')');
    }

    public Intensity(int i) {
        this.sum = 0;
        this.count = 0;
        this.max = 0;
    }
}
