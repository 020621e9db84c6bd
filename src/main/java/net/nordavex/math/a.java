/*
 * Signed fixed-point arithmetic on long values with 24 fraction bits, so one is 2^24. Values enter
 * through a(long) or the decimal parser a(String) and leave through the decimal formatters.
 * b(long,long) and c(long,long) multiply and divide, shifting operands down to avoid overflow, and
 * the square root and trigonometric methods are built on them.
 */
package net.nordavex.math;

public abstract class a {

	/**
	 * Fraction bit count behind every shift; b is the number of decimal digits parsed and printed.
	 */
	private static int a = 24;
	private static int b = 8;

	/**
	  * One in fixed point.
	  */
	private static long b_2 = (long)0x1000000;

	/**
	  * Mask of the fraction bits.
	  */
	private static long c = (long)0xFFFFFF;

	/**
	  * 10^b, scale of the decimal fraction digits.
	  */
	private static long d = (long)0x5F5E100; //100,000,000


	private static long e = 0x0;
	private static long f = 52707178;
	/**
	  * Powers of e from e^0 to e^4.
	  */
	private static long[] a_3 = {b_2, 45605201,
		123967790, 336979391, 916004956};

	/**
	  * Pi in fixed point.
	  */
	public static long a_4 = f;


	public static int a() {return a;}

	public static long a(long value) { return value << a;}

	/**
	 * Reads an optional minus sign, an integer part and 8 fraction digits, padded or cut to 8.
	 * Example: "1.5" gives the digits 50000000; (50000001<<24)/10^8 is 8388608, and adding 1<<24
	 * makes 25165824.
	 */
	public static long a(String value) {

		int signIndex = 0;

		if ( value.charAt(0) == '-' ) signIndex = 1;

		int decIndex = value.indexOf('.');
		String afterPoint = "-1";

		if ( decIndex < 0 ) {
			decIndex = value.length();	// There is no decimal point
		} else {
						// Also, read in the digits after the point
			String afterPointNoFilter = value.substring(decIndex + 1, value.length());
			afterPoint = afterPointNoFilter;
			while(afterPoint.length() < b) {
				afterPoint = afterPoint + "0";
			}

			if(afterPoint.length() > b ) {
				afterPoint = afterPoint.substring(0, b);
			}
		}

		long integer;
		if ( signIndex == decIndex )
			integer = 0;
		else
			integer = Long.parseLong(value.substring(signIndex, decIndex));

		// Without a point afterPoint stays "-1", so adding one leaves a zero fraction.
		long fixed = Long.parseLong(afterPoint)+1;
		fixed = ((integer<<a)+((fixed<<a)/d));

		if ( signIndex == 1 )
			fixed = -fixed;

		return fixed;
	}

	/**
	 * Truncates to 8 fraction digits: the fraction bits times 10^8, shifted down 24 and
	 * zero-padded; 25165824 prints as 1.50000000.
	 */
	public static String a_3(long value) {
		boolean isNegative = false;
		if ( value < 0 ) {
			isNegative = true;
			value = -value;
		}

		long nonfractional = value >> a;
		long thedigit = ( d * (value & c) ) >> a;
		String fractional = Long.toString(thedigit);
		while ( fractional.length() < b ) fractional = "0" + fractional;
		return (isNegative ? "-" : "") + Long.toString(nonfractional) + "." + fractional;
	}

	public static String a(long value, int num) {
		if ( num > b) { num = b; }
		String doub = a_3(a_4(value, num));
		return doub.substring(0, doub.length()-b+num);
	}


	public static long a(long i, long j) { return (i < j ? j : i);}


	/**
	 * Adds half a unit in the x-th decimal, away from zero: x = 2 makes mask 1000 and adds 0.005.
	 */
	public static long a_4(long value, int x) {
		long mask = 10;
		for(int i = 0; i < x; i++) {
			mask *= 10;
		}
		long maska = a(5);
		maska = c(maska, a(mask));
		if(value < 0) maska = -maska;
		return value + maska;
	}

	/**
	 * Splits each magnitude into integer and fraction parts and sums the partial products. When a
	 * magnitude reaches 2^(63-shift), both are halved and the scale is reduced; the result is then
	 * shifted back to 24 fraction bits, which drops those low bits.
	 */
	public static long b(long i, long j) {
		int shift = a;
		long mask = c;
		boolean neg = false;

		if ( (i & mask) == 0 ) return (i >> shift) * j;    // if this is an int
		if ( (j & mask) == 0 ) return (j >> shift) * i;   // if this is an int

		if ((i < 0 && j > 0) || (i > 0 && j < 0)) neg = true;
		if (i < 0) i = -i;
		if (j < 0) j = -j;

		while(a(i, j) >= (1L<<(63-shift))) {
			i >>= 1;
			j >>= 1;
			mask >>= 1;
			shift--;
		}

		long result = ((i >> shift) * (j >> shift)) << shift;
		long temp = ((i & mask)*(j & mask))>>shift;

		result +=  temp;

		temp = ((i & ~mask)*(j & mask)) >> shift;

		result += temp;

		temp = ((i & mask)*(j & ~mask)) >> shift;
		result += temp;
		result = result << (a - shift);
		if ( result < 0 ) throw new ArithmeticException("Overflow");

		return neg ? -result : result;
	}

