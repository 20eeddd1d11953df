/*
 * Native header for the temporary-housing tables; its column texts and weights are static fields
 * shared by every instance.
 */
package ncsa.maeviz.socialscience.ui;

import org.eclipse.swt.nebula.widgets.compositetable.AbstractNativeHeader;
import org.eclipse.swt.widgets.Composite;

public class TempHousingWidgetTableHeader extends AbstractNativeHeader 
{
	private static String [] headers = {"Temp"};
	private static int numColumns;
	private static int[] weights = { 100 };

	public TempHousingWidgetTableHeader(Composite parent, int style) 
	{
		super(parent, style);
		this.setWeights(weights);
		this.setColumnText(headers);
	}
	
	public TempHousingWidgetTableHeader(Composite parent, int style, int numColumnsIn) 
	{
		super(parent, style);
		numColumns = numColumnsIn;
		// Replaces the shared arrays, so later two-argument headers also get these columns: each
		// has weight 50 and the text "Temp".
		weights = new int[numColumns];
		headers = new String[numColumns];
		for (int i = 0; i < numColumns; i++) {
			weights[i] = 50;
			headers[i] = "Temp"; 
		}
		this.setWeights(weights);
		this.setColumnText(headers);
	}
	
	public void setHeaders(String[] newHeaders) 
	{
		// This only swaps the shared array and does not redraw; it affects headers built
		// afterward.
		headers = newHeaders;
	}
	
	public void setColumnWeights(int [] newColumnWeights) 
	{
		weights = newColumnWeights;
	}
}
