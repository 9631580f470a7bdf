package net.nordavex.math.kvm;

/**
 * This class provides methods to perform fixed point arithmetic.
 * Also has functions to do simple trigonometry.
 */
public abstract class a {
	/** How many bits to use for the fraction */
	private static int b = 12;

	/** Number of decimal places read when parsing */
	private static int c = 4;

	/** 1.0 **/
	private static int d = (int) (1 << b);

	/** Bits that make up the fraction, for masking */
	private static int e = (int) (d - 1);

	/** Decimal scale used when parsing */
	private static int f = 10000;

	/** Used by the sine and arc sine functions */
	private static int g = 0;

	/** PI */
	private static int h = 12868; // 3.1415927 * 1.0

	private static int i[] = { d, 11134, 30266, 82270, 223636 }; // Table of sine series terms

	/** PI */
	public static int a = h;

	/**
	 * Returns the integer part of <code>value</code>, rounded to the nearest integer
	 */
	public static int a(final int value) {
		// Adds 0.5 (takes it away below zero), then divides, which cuts toward zero: 1.5 is 6144,
		// plus 2048 gives 8192, which gives 2, and -0.3 gives 0.
		return b(value, 0) / d;
	}

	/**
	 * Returns the fixed point value of the integer <code>value</code>
	 */
	public static int b(final int value) {
		return value << b;
	}

	/**
	 * Parses a decimal string such as "-1.25" into a fixed point value
	 */
	public static int a(String s) {
		// An empty string throws from charAt.
		final boolean ngtv = (s.charAt(0) == '-');
		int start = 0;
		if (ngtv)
			++start;

		// With no dot, "-1" stays here and the +1 below turns it into a zero fraction.
		String decStr = "-1";
		int r;
		decimal_search: {
			if ((r = s.indexOf('.')) >= 0) {
				decStr = s.substring(r + 1, s.length());
			} else {
				r = s.length();
				break decimal_search;
			}

			// Digits past the fourth are cut, not rounded.
			while (decStr.length() < c)
				decStr = decStr + "0";

			if (decStr.length() > c)
				decStr = decStr.substring(0, c);
		}

		int i = 0;
		if (start != r) {
			i = Integer.parseInt(s.substring(start, r));
		}

		// Example "1.25": "2500" becomes 2501, 2501<<12 / 10000 = 1024, so the result is 4096+1024
		// = 5120.
		final int y = Integer.parseInt(decStr) + 1;
		final int decimal_approx = y << b;
		final int fraction = decimal_approx / f;

		final int result = (((i) << b) + fraction);
		return (ngtv ? -result : result);
	}

	/**
	 * Returns the maximum of x,y
	 * 
	 * @param x
	 * @param y
	 * @return max(x,y)
	 */
	public static int a(final int x, final int y) {
		return (x >= y ? x : y);
	}

	/**
	 * Rounds val at the given number of decimal places.
	 */
	public static int b(final int val, final int digs) {
		int scale = 10;
		for (int x = 0; x < digs; x++)
			scale *= 10;
		int rnd = d(b(5), b(scale));

		if (val < 0)
			rnd = -rnd;
		return e(val, rnd);
	}

	/**
	 * Multiplies x and y as fixed point numbers.
	 * 
	 * @param x
	 * @param y
	 * @return x*y
	 */
	public static int c(int x, int y) {
		int resultSign = 0;
		int shift_val = b;
		int fraction_mask = e;

		// If either factor has no fraction bits, its integer part times the other factor is exact.
		if ((x & fraction_mask) == 0) {
			return (x >> shift_val) * y;
		}
		if ((y & fraction_mask) == 0) {
			return (y >> shift_val) * x;
		}

		if (((x < 0) && (y > 0)) || ((x > 0) && (y < 0))) {
			resultSign = 1;
		}

		if (x < 0)
			x = -x;

		if (y < 0)
			y = -y;

		// Halves both factors and the scale together until the larger is below 2^(31-shift_val),
		// keeping the partial products in int range at the cost of low bits.
		while (a(x, y) >= (1 << (31 - shift_val))) {
			x >>= 1;
			y >>= 1;
			fraction_mask = fraction_mask >> 1;

			shift_val--; /* So shift_val > 0 */
		}

		// Sums integer*integer, fraction*fraction and both cross terms: 1.5*2.5 gives
		// 8192+1024+2048+4096 = 15360, which is 3.75.
		final int r = (((x >> shift_val) * (y >> shift_val)) << shift_val)
				+ ((((x & fraction_mask) * (y & fraction_mask) >> shift_val))
						+ ((((x & ~fraction_mask) * (y & fraction_mask) >> shift_val)) + (((x & fraction_mask) * (y & ~fraction_mask) >> shift_val))))
				<< (b - shift_val);

		if (r < 0) {
			throw new ArithmeticException("Overflow");
		}

		final int z = r;
		return (resultSign != 0 ? -z : z);
	}