	/**
	 * Divides i<<shift by j. Both magnitudes are first halved, lowering shift, until the larger is
	 * under 2^(63-shift); the quotient is then shifted back to 24 fraction bits.
	 */
	public static long c(long i, long j) {
		int shift = a;

		if (j == b_2 ) return i;   // j is one
		if ( (j&c) == 0 ) return i / (j >> shift);    // j has no fraction

		boolean neg = false;
		if((i < 0 && j > 0) || (i > 0 && j < 0)) neg = true;
		if(i < 0) i = -i;
		if(j < 0) j = -j;

		while(a(i, j)>=(1L<<(63-shift))){
			i = i>>1;
			j = j>>1;
			shift = shift -1;
		}

		long result =(i<<shift)/j;
		result = result<<(a - shift);

		return neg ? -result : result;

	}


	public static long d(long i, long j) {
		long result = i + j;
		return result;
	}

	public static long e(long i, long j) {
		long result = i - j;
		return result;
	}

	public static long b(long i) {
		return (i < 0 ? -i : i);
	}

/**
 * Return sqrt(i), using Newton's iteration
 */
	public static long b(long i, int iterations) {


		if( i < 0 ) {
			throw new ArithmeticException("Bad Input");
		}

		if( i == 0 ) return 0;

		// Initial guess halfway between one and i
		long guess = (b_2+i) >> 1 ;
		for(int ontheloops = 0; ontheloops < iterations; ontheloops++) {
			guess = (guess + c(i, guess)) >> 1;
		}

		if (guess < 0) throw new ArithmeticException("Overflow");

		return guess;
	}

	public static long c(long i) {
		return b(i, 24);
	}

	/**
	 * Sine of an angle in radians, by a polynomial approximation.
	 */
	public static long d(long theta) {
		theta = b(theta, c(a(180), a_4));		// radians to degrees
		theta = theta % a(360);

		if ( theta < 0 ) theta = a(360) + theta;


		// Folds the angle into [-90,90] while keeping its sine: 120 becomes 60, and 300 becomes
		// -60.
		if ( theta >= a(90) && theta < a(270) ) {
			theta = a(180)-theta;
		} else  if ( theta >= a(270) && theta < a(360) ) {
			theta = -(a(360)-theta);
		}


		// theta/90 is an integer divide that gives the angle as a fraction of 90 degrees; Horner's
		// rule runs in its square.
		long theta2 = b(theta/90, theta/90);

		long ret = (-73190L>>e);		// odd polynomial in theta/90
		ret = b(ret, theta2);
		ret += (1333581L>>e);
		ret = b(ret, theta2);
		ret -= (10836755L>>e);
		ret = b(ret, theta2);
		ret += (26353564>>e);
		ret = b(ret, theta/90);

		return ret;
	}

	/**
	 * Arcsine, in radians.
	 */
	public static long e(long theta) {
		if ( b(theta) > b_2 ) throw new ArithmeticException("Bad Input");
		boolean neg = false;
		if ( theta < 0 ) {
			neg = true;
			theta = b(theta);
		}


		long ret = (145103>>e);
		ret = b(ret, theta);
		ret -= (599880>>e);
		ret = b(ret, theta);
		ret += (1420468>>e);
		ret = b(ret, theta);
		ret -= (3592413>>e);
		ret = b(ret, theta);
		ret += (26353447>>e);
		ret = (a_4/2) - b(c(b_2-theta), ret);

		if ( neg ) { return -ret; }
		return ret;
	}

	/**
	 * Cosine, in radians.
	 */
	public static long f(long theta) {
		theta = a_4/2-theta;
		return d(theta);

	}

	/**
	 * Arccosine, in radians.
	 */
	public static long g(long theta) {
		return (a_4/2)-e(theta);
	}

	/**
	 * Tangent, in radians.
	 */
	public static long h(long theta) {
		return c(d(theta), f(theta));
	}

	/**
	 * Arctangent, in radians.
	 */
	public static long i(long theta) {
		// Takes the arcsine of theta / sqrt(1 + theta^2).
		return e(c(theta, c(b_2+b(theta, theta))));
	}

}
