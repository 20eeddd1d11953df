/*
 * Numbers the spectrum methods 0 to 3. Parallel arrays indexed by that number hold each method's
 * two periods, their labels and a display name.
 */
package ncsa.maeviz.hazard.types;

public class SpectrumMethods {
	public static final int SPECTRUM_DEFAULT = 0;
	public static final int SPECTRUM_BEST_FIT = 1;
	public static final int SPECTRUM_NEHRP = 2;
	public static final int SPECTRUM_HAZUS = 3;
	public static final double[][] SPECTRUMS = new double[][] { { 0.0, 0.0 }, { 0.0, 0.0 }, { 0.2, 1.0 }, { 0.3, 1.0 } };
	public static final String[][] SPECTRUM_STR = new String[][] { { "", "" }, { "", "" }, { "0.2 Sa", "1.0 Sa" }, { "0.3 Sa", "1.0 Sa" } };
	public static final String[] SPECTRUM_NAMES = new String[] { "Default", "Best Match", "NEHRP Spectrum", "HAZUS Spectrum" };

	/**
	 * An id outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] spectrumHazards(int spectrumMethod) {
		return SPECTRUM_STR[spectrumMethod];
	}
	
	/**
	 * Names match ignoring case; an unknown name maps to 0, the default method.
	 */
	public static int spectrumNameToId(String spectrumName) {
		for (int i = 0; i < SPECTRUM_NAMES.length; i++) {
			if (SPECTRUM_NAMES[i].equalsIgnoreCase(spectrumName))
				return i;
		}
		
		return 0;
	}

	// default and best fit are not actual spectra
	public static boolean isActualSpectrum(int spectrumMethod) {
		// True only for ids above 1, the NEHRP and HAZUS methods.
		if (spectrumMethod > SPECTRUM_BEST_FIT)
			return true;
		return false;
	}
}
