/*
 * Integer factorial, permutation and combination counts built on one another, e.g. combinations(5,
 * 2) = (120 / 6) / 2 = 10; results are exact only while n! fits in an int, so n up to 12.
 */
package app.common;

public final class Combinatorics {
	public static final Combinatorics INSTANCE = new Combinatorics();

	public int combinations(int n, int k) {
		return permutations(n, k) / factorial(k);
	}

	public int factorial(int n) {
		int result = 1;
		int i = 1;
		while (i < n + 1) {
			result *= i;
			i++;
		}
		return result;
	}

	public int permutations(int n, int k) {
		return factorial(n) / factorial(n - k);
	}
}
