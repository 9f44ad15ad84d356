/*
 * Wraps a positive long as a visit identifier; equality, hash and toString all depend only on that
 * number.
 */
package co.ixleza.sdk;

/**
 * VisitId
 */
public final class VisitId {
    private final long value;

    /**
     * VisitId
     * @param value - must be positive
     */
    public VisitId(long value) {
        // A zero or negative value throws IllegalArgumentException after assignment, so callers
        // must check the value or catch before building one.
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
        return new StringBuilder("VisitId(value=").append(this.value).append(')').toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof VisitId) {
                if (this.value == ((VisitId) other).value) {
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
        // Long.hashCode folds the upper and lower 32 bits together, so equal values hash alike as
        // equals requires.
        return Long.hashCode(this.value);
    }
}