	/**
	 * Divides x1 by x2 as fixed point numbers.
	 * 
	 * @param x1
	 * @param x2
	 * @return x1/x2
	 */
	public static int d(int x1, int x2) {
		int resultSign = 0;
		int shift_val = b;

		if (x2 == d) {
			return x1;
		}

		// A whole divisor needs only a plain integer division, which keeps the scale; a zero
		// divisor throws ArithmeticException here.
		if ((x2 & e) == 0) {
			return x1 / (x2 >> shift_val);
		}

		if (((x1 < 0) && (x2 > 0)) || ((x1 > 0) && (x2 < 0))) {
			resultSign = 1;
		}

		if (x1 < 0)
			x1 = -x1;

		if (x2 < 0)
			x2 = -x2;

		while (a(x1, x2) >= (1 << (31 - shift_val))) {
			x1 >>= 1;
			x2 >>= 1;
			shift_val--; /* So shift_val > 0 */
		}

		// Example 1.0/0.5: 4096<<12 is 16777216, divided by 2048 gives 8192, which is 2.0.
		final int r = (x1 << shift_val) / x2 << (b - shift_val);

		final int z = r;
		return (resultSign != 0 ? -z : z);
	}

	/**
	 * Adds x and y
	 * 
	 * @return x+y
	 */
	public static int e(final int x, final int y) {
		return x + y;
	}

	/**
	 * Subtracts x and y
	 * 
	 * @return x-y
	 */
	public static int f(final int x, final int y) {
		return x - y;
	}

	/**
	 * Returns absolute value of x
	 * 
	 * @param x
	 * @return abs(x)
	 */
	public static int c(final int x) {
		return (x < 0 ? -x : x);
	}

	/**
	 * Finds the square root for y.
	 * 
	 * @param y
	 * @param steps
	 *            number of iterations to perform
	 * @return sqrt(y)
	 */
	public static int g(final int y, final int steps) {
		if (y < 0) {
			throw new ArithmeticException("Bad Input");
		}

		if (y == 0) {
			return 0;
		}

		// + binds tighter than >>, so the first guess is (y+1.0)/2; each step is Newton's x = (x +
		// y/x)/2.
		int x = y + d >> 1;
		for (int i = 0; i < steps; i++)
			x = e(x, d(y, x)) >> 1;

		if (x < 0) {
			throw new ArithmeticException("Overflow");
		}

		return x;
	}

	/**
	 * Finds the square root for y.
	 * 
	 * @param y
	 * @return sqrt(y) for 16 iterations
	 */
	public static int d(final int y) {
		return g(y, 16);
	}

	/**
	 * Finds sine for x.
	 * 
	 * @param x
	 * @return sin(x) as a fixed point
	 */
	public static int e(final int x) {
		final int deg = c(x, d(b(180), a));
		// Java % keeps the sign of deg, so negative angles are moved up by 360.
		int cx = (deg) % (b(360));
		if (cx < 0)
			cx = b(360) + cx;

		int csin = cx;
		// Folds the angle into -90..90 degrees, where sine is odd and rising.
		if (cx >= b(90) && cx < b(270))
			csin = b(180) - cx;
		else if (cx >= b(270) && cx < b(360))
			csin = -(b(360) - cx);

		// Dividing by 90 scales the angle to -1..1 as a fraction of a right angle; the polynomial
		// works in that unit, its linear coefficient 6434 being half of h.
		final int nx = csin / 90;
		final int x2 = c(nx, nx);

		// g is 0, so these shifts leave the coefficients as written.
		final int series = ((-18) >> g); //-x^7

		final int series5 = c(c(series, x2) + (326 >> g), x2);
		final int series3 = c(series5 - (2646 >> g), x2);
		final int result = c(series3 + (6434 >> g), nx);
		return result;
	}

	/**
	 * Finds arc sine for x.
	 * 
	 * @param x
	 * @return asin(x) as a fixed point
	 */
	public static int f(final int x) {
		// Radians
		if (c(x) > d)
			throw new ArithmeticException("Bad Input");

		int nx = x;
		final boolean neg = nx < 0;
		if (nx < 0)
			nx = -nx;

		// Horner form in |x|; the sum is scaled by sqrt(1-|x|), subtracted from pi/2, and the sign
		// restored since asin is odd.
		int series = (35 >> g); // x^9
		series = ((-146 >> g) + c(series, nx)); // x^7
		series = ((347 >> g) + c(series, nx)); // x^5
		series = ((-877 >> g) + c(series, nx)); // x^3
		series = ((6434 >> g) + c(series, nx));

		series = c(d(d - nx), series);
		series = (a / 2) - series;

		return (neg ? -series : series);
	}

	/**
	 * Finds cosine for x.
	 * 
	 * @param x
	 * @return cos(x) as a fixed point
	 */
	public static int g(final int x)
	{
		// Uses cos x = sin(pi/2 - x).
		return e((a / 2) - x);
	}

	/**
	 * Finds arc tangent for x.
	 * 
	 * @param x
	 * @return atan(x) as a fixed point
	 */
	public static int h(final int x) {
		// arctan = arcsin(x / sqrt(1 + x * x));
		return f(d(x, d(d + c(x, x))));
	}
}
