/*
 * Holds one where-clause value as text plus a numeric flag, and turns lists of them into the
 * string array that SQLite binds.
 */
package com.instabug.library.internal.storage.cache.dbv2;

import androidx.annotation.Nullable;

import java.util.List;

/** One argument of a where clause, with whether it is a plain number rather than text. */
public class IBGWhereArg {

    private final String value;
    private final boolean numeric;

    public IBGWhereArg(String value, boolean numeric) {
        this.value = value;
        this.numeric = numeric;
    }

    public String getValue() {
        return value;
    }

    public boolean isNumeric() {
        return numeric;
    }

    @Nullable
    public static String[] argsListToStringArray(@Nullable List<IBGWhereArg> args) {
        // A null list stays null, meaning no arguments, and an empty list gives an empty array.
        // Only the values are copied, in order, so the numeric flag never reaches the array.
        if (args == null) return null;
        String[] values = new String[args.size()];
        for (int i = 0; i < values.length; i++) values[i] = args.get(i).getValue();
        return values;
    }
}
