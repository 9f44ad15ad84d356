// Stand-in for an R8 outline that no library ships: appends an int and a char and returns the text.
package androidx.activity;

public final class BackEventCompat$$ExternalSyntheticOutline0 {
  public static String m(StringBuilder builder, int value, char end) {
    return builder.append(value).append(end).toString();
  }
}
