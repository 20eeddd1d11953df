/*
 * Lets the user edit a raster layer's color-ramp style. initialize must run before build: it reads
 * the opacity, the number of color entries, the first and last colors and a contour marker out of
 * the first symbolizer of the first rule of the first feature type style, and build seeds its
 * controls from those fields. Every later control change calls generateStyle. That method rebuilds
 * a whole new Style from the current control values and the dataset's min and max, then replaces
 * rasterStyle with it. The change listeners then redraw the ramp preview from the new style, and
 * updateMap hands rasterStyle to the layer's scenario.
 */
package ncsa.gis.ui.style.builders;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.ui.util.StyleUtils;
import ncsa.gis.ui.util.UIUtils;
import ncsa.gis.util.RasterUtils;
import ncsa.gis.util.StyleXMLUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.geotools.styling.ChannelSelection;
import org.geotools.styling.ColorMap;
import org.geotools.styling.ColorMapEntry;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.RasterSymbolizer;
import org.geotools.styling.SelectedChannelType;
import org.geotools.styling.SelectedChannelTypeImpl;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;

public class RasterStyleEditor extends AbstractStyleEditor {
	
	/**
	 * Logs failures from the listeners, which catch every exception from generateStyle instead of
	 * letting it reach SWT.
	 */
	private final Logger logger = Logger.getLogger(this.getClass());
	private Composite main;
	/**
	 * The style being edited. The layer only sees it when updateMap passes it to the scenario.
	 */
	private Style rasterStyle;
	private ModifyListener modifyListener = new MyModifyListener();
	private ModifyListener opacityModifyListener = new MyOpacityModifyListener();
	
	private Label startLabel;
	private Label endLabel;
	private Button startColorButton;
	private Button endColorButton;
	private Button contourCheckbox;
	private Spinner numSpinner;
	/**
	 * Hex color strings such as "#000000". initialize overwrites them with the first and last
	 * color map entries, and the color dialogs overwrite them after that.
	 */
	private String startColorHex = "#000000";
	private String endColorHex = "#ffffff";
	/**
	 * Starts false and is only set true by initialize when the marker is found, so a style without
	 * the marker shows an unchecked box.
	 */
	private boolean contourBand = false;
	private int numColor;
	/**
	 * A fraction from 0 to 1, while the opacity spinner holds the same value as a percentage.
	 */
	private double opacity;
	private Button colorDisplayButton;
	private Spinner opacitySpinner;
	
	@Override
	protected void initialize(String style) {
		
		// Edits are made to rasterStyle, not to the object the layer returns.
		rasterStyle = StyleXMLUtils.getStyleClone(layer.getStyle());
		
		//checks if the style contains maeviz-contour:yes
		FeatureTypeStyle ft_style = rasterStyle.getFeatureTypeStyles()[0];
		String[] styleTypeNames = ft_style.getSemanticTypeIdentifiers();
		for (String typeName : styleTypeNames){
			// An identifier other than this exact string, including "maeviz-contour:no", leaves
			// contourBand false.
			if (typeName.equals("maeviz-contour:yes")){
				contourBand = true;
			}
		}
		
		//gets the opacity and values for the style
		RasterSymbolizer rsSymbolizer = (RasterSymbolizer) ft_style.getRules()[0].getSymbolizers()[0];
		// Goes through the expression's string form, so it expects a literal numeric opacity.
		// Anything else makes parseDouble throw.
		opacity = Double.parseDouble(rsSymbolizer.getOpacity().toString());
		ColorMapEntry[] colorMapEntries = rsSymbolizer.getColorMap().getColorMapEntries(); 
		// The entry count seeds the number-of-colors spinner. The entries must number at least
		// one, or the index on the next line fails.
		numColor = colorMapEntries.length;
		startColorHex = colorMapEntries[0].getColor().toString();
		// With a single entry, the start and end colors are the same.
		endColorHex = colorMapEntries[colorMapEntries.length-1].getColor().toString();

	}

	public Composite build(Composite parent) {	
		
		main = new Composite(parent, SWT.NONE);
		GridLayout formLayout = new GridLayout();
		formLayout.numColumns = 1;
		main.setLayout(formLayout);
		main.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		createColorSchemeGroup();
		createDisplayColorGroup();
		createOpacityGroup();
	
		return main;
	}
	
