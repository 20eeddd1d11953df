package ncsa.gis.ui.types;

import ncsa.eclipse.core.dialogs.CustomTextEntryDialog;
import ncsa.gis.types.IUnitConversionCustom;
import ncsa.gis.ui.UIPlugin;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CurrencyConversionRateUI implements IUnitConversionCustom
{
	/**
	 * Asks the user for a from->to rate, pre-filled with defaultValue. defaultValue must not be
	 * null because it is unboxed into a double for the runnable.
	 */
	public double getConversionRate(String from, String to, Double defaultValue)
	{
		ResultRunnable r = new ResultRunnable(from, to, defaultValue);
		//sometimes this method comes in on a non-UI thread,
		//so make sure we do our UI related stuff in the display thread...
		Display.getDefault().syncExec( r );
		
		// syncExec blocks until run() has finished, so result is already set when read here.
		return r.getResult();
	}
	
	
	private class ResultRunnable implements Runnable
	{
		private String from;
		private String to;
		private double defaultValue;
		private double result;
		
		public ResultRunnable(String from, String to, double defaultValue)
		{
			this.from = from;
			this.to = to;
			this.defaultValue = defaultValue;
		}
		
		public void run()
		{
			// The dialog is parented on the first workbench window, so at least one window must be
			// open.
			Shell shell = UIPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getShell();
			
			CustomTextEntryDialog dialog =
				new CustomTextEntryDialog(
					shell,
					Messages.getString("CurrencyConversionRateUI.enterConversionFor") + from + "->" + to, //$NON-NLS-1$ //$NON-NLS-2$
					Messages.getString("CurrencyConversionRateUI.enterConversionRateToConvert") + from + Messages.getString("CurrencyConversionRateUI.to") + to + Messages.getString("CurrencyConversionRateUI.period"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					Double.toString(defaultValue) ) {
	
				// Accepts only text that Double.parseDouble can read, e.g. "1.25" passes and "abc"
				// fails.
				protected boolean validateValue(String s) {
					//check to see if the value entered is a valid Double
					try {
						Double.parseDouble(s);
						return true;
					}
					catch( NumberFormatException e ) {
						return false;
					}
				}
				
			};
	
			dialog.create();
	
			dialog.open();
	
			String value = dialog.getValue();
			
			// Text that does not parse as a double falls back to defaultValue.
			try {
				result = Double.parseDouble(value);
			}
			catch( NumberFormatException e ) {
				result = defaultValue;
			}
		}
		
		public double getResult()
		{
			return result;
		}
	}
}
