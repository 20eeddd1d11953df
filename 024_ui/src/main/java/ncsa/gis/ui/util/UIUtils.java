package ncsa.gis.ui.util;

import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.Locale;

import ncsa.gis.Dataset;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.registry.RegistryHelper;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.UIPlugin;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class UIUtils {
	
	private final static Logger logger = Logger.getLogger(UIUtils.class);
	
	/**
	 * Asks the user for confirmation to delete the selected items in the
	 * selection argument
	 * 
	 * @param selection the items to be deleted (those not confirmed obviously retain their state)
	 * @param shell the shell to display the confirmation in.
	 * @return true if the items should be deleted.
	 */
	public static boolean confirmDelete(IStructuredSelection selection, Shell shell) {
		String message;
		int numSelections = selection.size();
		// A selection of zero also takes the plural branch ("all 0 items").
		if (numSelections == 1) {
			// singular
			message = "Do you really wish to delete this item?";
		} else {
			// plural
			message = "Do you really wish to delete all " + numSelections + " items?";
		}
		
		return MessageDialog.openConfirm(shell, "Confirm Delete", message);
	}
	
	/**
	 * Gets a Color color from the UI's SWT color registry using a hex value,
	 * registering it first if it is not yet present.
	 * 
	 * @param hex a hex color in the format "#FF00FF".
	 * @return the Color value in the registry for the given color. 
	 */
	public static Color getColorForHex(final String hex) {
		ColorRegistry colorRegistry = UIPlugin.getDefault().getColorRegistry();
		Color color = colorRegistry.get(hex);
		// The registry is keyed by the exact string, so "#ff00ff" and "#FF00FF" become separate
		// entries. put() stores only the RGB, and the second get() creates the Color. The registry
		// owns these Colors, so callers must not dispose them.
		if (color == null) {
			int[] rgb = hexToRgb(hex);
			RGB rgbColor = new RGB(rgb[0], rgb[1], rgb[2]);
			colorRegistry.put(hex, rgbColor);
			color = colorRegistry.get(hex);
		}
		
		return color;
	}
	
	public static Color getColorForRgb(final RGB rgb) {
		return getColorForHex(rgbToHex(rgb));
	}
	
	public static Color getColorForRgb(final int[] rgb) {
		return getColorForHex(rgbToHex(rgb));
	}
	
	/**
	 * Takes a hex string representation of a color and converts it to 
	 * an RGB array with components between 0 and 1.
	 * 
	 * @param hex a color in the form #ff00ff
	 * @return an array with the RGB equivalent {r, g, b}
	 */
	public static double[] hex2RGB(String hex) {
		// Same layout as hexToRgb, scaled by 255. For example, "#FF8000" gives {1.0, ~0.502, 0.0}.
		String rHex = hex.substring(1, 3);
		String gHex = hex.substring(3, 5);
		String bHex = hex.substring(5);
		
		int r = Integer.parseInt(rHex, 16);
		int g = Integer.parseInt(gHex, 16);
		int b = Integer.parseInt(bHex, 16);
		
		return new double[] {r/255.0, g/255.0, b/255.0};
	}
	
	/**
	 * Takes a hex string representation of a color and converts it to 
	 * an RGB array.
	 * 
	 * @param hex a color in the form #ff00ff
	 * @return an array with the RGB equivalent {r, g, b}
	 */
	public static int[] hexToRgb(String hex) {
		// Index 0 (the '#') is skipped without being checked. Red is chars 1-2, green 3-4, and
		// blue is everything from 5 onward. For example, "#FF8000" gives {255, 128, 0}. Non-hex
		// digits throw NumberFormatException.
		String rHex = hex.substring(1, 3);
		String gHex = hex.substring(3, 5);
		String bHex = hex.substring(5);
		
		int r = Integer.parseInt(rHex, 16);
		int g = Integer.parseInt(gHex, 16);
		int b = Integer.parseInt(bHex, 16);
		
		return new int[] {r, g, b};
	}
	
	/**
	 * Converts a RGB int array {r, g, b} into a hex value. Assumes
	 * the RGB values are between 0 and 255
	 * 
	 * @param rgb the rgb int array
	 * @return the hex triplet of the color (#FF00FF)
	 */
	public static String rgbToHex(int[] rgb) {
		String[] tempRgbHex = new String[3];
		
		int[] color = new int[3];
		StringBuffer hex = new StringBuffer();
		hex.append("#");
		for (int i = 0; i <= 2; i++) {
			color[i] = rgb[i];
			tempRgbHex[i] = Integer.toString(color[i], 16);
			// Padding keeps each channel two digits wide, so {255, 8, 0} becomes "#FF0800" and not
			// "#FF80". Locale.ENGLISH keeps upper-casing independent of the default locale.
			hex.append(StringUtils.leftPad(tempRgbHex[i], 2, '0').toUpperCase(Locale.ENGLISH));
		}
		
		return hex.toString();
	}
	
	/**
	 * Converts an SWT RGB value to a hex string
	 * @param rgb RGB value from 0-255
	 * @return string in the form #FAFAFA
	 */
	public static String rgbToHex(RGB rgb) {
		return rgbToHex(new int[] {rgb.red, rgb.green, rgb.blue});
	}
	
	/**
	 * Converts a RGB int array into an equivalent double array HSV value
	 * 
	 * @param rgb the rgb value in int array {r, g, b} form, 0-255
	 * @return the hsv value in double array {0, 0, 0} form
	 */
	public static double[] rgbToHsv(int[] rgb) {
		// Result is {hue in degrees [0, 360), saturation 0-1, value 0-1}. For example, {255, 128,
		// 0} gives max 255 and delta 255, so s = 1, h = 60*128/255 ≈ 30.1 and v = 1.
		double min, max, delta;
		min = Math.min(Math.min(rgb[0], rgb[1]), rgb[2]);
		max = Math.max(Math.max(rgb[0], rgb[1]), rgb[2]);
		double h = 0, s = 0, v = 0;
		v = max;
		delta = max - min;
		
		if (max == 0) {
			s = 0;
		} else {
			s = delta / max;
		}
		
		// Greys have no defined hue, so h is pinned to 0. This also keeps delta, which is 0 for
		// greys, out of the divisions below.
		if (s == 0) {
			h = 0; 
		} else {
			if (rgb[0] == max) {
				h = 60 * (rgb[1] - rgb[2]) / delta;
			} else if (rgb[1] == max) {
				h = 120 + 60 * (rgb[2] - rgb[0]) / delta;
			} else {
				h = 240 + 60 * (rgb[0] - rgb[1]) / delta;
			}
		}
		
		// Red-max colors with blue above green come out negative. For example, {255, 0, 128} gives
		// about -30.1, which wraps to 329.9.
		if (h < 0) {
			h += 360;
		}
		
		v = v / 255;
		
		return new double[] { h , s, v};
	}
	
	/**
	 * Converts an HSV double array into an equivalent RGB int array
	 * @param hsv the hsv value in double array {0, 0, 0} form
	 * @return the rgb value in int array {r, g, b} form, 0-255
	 */
	public static int[] hsvToRgb(double[] hsv) {
		double h = hsv[0], s = hsv[1], v = hsv[2];
		
		double rval = 0, gval = 0, bval = 0;
		double fraction, p, q, t;
		int floor;
		if (s == 0) {
			rval = v;
			gval = v;
			bval = v;
		} else {
			// A hue of 360 would give floor 6, so it is folded onto 0, which is the same color.
			if (h == 360) {
				h = 0;
			}
			
			h = h / 60;
			floor = (int) Math.floor(h);
			fraction = h - floor;
			p = v * (1 - s);
			q = v * (1 - s * fraction);
			t = v * (1 - s * (1 - fraction));
			
			// floor is 0..5 only for hues in [0, 360]. Any other hue matches no case and leaves
			// all channels at 0.
			switch (floor) {
			case 0: 
				rval = v; 
				gval = t; 
				bval = p;
				break;
			case 1: 
				rval = q; 
				gval = v; 
				bval = p;
				break;
			case 2: 
				rval = p; 
				gval = v; 
				bval = t;
				break;
			case 3: 
				rval = p; 
				gval = q; 
				bval = v;
				break;
			case 4: 
				rval = t; 
				gval = p; 
				bval = v;
				break;
			case 5: 
				rval = v; 
				gval = p; 
				bval = q;
				break;
			}
		}
		
		int r, g, b;
		// Channels are truncated, not rounded, so an RGB to HSV to RGB round trip can come back
		// one lower per channel.
		r = (int) (rval * 255);
		g = (int) (gval * 255);
		b = (int) (bval * 255);
		
		return new int[] {r, g, b};
	}
	
	/**
	 * Returns an array of colors by interpolating between a start and end color. An equal number of
	 * equally spaced colors will be generated in HSV space using the min and max parameters. Colors are
	 * returned in min > max order
	 * 
	 * @param min the minimum color in the spectrum (#0000FF)
	 * @param max the maximum color in the spectrum (#FF0000)
	 * @param steps the total colors to add in the space.
	 * 
	 * @return an array of Colors, where the color at index 0 equals the min color hex value and the 
	 * highest index is equal to the max parameter value.
	 */
	public static Color[] getColorInterpolation(final String min, final String max, final int steps) {
		int[] minRGB = hexToRgb(min);
		int[] maxRGB = hexToRgb(max);

		double[] minHSV = rgbToHsv(minRGB);
		double[] maxHSV = rgbToHsv(maxRGB);

		Color[] interpolation = new Color[steps];
		// Each step blends the two HSV triples component by component, so hue moves straight along
		// the number line rather than the short way round the circle. For example, #0000FF (hue
		// 240) to #FF0000 (hue 0) in 3 steps gives hue 120 in the middle, which is #00FF00. With
		// steps == 1 the divisor is 0, so deltaA becomes Infinity and only the min color is
		// produced. With steps == 0 the array is empty.
		double deltaA = 1.0 / (steps - 1);
		double deltaB = 0.0;
		for (int i = 0; i < steps; i++) {
			double h1 = minHSV[0] * (1 - deltaB);
			double s1 = minHSV[1] * (1 - deltaB);
			double v1 = minHSV[2] * (1 - deltaB);
			
			double h2 = maxHSV[0] * deltaB;
			double s2 = maxHSV[1] * deltaB;
			double v2 = maxHSV[2] * deltaB;
			
			double[] hsv = {h1 + h2, s1 + s2, v1 + v2};
			
			interpolation[i] = getColorForRgb(hsvToRgb(hsv));
			// deltaB is summed rather than computed from i, so floating-point error can leave the
			// last step slightly off 1.0. It is capped at 1.0, as above it the hue turns negative.
			deltaB += deltaA;
			deltaB = Math.min(deltaB, 1.0);
		}
		
		return interpolation;
	}
	
	/**
	 * Returns an array of AWT colors by interpolating between a start and end color. An equal number of
	 * equally spaced colors will be generated in HSV space using the min and max parameters. Colors are
	 * returned in min > max order
	 * 
	 * @param min the minimum color in the spectrum (#0000FF)
	 * @param max the maximum color in the spectrum (#FF0000)
	 * @param steps the total colors to add in the space.
	 * 
	 * @return an array of Colors, where the color at index 0 equals the min color hex value and the 
	 * highest index is equal to the max parameter value.
	 */
	public static java.awt.Color[] getAwtColorInterpolation(final String min, final String max, final int steps) {
		int[] minRGB = hexToRgb(min);
		int[] maxRGB = hexToRgb(max);

		double[] minHSV = rgbToHsv(minRGB);
		double[] maxHSV = rgbToHsv(maxRGB);

		java.awt.Color[] interpolation = new java.awt.Color[steps];
		double deltaA = 1.0 / (steps - 1);
		double deltaB = 0.0;
		for (int i = 0; i < steps; i++) {
			
			// Deal with rounding errors
			if (i == (steps - 1)) {
				deltaB = 1;
			}
			
			double h1 = minHSV[0] * (1 - deltaB);
			double s1 = minHSV[1] * (1 - deltaB);
			double v1 = minHSV[2] * (1 - deltaB);
			
			double h2 = maxHSV[0] * deltaB;
			double s2 = maxHSV[1] * deltaB;
			double v2 = maxHSV[2] * deltaB;
			
			double[] hsv = {h1 + h2, s1 + s2, v1 + v2};
			
			int[] newRgb = hsvToRgb(hsv);
			interpolation[i] = new java.awt.Color(newRgb[0], newRgb[1], newRgb[2]);
			deltaB += deltaA;
		}
		
		return interpolation;
	}
	
	public static String randomColor(String[] otherColors) {
		String hex = null;
		boolean alreadyThere = true;
		// keep searching for a random color that is different from anything already in the set.
		// not super efficient
		while (alreadyThere) {
			alreadyThere = false;
			// Casting random*255 yields 0-254, so no channel is ever 255.
			int r = (int) (Math.random() * 255);
			int g = (int) (Math.random() * 255);
			int b = (int) (Math.random() * 255);
			
			hex = rgbToHex(new int[] {r, g, b});
			// Matching is case-sensitive against the upper-case output of rgbToHex, so lower-case
			// entries in otherColors never match. The loop runs until a color not in the list is
			// drawn.
			for (String hexVal : otherColors) {
				if (hex.equals(hexVal)) {
					alreadyThere = true;
				}
			}
		}
		
		return hex;
	}
	
	public static void main(String[] args) {
		rgbToHex(hexToRgb("#ff00ff"));
	}
	
	
	/**
	 * Convenience method to generate a gradient of colors from green to red. For 3 and 4
	 * classes, uses hard coded values.  Otherwise, just sends through an interpolation of 
	 * green -> red colors.
	 * 
	 * @param numColors the number of colors to generate in the range
	 * @return an array of colors ranging from green to red. [0] = green, [n] = red
	 */
	public static Color[] getGoodToBadColorInterpolation(int numColors) {
		// Sizes 3 and 4 use fixed green, yellow (and orange) to red. Other sizes interpolate hue
		// 120 down to 0, so 5 colors give hues 120, 90, 60, 30 and 0.
		if (numColors == 3) {
			Color[] colors = new Color[3];
			colors[0] = getColorForHex("#00FF00");
			colors[1] = getColorForHex("#FFFF00");
			colors[2] = getColorForHex("#FF0000");
			
			return colors;
		} else if (numColors == 4) {
			Color[] colors = new Color[4];
			colors[0] = getColorForHex("#00FF00");
			colors[1] = getColorForHex("#FFFF00");
			colors[2] = getColorForHex("#FFA500");
			colors[3] = getColorForHex("#FF0000");
			
			return colors;
		}
		
		return getColorInterpolation("#00FF00", "#FF0000", numColors);
	}
	
	/**
	 * Empties a control of all its children
	 * @param control The control to empty
	 */
	public static void emptyControl(final Composite control) {
		if (control != null) {
			// Each child is disposed. A null control is ignored, and the parent is not re-laid
			// out.
			for (Control childControl : control.getChildren()) {
				childControl.dispose();
			}
		}
		return;
	}
	
	/**
	 * This method converts a BufferedImage object to SWT ImageData and returns it.  
	 * 
	 * @param bufferedImage - The Java BufferedImage object that needs to be converted
	 * @return The converted SWT ImageData, or null if the color model is not supported
	 * 
	 * @see ImageData
	 */
	public static ImageData convertBufferedImgToSWTImg(BufferedImage bufferedImage){
			
		ImageData data = null;      
		// Only direct and indexed color models are converted. Any other model, such as
		// component-based ones, falls through and yields null.
		if (bufferedImage.getColorModel() instanceof DirectColorModel) 
		{
			// Create a native palette
			DirectColorModel colorModel = (DirectColorModel)bufferedImage.getColorModel();
			PaletteData paletteData = new PaletteData(colorModel.getRedMask(),colorModel.getGreenMask(),colorModel.getBlueMask());
			data = new ImageData(bufferedImage.getWidth(),bufferedImage.getHeight(),colorModel.getPixelSize(),paletteData);

			// Copy the pixels
			WritableRaster raster = bufferedImage.getRaster();
			int[] pixelArray = new int[raster.getNumBands()];
			for (int y = 0; y < data.height; y++) 
			{
				for (int x = 0; x < data.width; x++) 
				{
					// RGB samples are re-packed with the source's channel masks. Alpha is not
					// carried over.
					raster.getPixel(x, y, pixelArray);
					int pixel = paletteData.getPixel(new RGB(pixelArray[0], pixelArray[1], pixelArray[2]));
					data.setPixel(x, y, pixel);
				}
			}
		}
		else if (bufferedImage.getColorModel() instanceof IndexColorModel) 
		{
			// Create a native palette
			IndexColorModel colorModel = (IndexColorModel)bufferedImage.getColorModel();
			int size = colorModel.getMapSize();         
			byte[] reds = new byte[size];
			byte[] blues = new byte[size];
			byte[] greens = new byte[size];
			colorModel.getReds(reds);
			colorModel.getBlues(blues);
			colorModel.getGreens(greens);
			RGB[] colorTable = new RGB[size];
			for (int i = 0; i < colorTable.length; i++) 
			{
				// Masking turns Java's signed bytes into 0-255. For example, byte -1 becomes 255.
				colorTable[i] = new RGB(reds[i] & 0xFF, greens[i] & 0xFF, blues[i] & 0xFF);
			}
			PaletteData paletteData = new PaletteData(colorTable);

			// Create the ImageData specifying the transparent pixel
			data = new ImageData(bufferedImage.getWidth(),bufferedImage.getHeight(),colorModel.getPixelSize(),paletteData);
			// IndexColorModel reports -1 when it has no transparent index, which is also SWT's
			// value for none.
			data.transparentPixel = colorModel.getTransparentPixel();

			// Copy the pixels -- optimizable
			WritableRaster raster = bufferedImage.getRaster();
			int[] pix = new int[1];
			for (int y = 0; y < data.height; y++) 
			{
				for (int x = 0; x < data.width; x++) 
				{
					raster.getPixel(x, y, pix);
					// Raster samples are palette indices here, so they are copied as-is.
					data.setPixel(x, y, pix[0]);
				}
			}         
		}
		
		return data;
	}  
	
	/**
	 * This methods open the confirmation box and asks an confirmation
	 * 
	 * @param message - this message will be shown as confirmation message
	 * @param title - the title given for the confirmation box
	 * @return false if No was pressed in the confirmation, true otherwise
	 */
	public static boolean confirm(final String message, final String title) { 
		// Uses the active workbench window's shell and must run on the UI thread.
		Shell activeShell = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		MessageBox dialog = new MessageBox(activeShell, SWT.ICON_WARNING | SWT.YES | SWT.NO);

		dialog.setMessage(message);
		dialog.setText(title);
		int returnCode = dialog.open();

		// Only an explicit NO returns false. Any other return code counts as confirmation.
		if (returnCode == SWT.NO) {
			return false;
		} else {
			return true;
		} 
	}
	
	/**
	 * Runs the wizard and returns true if should continue in caller, false otherwise
	 * @param wizard
	 * @return true if continue in caller
	 */
	public static boolean runWizard(Wizard wizard) {
		Shell activeShell = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog wizardDialog = new WizardDialog(activeShell, wizard);
		// Only CANCEL returns false. Finishing the wizard returns true.
		if (wizardDialog.open() == WizardDialog.CANCEL) {
			return false;
		} else {
			return true;
		}		
	}
	
	/**
	 * Adds a dataset to a scenario, displaying an error dialog if an exception happens.
	 * 
	 * @param shell
	 * @param scenario
	 * @param dataset
	 * @param duplicates 
	 * @throws DatasetAdditionException
	 */
	public static boolean addDatasetToScenario(Shell shell, Scenario scenario, Dataset dataset, boolean duplicates) throws DatasetAdditionException {
		boolean added = false;
		try {
			// The return value is passed through unchanged from Scenario.addDataset.
			added = scenario.addDataset(dataset, duplicates);
		} catch(DatasetAdditionException dae) {
			// The same fixed message is shown whatever the cause. The dialog is shown before
			// rethrowing, so callers need not report the error again.
			ErrorMessage.showSimpleErrorDlg(shell, "Error Adding Dataset", "Dataset contains no data in the region of interest");  // should we be more descriptive?
			throw dae;
		}
		return added;
	}
	
	/**
	 * Adds a dataset to a scenario, displaying an error dialog if an exception happens.
	 * @param shell
	 * @param scenario
	 * @param dataset
	 * @throws DatasetAdditionException
	 */
	public static void addDatasetToScenario(Shell shell, Scenario scenario, Dataset dataset) throws DatasetAdditionException {
		try {
			scenario.addDataset(dataset);
		} catch(DatasetAdditionException dae) {
			ErrorMessage.showSimpleErrorDlg(shell, "Error Adding Dataset", "Dataset contains no data in the region of interest");  // should we be more descriptive?
			throw dae;
		}
	}
	
	/**
	 * Convenience method to load a dataset
	 * @param shell
	 * @param datasetId
	 * @return
	 * @throws DatasetCreationException
	 */
	public static Dataset loadDataset(Shell shell, DatasetId datasetId) throws DatasetCreationException {
		// The scenario is forwarded as null.
		return loadDataset(shell, null, datasetId);
	}
	
	/**
	 * Convenience method to load a dataset
	 * @param shell
	 * @param scenario
	 * @param datasetId
	 * @return
	 * @throws DatasetCreationException
	 */
	public static Dataset loadDataset(Shell shell, Scenario scenario, DatasetId datasetId) throws DatasetCreationException {
		return loadDataset(shell, scenario, datasetId, null);
	}
	
	/**
	 * Loads the desired dataset, shows an error if there is a problem.
	 * Uses the given progress monitor if one is supplied.
	 * 
	 * @param shell
	 * @param scenario
	 * @param datasetId
	 * @param monitor
	 * @return
	 * @throws DatasetCreationException
	 */
	public static Dataset loadDataset(Shell shell, Scenario scenario, DatasetId datasetId, IProgressMonitor monitor) throws DatasetCreationException {
		Dataset dataset = null;
		 
		try {
			// A null monitor selects the overload that takes no monitor.
			if (monitor != null) {
				dataset = RegistryHelper.loadDataset(scenario, datasetId, monitor);
			} else {
				dataset = RegistryHelper.loadDataset(scenario, datasetId);
			}
		} catch(DatasetCreationException dce) {
			// The failure is logged and shown to the user, then rethrown so the caller can still
			// abort.
			String message = dce.getMessage();
			logger.error(message, dce);
			ErrorMessage.showSimpleErrorDlg(shell, "Error Creating Dataset", message);
			throw dce;
		}
				 
		return dataset;
	}
}
