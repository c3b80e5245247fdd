/*
 * Builds exponent and logarithm tables for arithmetic modulo the prime 929 with generator 3.
 * Multiplication and inversion are then table lookups, while addition and subtraction are plain
 * modular sums. DEFAULT is one shared instance built when the class loads.
 */
package galois;

import polynomial.GfPolynomial;

public final class GaloisField {

  private static final int SIZE = 929;

  private static final int GENERATOR = 3;

  public static final GaloisField DEFAULT = new GaloisField(SIZE, GENERATOR);

  public final int[] expTable;

  public final int[] logTable;

  public final GfPolynomial zeroPoly;

  public final GfPolynomial onePoly;

  public GaloisField(int size, int generator) {
    this.expTable = new int[size];
    this.logTable = new int[size];
    int x = 1;
    for (int i = 0; i < size; i++) {
      this.expTable[i] = x;
      x = (x * generator) % size;
    }
    // Stops before the last entry, which is 1 again, so logTable[1] stays 0 and is not overwritten
    // by 928. logTable[0] is never set; the zero checks below keep it from being read.
    for (int i = 0; i < size - 1; i++) {
      this.logTable[this.expTable[i]] = i;
    }
    this.zeroPoly = new GfPolynomial(this, new int[] {0});
    this.onePoly = new GfPolynomial(this, new int[] {1});
  }

  public int add(int a, int b) {
    return (a + b) % SIZE;
  }

  public GfPolynomial monomial(int degree, int coefficient) {
    if (degree < 0) {
      throw new IllegalArgumentException();
    } else if (coefficient == 0) {
      return zeroPoly;
    } else {
      // The coefficient goes at index 0 and the other degree slots stay zero, so degree 2 with
      // coefficient 7 gives {7, 0, 0}.
      int[] coefficients = new int[degree + 1];
      coefficients[0] = coefficient;
      return new GfPolynomial(this, coefficients);
    }
  }
  public int inverse(int a) {
    if (a == 0) {
      throw new ArithmeticException();
    }
    // Uses a^-1 = g^(928 - log a). For a = 3 the log is 1, so the result is expTable[927]. For a =
    // 1 the index is 928, which holds 1.
    return expTable[SIZE - logTable[a] - 1];
  }

  public int multiply(int a, int b) {
    if (a == 0 || b == 0) {
      return 0;
    }
    // Adds the logarithms modulo 928: for 3 * 9 the logs are 1 + 2 = 3, and expTable[3] = 27.
    return expTable[(logTable[a] + logTable[b]) % (SIZE - 1)];
  }

  public int subtract(int a, int b) {
    return (a + SIZE - b) % SIZE;
  }
}
