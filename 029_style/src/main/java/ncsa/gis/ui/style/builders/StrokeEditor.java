package ncsa.gis.ui.style.builders;

import ncsa.gis.ui.util.StyleUtils;
import ncsa.gis.ui.util.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.geotools.styling.Stroke;

/**
 * Stroke editor for Lines and Shapes
 */
public class StrokeEditor extends AbstractStyleEditor {

	/**
	 * The tooltip texts also serve as the keys for registerControl and getControl. They must stay
	 * distinct from each other, or the controls would overwrite one another.
	 */
	public static final String FIELD_OPACITY = Messages.getString("StrokeEditor.OpacityToolTipText"); //$NON-NLS-1$
	public static final String FIELD_WIDTH = Messages.getString("StrokeEditor.LineWidthTooltipText"); //$NON-NLS-1$
	public static final String FIELD_COLOR = Messages.getString("StrokeEditor.ColorToolTipText"); //$NON-NLS-1$
		
	private String lineColor;
	private double lineOpacity;
	private double size;
	private Stroke stroke;
	
	
	/**
	 * Gets the stroke (for lines and shapes)
	 * 
	 * @return Stroke stroke (for lines and shapes)
	 */
	public Stroke getStroke() {
		return stroke;
	}


	/**
	 * Sets the stroke (for lines and shapes)
	 * 
	 * @param stroke stroke (for lines and shapes)
	 */
	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}

	/**
	 * Chooses the name and defines the number of columns depending on the editor type
	 * 
	 * @param type editor type
	 */
	protected void initialize(String type) {
		name = Messages.getString("StrokeEditor.LineLabel"); //$NON-NLS-1$
		editorType = type;
		//defines the number of columns depending on the type of editor we are using
		if (editorType.equals("simple")){
			numColumns = 6;
		}else{
			numColumns = 4;
		}
	}

	protected void internalBuild(Group gp) {
		
		//Creates the line color button
		if (editorType.equals("simple")){
			
			Label colorLabel = new Label(gp, SWT.RIGHT);
			colorLabel.setText(Messages.getString("StrokeEditor.ColorLabel")); //$NON-NLS-1$
			
			Button colorButton = new Button(gp, SWT.NONE);
			colorButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));

			colorButton.addSelectionListener(createSelectionListener(colorButton));
			// The random color is the starting value until handleStyleUpdate loads the stroke's
			// color.
			String randomColor = UIUtils.randomColor(new String[0]);
			// Shows a random initial color on the button
			colorButton.setImage(StyleUtils.generateButtonColorImage(colorButton, randomColor));
			color = UIUtils.getColorForHex(randomColor);
			colorButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			colorButton.setToolTipText(FIELD_COLOR);
			registerControl(FIELD_COLOR, colorButton);
			
		}
		
		//Creates the line width spinner
		Label widthLabel = new Label(gp, SWT.RIGHT);
		widthLabel.setText(Messages.getString("StrokeEditor.WidthLabel")); //$NON-NLS-1$
		
		Spinner widthSpinner = new Spinner(gp, SWT.NONE);
		// The defaults of width 2 and opacity 100 hold until handleStyleUpdate loads the stroke.
		widthSpinner.setSelection(2);
		widthSpinner.setToolTipText(FIELD_WIDTH);
		widthSpinner.setDigits(0);
		widthSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		registerControl(FIELD_WIDTH, widthSpinner);
		
		//Creates the line opacity spinner
		Label opacityLabel = new Label(gp, SWT.RIGHT);
		opacityLabel.setText(Messages.getString("StrokeEditor.OpacityLabel")); //$NON-NLS-1$
		
		Spinner opacitySpinner = new Spinner(gp, SWT.NONE);
		opacitySpinner.setSelection(100);
		opacitySpinner.setToolTipText(FIELD_OPACITY);
		opacitySpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		registerControl(FIELD_OPACITY, opacitySpinner);
	}
	
	/**
	 * Reads the color, width and opacity from the stroke
	 */
	protected void handle(){
		// Get the line color hex string
		lineColor = stroke.getColor().toString();
		// The width is rounded to a whole number, e.g. 2.6 becomes 3. The opacity becomes a
		// percent, e.g. 0.75 becomes 75.
		size = Math.round(Double.parseDouble(stroke.getWidth().toString()));
		lineOpacity = (int) Math.round(Double.parseDouble(stroke.getOpacity().toString())*100);
	}
	
	//Called when the style has to be initialized
	protected void handleStyleUpdate() {

		// setStroke must have been called and internalBuild must have registered the controls, or
		// the lookups below fail.
		handle();
		
		if(editorType.equals("simple")){
			Button colorButton = (Button)getControl(FIELD_COLOR);
			colorButton.setImage(StyleUtils.generateButtonColorImage(colorButton, lineColor));
			color = UIUtils.getColorForHex(lineColor);
		}
		Spinner widthSpinner = (Spinner) getControl(FIELD_WIDTH);
		widthSpinner.setSelection((int)size);
		Spinner opacitySpinner = (Spinner) getControl(FIELD_OPACITY);	
		opacitySpinner.setSelection((int)lineOpacity);
	}

	//Called when the style has to be updated
	protected void handleControlUpdate() {
		
		//Gets the info from the controls and communicate back with the style
		if(editorType.equals("simple")){
			// The color is written only in "simple" mode. Otherwise the stroke keeps whatever
			// color it had.
			stroke.setColor(ff.createLiteralExpression(UIUtils.rgbToHex(color.getRGB())));
		}
		Spinner widthSpinner = (Spinner) getControl(FIELD_WIDTH);
		stroke.setWidth(ff.createLiteralExpression(widthSpinner.getSelection()));
		Spinner opacitySpinner = (Spinner) getControl(FIELD_OPACITY);	
		// A spinner value of 75 is stored as 0.75.
		stroke.setOpacity(ff.createLiteralExpression(opacitySpinner.getSelection()/100.0));
	}

}
