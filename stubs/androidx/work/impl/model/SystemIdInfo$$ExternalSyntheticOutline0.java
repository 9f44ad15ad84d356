// Stand-in for an R8 outline that no library ships: the hash step (b + hash(a)) * c.
package androidx.work.impl.model;

public final class SystemIdInfo$$ExternalSyntheticOutline0 {
  public static int m(int a, int b, int c) {
    return (b + Integer.hashCode(a)) * c;
  }
}
