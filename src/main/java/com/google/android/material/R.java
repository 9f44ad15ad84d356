package com.google.android.material;

/**
 * Material's R (the AAR ships none): its classes name R$attr, R$styleable and the rest as members of this class,
 * and javac looks it up when it meets them. The ids themselves are in the R$ classes beside it.
 */
public final class R {
    private R() {
    }
}