	/**
	 * Empty because build lays out its own groups directly rather than filling a group here.
	 */
	protected void internalBuild(Group g) {}
	
	/**
	 * This method does nothing
	 */
	protected void handleStyleUpdate() {}
	
	/**
	 * This method does nothing
	 */
	protected void handleControlUpdate() {}
	
	/**
	 * Creates the group containing the color buttons, the number of colors spinner and the contour checkbox
	 */
	private void createColorSchemeGroup(){

		// Two columns, so each label sits beside its control.
		Group gpColors = createGroup(main, Messages.getString("RasterStyleEditor.ColorSchemeLabel"), 2); //$NON-NLS-1$
		
		//Start color label and button
		startLabel = new Label(gpColors, SWT.RIGHT);
		startLabel.setText(Messages.getString("RasterStyleEditor.StartColorLabel")); //$NON-NLS-1$
		
		startColorButton = new Button(gpColors, SWT.NONE);
		startColorButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
		startColorButton.addSelectionListener(createSelectionListener1(startColorButton));
		startColorButton.setImage(StyleUtils.generateButtonColorImage(startColorButton, startColorHex));
		startColorButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		startColorButton.setToolTipText(Messages.getString("RasterStyleEditor.StartColorToolTip")); //$NON-NLS-1$
		
		//Number of color label and spinner
		numSpinner = EclipseUtils.createSpinner(gpColors, Messages.getString("RasterStyleEditor.NumberOfColorsLabel"), 1, 256, numColor, 1, modifyListener); //$NON-NLS-1$
		
		//end color label and button
		endLabel = new Label(gpColors, SWT.RIGHT);
		endLabel.setText(Messages.getString("RasterStyleEditor.EndColorLabel")); //$NON-NLS-1$
		
		endColorButton = new Button(gpColors, SWT.NONE);
		endColorButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
		endColorButton.addSelectionListener(createSelectionListener2(endColorButton));
		endColorButton.setImage(StyleUtils.generateButtonColorImage(endColorButton, endColorHex));
		endColorButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		endColorButton.setToolTipText(Messages.getString("RasterStyleEditor.EndColorToolTip")); //$NON-NLS-1$
		
		//Creates the contour checkbox
		contourCheckbox = new Button(gpColors, SWT.CHECK);
		contourCheckbox.setText(Messages.getString("RasterStyleEditor.ContourLabel")); //$NON-NLS-1$
		// The box reflects the marker that initialize read from the style.
		if(contourBand){
			contourCheckbox.setSelection(true);
		}else{
			contourCheckbox.setSelection(false);
		}
		contourCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// No preview redraw is needed here, because the marker is stored on the feature
				// type style, not on the symbolizer the preview is drawn from.
				contourBand = contourCheckbox.getSelection();
				try{
					generateStyle();
				}catch(Exception ex){
					logger.error(Messages.getString("RasterStyleEditor.ErrorMessage"), ex); //$NON-NLS-1$
				}
			}
		});
	}
	
	/**
	 * Creates the group containing the color map image
	 */
	private void createDisplayColorGroup(){
		Group gpDisplay = createGroup(main, "", 1); //$NON-NLS-1$
		
		//Puts the color ramp on a button
		colorDisplayButton = new Button(gpDisplay, SWT.FLAT);
		colorDisplayButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
		// The first preview is drawn from the style that initialize loaded, before any
		// regeneration.
		RasterSymbolizer rs = (RasterSymbolizer) rasterStyle.getFeatureTypeStyles()[0].getRules()[0].getSymbolizers()[0];
		colorDisplayButton.setImage(StyleUtils.generateColorRampHorizontalImage(this.main, rs, 30));
		colorDisplayButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	/**
	 * Creates the group containing the opacity spinner
	 */
	private void createOpacityGroup(){
		
		Group gpOpacity = createGroup(main, Messages.getString("RasterStyleEditor.GroupOpacityLabel"), 1); //$NON-NLS-1$
		
		// Converts the fraction to a percent; for example, 0.75 becomes 75. The cast truncates
		// rather than rounds.
		opacitySpinner = EclipseUtils.createSpinner(gpOpacity, Messages.getString("RasterStyleEditor.OpacityLabel"), 1, 100, (int)(opacity*100), 1, opacityModifyListener); //$NON-NLS-1$
	}

	
	/**
	 * Generates the style based on the new options.
	 * 
	 * @throws Exception
	 */
	public void generateStyle() throws Exception{
				
		// Both spinners are read on every call, so generateStyle needs build to have created them.
		numColor = numSpinner.getSelection();		
		opacity = opacitySpinner.getSelection()/100.0;
		
		// creates the colormap
		StyleBuilder sb = new StyleBuilder();
		// One interpolated AWT color for each ramp entry, running from the start hex to the end
		// hex.
		Color[] colors = UIUtils.getAwtColorInterpolation(startColorHex, endColorHex, numColor);
		// One label slot for each entry, left null, so that all the arrays passed to
		// createColorMap have the same length.
		String[] dummyNames = new String[numColor];
		//creates the threshold array
		double[] limits = new double[numColor];
		// The ramp spans the dataset's actual value range, so the layer's dataset must be a
		// RasterDataset.
		double[] minmax = RasterUtils.getMinMax((RasterDataset) layer.getDataset());
		double interval = 0, min = minmax[0], max = minmax[1];
		interval = (max - min)/numColor;
		// For example, with min 0, max 100 and 4 colors, the interval is 25 and the limits come
		// out as 25, 50, 75 and 100. With 1 color, the only limit is max.
		for (int k=0; k<numColor; k++){
			if (k == (numColor-1)){
				// The last limit is set to max exactly rather than computed, so floating-point
				// error in interval*(k+1) cannot leave the top values past the last entry.
				limits[k] = max;
			}else{
				limits[k] = min + interval*(k+1);
			}
		}
		ColorMap colormap = sb.createColorMap(dummyNames, limits, colors, ColorMap.TYPE_RAMP);
		colormap.setExtendedColors(true);
		
		// creates the rasterizer 
		RasterSymbolizer rasterSymbolizer = sb.createRasterSymbolizer(colormap, opacity);
		ChannelSelection channelSelection = rasterSymbolizer.getChannelSelection();
		SelectedChannelType channelType = new SelectedChannelTypeImpl();
		// Draws the first band as a gray channel colored through the map.
		channelType.setChannelName("1");
		channelSelection.setGrayChannel(channelType);
		rasterSymbolizer.setChannelSelection(channelSelection);
		rasterSymbolizer.setShadedRelief(null);
		// StyleBuilder wraps the symbolizer in a single feature type style and rule. That is why
		// the [0] lookups elsewhere in this class find it.
		Style tempStyle = sb.createStyle(rasterSymbolizer);
		
		//Adds the contour marker to the semantic type identifiers of the new style
		FeatureTypeStyle[] ft_styles = tempStyle.getFeatureTypeStyles();
		FeatureTypeStyle ft_style = ft_styles[0];
		String[] styleTypes = ft_style.getSemanticTypeIdentifiers();
		List<String> stylesStrings = new LinkedList<String>();
		// Keeps any identifiers that StyleBuilder set and appends the marker. Unlike initialize,
		// this always writes either the yes or the no form.
		for (String styleType : styleTypes){
			stylesStrings.add(styleType);
		}
		if(contourBand){
			stylesStrings.add("maeviz-contour:yes");
		}else{
			stylesStrings.add("maeviz-contour:no");
		}
		ft_styles[0].setSemanticTypeIdentifiers(stylesStrings.toArray(new String[stylesStrings.size()]));
		
		// The field is replaced only at the end, so an exception anywhere above leaves the
		// previous style in place.
		rasterStyle = tempStyle;
	}


	/**
	 * Creates a listener for the end color button
	 * 
	 * @param button button
	 * 
	 * @return SelectionListener
	 */
	protected SelectionListener createSelectionListener2(final Button button) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				ColorDialog dlg = new ColorDialog(button.getShell());
				// The dialog opens on the current end color.
				dlg.setRGB(UIUtils.getColorForHex(endColorHex).getRGB());
				dlg.setText(Messages.getString("RasterStyleEditor.ChooseColorLabel")); //$NON-NLS-1$
	
				RGB rgb = dlg.open();
				// A null result means the dialog was cancelled, so the color, the button and the
				// style are all left unchanged.
				if (rgb == null) return;
				endColorHex = UIUtils.rgbToHex(rgb);
				button.setImage(StyleUtils.generateButtonColorImage(button, endColorHex));
				
				//updates the image button containing the color
				try{
					// Regenerates first so that the preview is drawn from the new end color.
					generateStyle();
					if (rasterStyle!=null){
						RasterSymbolizer rs = (RasterSymbolizer) rasterStyle.getFeatureTypeStyles()[0].getRules()[0].getSymbolizers()[0];
						colorDisplayButton.setImage(StyleUtils.generateColorRampHorizontalImage(main, rs, 30));
					}
				}catch(Exception ex){
					logger.error(Messages.getString("RasterStyleEditor.ErrorMessage1"), ex); //$NON-NLS-1$
				}
			}
		};
	}
	
	/**
	 * Creates a listener for the start color button
	 * 
	 * @param button button
	 * 
	 * @return SelectionListener
	 */
	protected SelectionListener createSelectionListener1(final Button button) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				ColorDialog dlg = new ColorDialog(button.getShell());
				// The dialog opens on the current start color.
				dlg.setRGB(UIUtils.getColorForHex(startColorHex).getRGB());
				dlg.setText(Messages.getString("RasterStyleEditor.ChooseColorLabel")); //$NON-NLS-1$
	
				RGB rgb = dlg.open();
				// A cancelled dialog returns null and changes nothing.
				if (rgb == null) return;
				startColorHex = UIUtils.rgbToHex(rgb);
				button.setImage(StyleUtils.generateButtonColorImage(button, startColorHex));
				
				//updates the image button containing the color
				try{
					generateStyle();
					if (rasterStyle!=null){
						RasterSymbolizer rs = (RasterSymbolizer) rasterStyle.getFeatureTypeStyles()[0].getRules()[0].getSymbolizers()[0];
						colorDisplayButton.setImage(StyleUtils.generateColorRampHorizontalImage(main, rs, 30));
					}
				}catch(Exception ex){
					logger.error(Messages.getString("RasterStyleEditor.ErrorMessage1"), ex); //$NON-NLS-1$
				}
	
			}
		};
	}	
		
	/**
	 * Refreshes the map with the current style.
	 */
	public void updateMap(){
		if (rasterStyle != null){
			RasterSymbolizer rs = (RasterSymbolizer) rasterStyle.getFeatureTypeStyles()[0].getRules()[0].getSymbolizers()[0];
			System.out.println("extendedcolors: "+rs.getColorMap().getExtendedColors());
			System.out.println("colormap type: "+rs.getColorMap().getType());
			// Hands the edited style to the layer's scenario. Before this call, edits affect only
			// this editor.
			this.layer.getScenario().styleUpdated(this.layer, rasterStyle);
		}
	}
	
	/**
	 * Returns the current style of the selected layer
	 * 
	 * @return current style of the selected layer
	 */
	public Style getStyle(){
			// Null only if initialize has not run.
			return rasterStyle;
	}
		

	/**
	 * Modify listener for the number of color spinner
	 */
	private class MyModifyListener implements ModifyListener {
		/**
		 * Fires on every change to the number-of-colors spinner. It rebuilds the ramp with the new
		 * count and redraws the preview.
		 */
		public void modifyText(ModifyEvent event) {
			//updates the image button containing the color
			try{
				generateStyle();
				if (rasterStyle!=null){
					RasterSymbolizer rs = (RasterSymbolizer) rasterStyle.getFeatureTypeStyles()[0].getRules()[0].getSymbolizers()[0];
					colorDisplayButton.setImage(StyleUtils.generateColorRampHorizontalImage(main, rs, 30));
				}
			}catch(Exception ex){
				logger.error(Messages.getString("RasterStyleEditor.ErrorMessage1"), ex); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Modify listener for the opacity spinner
	 */
	private class MyOpacityModifyListener implements ModifyListener {
		/**
		 * Opacity does not change the ramp's colors, so only the style is regenerated and the
		 * preview is left as it is.
		 */
		public void modifyText(ModifyEvent event) {
			//regenerates the style with the new opacity
			try{
				generateStyle();
			}catch(Exception ex){
				logger.error(Messages.getString("RasterStyleEditor.ErrorMessage1"), ex); //$NON-NLS-1$
			}

		}
	}
}
