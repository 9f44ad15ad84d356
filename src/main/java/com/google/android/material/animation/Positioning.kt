/*
 * Decides whether two Kotlin type markers are strictly, structurally equal, with every query going
 * through the supplied TypeSystemContext. strictEqualTypes is the public entry point and sorts
 * each pair into simple or flexible types. Simple types are compared field by field in
 * strictEqualSimpleTypes, which calls back into strictEqualTypesInternal for each type argument,
 * so nested types are checked recursively.
 */
package com.google.android.material.animation

import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeArgumentMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeSystemContext

public object Positioning {
    private fun strictEqualSimpleTypes(context: TypeSystemContext, a: SimpleTypeMarker, b: SimpleTypeMarker): Boolean {
        with(context) {
            if (!(argumentsCount(a) == argumentsCount(b))
                || !(isMarkedNullable(a) == isMarkedNullable(b))
            ) {
                return false
            }

            // A definitely-not-null type and an ordinary one differ here even when their
            // constructors and nullability flags match.
            if ((asDefinitelyNotNullType(a) == null) != (asDefinitelyNotNullType(b) == null)) {
                return false
            }

            if (!areEqualTypeConstructors(typeConstructor(a), typeConstructor(b))) {
                return false
            }

            if (identicalArguments(a, b)) {
                return true
            }

            // Argument counts already matched, so every index is valid for b too.
            for (i in 0 until argumentsCount(a)) {
                val aArgument: TypeArgumentMarker = getArgument(a, i)
                val bArgument: TypeArgumentMarker = getArgument(b, i)
                if (!(isStarProjection(aArgument) == isStarProjection(bArgument))) return false
                // Star projections carry no variance or type, so matching stars need no further
                // check.
                if (isStarProjection(aArgument)) continue
                if (!(getVariance(aArgument) == getVariance(bArgument))) return false
                if (!strictEqualTypesInternal(context, getType(aArgument), getType(bArgument))) return false
            }

            return true
        }
    }

    @JvmStatic
    public fun strictEqualTypes(context: TypeSystemContext, a: KotlinTypeMarker, b: KotlinTypeMarker): Boolean {
        return strictEqualTypesInternal(context, a, b)
    }

    private fun strictEqualTypesInternal(context: TypeSystemContext, a: KotlinTypeMarker, b: KotlinTypeMarker): Boolean {
        // Reference identity short-circuits the structural walk.
        if (a === b) return true

        with(context) {
            val simpleA = asSimpleType(a)
            val simpleB = asSimpleType(b)
            if (simpleA != null && simpleB != null) {
                return strictEqualSimpleTypes(context, simpleA, simpleB)
            }

            val flexibleA = asFlexibleType(a)
            val flexibleB = asFlexibleType(b)
            // Flexible types are equal only when both their lower and upper bounds are strictly
            // equal.
            if (flexibleA != null && flexibleB != null) {
                return strictEqualSimpleTypes(
                    context,
                    lowerBound(flexibleA),
                    lowerBound(flexibleB)
                ) && strictEqualSimpleTypes(
                    context,
                    upperBound(flexibleA),
                    upperBound(flexibleB),
                )
            }
        }

        // A simple type paired with a flexible one lands here and is never equal.
        return false
    }
}
