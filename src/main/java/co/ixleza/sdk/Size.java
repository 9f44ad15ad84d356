/*
 * Holds a width and height with value equality, hashing and a readable toString.
 */
package co.ixleza.sdk;

public final class Size {
    private int width;
    private int height;

    public Size(
            int width,
            int height
    ) {
        super();
        this.width = width;
        this.height = height;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * Equal only when the other object is a Size with the same width and height; null or any other
     * type gives false.
     */
    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Size) {
                if (this.width != ((Size)other).width) {
                    return false;
                } else if (this.height != ((Size)other).height) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the width plus the height, since Integer.hashCode returns the int
        // itself. Width 2 and height 3 give 65.
        int result = Integer.hashCode(this.width) * 31;
        return Integer.hashCode(this.height) + result;
    }

    @Override
    public String toString() {
        return new StringBuilder("Size(width=").append(this.width).append(", height=").append(this.height).append(')').toString();
    }
}
