/*
 * Prints traces and compares doubles within 0.0001; for example, 1.00005 equals 1.0, but 1.0002
 * differs.
 */
package InterGest.util;

/**
 * Trace et comparaison de montants.
 */
public class db {
	private static final double PRECISION = 0.0001;

	public static void write(String s) {
		System.out.println(s);
	}

	public static boolean doubleEquals(double a, double b) {
		return Math.abs(a - b) < PRECISION;
	}

	public static boolean doubleDifferent(double a, double b) {
		return !doubleEquals(a, b);
	}
}
