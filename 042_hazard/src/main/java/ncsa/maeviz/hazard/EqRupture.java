package ncsa.maeviz.hazard;

/**
 * Rupture dimensions from the moment magnitude and the fault mechanism, after the empirical
 * relations of Wells and Coppersmith (1994, BSSA 84(4), Table 2A):
 * <pre>
 *   log10(subsurface rupture length RLD [km]) = a + b M
 *   log10(downdip rupture width RW [km])       = a + b M
 *
 *                   RLD: a      b        RW: a      b
 *   strike-slip        -2.57   0.62         -0.76   0.27
 *   reverse            -2.42   0.58         -1.61   0.41
 *   normal             -1.88   0.50         -1.14   0.35
 *   all                -2.44   0.59         -1.01   0.32
 * </pre>
 * A mechanism starting with "Strike-Slip", "Reverse" or "Normal" selects that row (so
 * "Reverse-Oblique" and "Reverse-Thrust" use the reverse row); any other name, such as
 * "Unspecified", "Interface" or "Intraslab", uses the "all" row.
 */
public class EqRupture {

	private static EqRupture instance;

	private static final int STRIKE_SLIP = 0;
	private static final int REVERSE = 1;
	private static final int NORMAL = 2;
	private static final int ALL = 3;

	private static final double[][] LENGTH_COEFFICIENTS = { { -2.57, 0.62 }, { -2.42, 0.58 }, { -1.88, 0.50 }, { -2.44, 0.59 } };
	private static final double[][] WIDTH_COEFFICIENTS = { { -0.76, 0.27 }, { -1.61, 0.41 }, { -1.14, 0.35 }, { -1.01, 0.32 } };

	private EqRupture() {
	}

	public static EqRupture getInstance() {
		if (instance == null)
			instance = new EqRupture();
		return instance;
	}

	/**
	 * @return the subsurface rupture length in km
	 */
	public double getSubsurfaceRuptureLength(double magnitude, String faultType) {
		double[] c = LENGTH_COEFFICIENTS[getMechanism(faultType)];
		return Math.pow(10, c[0] + c[1] * magnitude);
	}

	/**
	 * @return the downdip rupture width in km
	 */
	public double getDowndipRuptureWidth(double magnitude, String faultType) {
		double[] c = WIDTH_COEFFICIENTS[getMechanism(faultType)];
		return Math.pow(10, c[0] + c[1] * magnitude);
	}

	private int getMechanism(String faultType) {
		if (faultType == null)
			return ALL;
		if (faultType.startsWith(FaultMechanism.STRIKE_SLIP))
			return STRIKE_SLIP;
		if (faultType.startsWith(FaultMechanism.REVERSE))
			return REVERSE;
		if (faultType.startsWith(FaultMechanism.NORMAL))
			return NORMAL;
		return ALL;
	}
}
