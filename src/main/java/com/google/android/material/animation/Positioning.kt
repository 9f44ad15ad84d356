package com.google.android.material.animation

import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeArgumentMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeSystemContext

public object Positioning {
    /**
     * Strict structural equality, with no subtyping: argument count, nullability, the
     * definitely-not-null form, the constructor and every argument must all match.
     */
    private fun strictEqualSimpleTypes(context: TypeSystemContext, a: SimpleTypeMarker, b: SimpleTypeMarker): Boolean {
        with(context) {
            if (!(a.argumentsCount() == b.argumentsCount())
                || !(a.isMarkedNullable() == b.isMarkedNullable())
            ) {
                return false
            }

            if ((a.asDefinitelyNotNullType() == null) != (b.asDefinitelyNotNullType() == null)) {
                return false
            }

            if (!areEqualTypeConstructors(a.typeConstructor(), b.typeConstructor())) {
                return false
            }

            // Shortcut for identical argument lists; otherwise the arguments are compared pair by
            // pair below.
            if (a.identicalArguments(b)) {
                return true
            }

            for (i in 0 until a.argumentsCount()) {
                val aArgument: TypeArgumentMarker = a.getArgument(i)
                val bArgument: TypeArgumentMarker = b.getArgument(i)
                if (!(aArgument.isStarProjection() == bArgument.isStarProjection())) return false
                // Two star projections match without comparing variance or type.
                if (aArgument.isStarProjection()) continue
                if (!(aArgument.getVariance() == bArgument.getVariance())) return false
                if (!strictEqualTypesInternal(context, aArgument.getType(), bArgument.getType())) return false
            }

            return true
        }
    }

    @JvmStatic
    public fun strictEqualTypes(context: TypeSystemContext, a: KotlinTypeMarker, b: KotlinTypeMarker): Boolean {
        return strictEqualTypesInternal(context, a, b)
    }

    /**
     * Both types must be simple or both flexible; a mixed pair, or any other pairing, falls
     * through to false.
     */
    private fun strictEqualTypesInternal(context: TypeSystemContext, a: KotlinTypeMarker, b: KotlinTypeMarker): Boolean {
        if (a === b) return true

        with(context) {
            val simpleA = a.asSimpleType()
            val simpleB = b.asSimpleType()
            if (simpleA != null && simpleB != null) {
                return strictEqualSimpleTypes(context, simpleA, simpleB)
            }

            val flexibleA = a.asFlexibleType()
            val flexibleB = b.asFlexibleType()
            if (flexibleA != null && flexibleB != null) {
                // Flexible types match only when both their lower and upper bounds strictly match.
                return strictEqualSimpleTypes(
                    context,
                    flexibleA.lowerBound(),
                    flexibleB.lowerBound()
                ) && strictEqualSimpleTypes(
                    context,
                    flexibleA.upperBound(),
                    flexibleB.upperBound(),
                )
            }
        }

        return false
    }
}
