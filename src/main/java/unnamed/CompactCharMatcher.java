package unnamed;

/**
 * An immutable hash-table-backed implementation of {@code CharMatcher}.
 */
final class CompactCharMatcher extends CharMatcher {
  private final char[] table;

  // Bit filter of the matched characters, indexed by char value modulo 64.
  final long bitmask;

  private final boolean matchesNul;

  private final boolean wrapAround;

  private CompactCharMatcher(
      char[] table,
      long filter,
      boolean containsZero,
      boolean wrapAround,
      String description) {
    super(description);
    this.table = table;
    this.bitmask = filter;
    this.matchesNul = containsZero;
    this.wrapAround = wrapAround;
  }

  private boolean hasBit(int c) {
    return (bitmask >> c & 1) == 1;
  }

  @Override
  public boolean matches(char c) {
    // Empty slots hold 0, so NUL is answered separately.
    if (c == 0) {
      return matchesNul;
    }

    // Filter check: the bit for c must be set.
    if (!hasBit(c)) {
      return false;
    }

    // Hash table check: probes from the hashed slot; keeps probing forward only
    // when the table was built with wrap-around.
    int hash = c % table.length;
    if (hash < 0) {
      hash = hash + table.length;
    }
    while (table[hash] != 0) {
      if (table[hash] == c) {
        return true;
      } else {
        if (!wrapAround) {
          return false;
        } else {
          hash++;
          hash %= table.length;
        }
      }
    }

    return false;
  }

  @Override
  public CharMatcher precomputed() {
    return this;
  }

  // Returns null on a collision, unless doWrap is set, in which case linear probing is used.
  static char[] buildTable(int size, char[] chars, boolean doWrap) {
    char[] arr = new char[size];
    for (int index = 0; index < chars.length; index++) {
      char tc = chars[index];
      int pos = (tc) % arr.length;
      if (pos < 0) {
        pos = pos + arr.length;
      }
      if (arr[pos] == 0 || doWrap) {
        if (doWrap) {
          while (arr[pos] != 0) {
            pos++;
            pos %= arr.length;
          }
        }
        arr[pos] = tc;
      } else {
        arr = null;
        break;
      }
    }
    return arr;
  }

  // Tries collision-free table sizes from chars.length up to 127, else falls back to a
  // wrapping table of size 128.
  static CharMatcher create(char[] chars, final String description) {
    long bitmask = 0L;
    int mask = chars.length;
    boolean containsZero = chars[0] == 0;
    for (char c : chars) {
      bitmask = bitmask | 1L << c;
    }
    char[] table = null;
    while (mask < 128) {
      table = buildTable(mask++, chars, false);
      if (table != null) {
        break;
      }
    }
    final boolean doWrap;
    if (table == null) {
      table = buildTable(128, chars, true);
      doWrap = true;
    } else {
      doWrap = false;
    }
    return new CompactCharMatcher(table, bitmask, containsZero, doWrap, description);
  }
}
