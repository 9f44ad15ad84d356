/*
 * Builds a mutable one-receiver property reference from the owner class, property name and
 * signature, and routes it through Reflection.mutableProperty1 before returning it as a KProperty.
 */
package com.instabug.anr.configuration;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/** The property reference of a delegated property, as the compiler builds it for a class's delegates. */
public final class c$$ExternalSyntheticOutline0 {

    private c$$ExternalSyntheticOutline0() {
    }

    public static KProperty m(Class<?> owner, String name, String signature) {
        return Reflection.mutableProperty1(new MutablePropertyReference1Impl(owner, name, signature, 0));
    }
}
