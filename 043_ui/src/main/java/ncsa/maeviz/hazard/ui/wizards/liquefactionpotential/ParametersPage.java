/*
 * Builds the input form for the liquefaction potential analysis: a result name, four dataset
 * pickers filtered by type id, a choice of 5 or 15, a grid spacing and a read-only grid point
 * count. The three-argument constructor measures the width and height of the region of interest
 * from its bounds. createFields uses these to seed the point count for the default spacing of 0.1.
 * A listener, added the first time the page is shown, recomputes the count whenever the spacing
 * text changes. Each field is registered in inputGroup under its key.
 */
package ncsa.maeviz.hazard.ui.wizards.liquefactionpotential;

import com.vividsolutions.jts.geom.Envelope;

import java.io.IOException;

import ncsa.gis.analysis.ui.fields.BaseAnalysisParameterPopulator;
import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.ManualInputAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.StringValuePopulator;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends NewBaseParametersPage {

	private final Logger logger = Logger.getLogger(getClass());
	
	private final static String warning_1 = "Areas of artificial fill will be set to a liquefaction potential of 100% because more site "; //$NON-NLS-1$
	private final static String warning_2 = "specific research needs to done to determine if the fill is engineered or unengineered."; //$NON-NLS-1$

	/**
	 * These are the width (X extent) and height (Y extent) of the region of interest, in the units
	 * of its bounds. They stay 0.0 when there is no region or dataset, when the bounds can't be
	 * read, or when the two-argument constructor is used.
	 */
	private double length0 = 0.0;
	private double length1 = 0.0;
	
	/**
	 * Stops a second modify listener from being attached each time the page is shown again.
	 */
	private boolean addedTextListener = false;

	public ParametersPage(AbstractUIPlugin parent, String name, Scenario input) {
		super(parent, name, input);
		// Without a region or its dataset the extents stay zero, so the point count starts at
		// (0+1)*(0+1) = 1.
		if (input.getRegionOfInterest() == null || input.getRegionOfInterest().getFeatureDataset() == null) {
			return;
		}
		try {
			Envelope bound = input.getRegionOfInterest().getFeatureDataset().getFeatureSource().getBounds();
			// Width is taken as the difference of the X bounds, and height the same way for
			// Y.
			length0 = Math.abs(bound.getMaxX() - bound.getMinX());
			length1 = Math.abs(bound.getMaxY() - bound.getMinY());
		} catch(IOException ie) {
			// A failed read is only logged, and the page still opens with zero extents.
			logger.debug("could not get the bounds of the region of interest");
		}
	}
	
	/**
	 * This constructor skips the bounds lookup, so both extents remain 0.0.
	 */
	public ParametersPage(AbstractUIPlugin parent, Scenario input) {
		super(parent, input);
	}

	@Override
	protected void init() {
		setDescription(Messages.getString("ParametersPage.PageDescription")); //$NON-NLS-1$
		setTitle(Messages.getString("ParametersPage.PageTitle")); //$NON-NLS-1$
	}
	
	@Override
	protected void dialogModified() {
		// Disables the point-count field each time this hook runs, so the field only shows the
		// computed value.
		gridPoints.setEnabled(false);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
	}

	@Override
	protected void createFields() {
		
		createManualInputField(false, "resultName", Messages.getString("ParametersPage.ResultNameLabel"), null); //$NON-NLS-1$ //$NON-NLS-2$
		createSingleInputField(false, "hazard", Messages.getString("ParametersPage.HazardSelectionLabel"), new String[]{"deterministicHazardRaster"}, scenario, new FilteredDatasetPopulator(new TypeIdFilter(new String[] {"deterministicHazardRaster"}))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		createSingleInputField(false, "geology", Messages.getString("ParametersPage.SurfaceGeologyLabel"), new String[]{"surfaceGeology"}, scenario, new FilteredDatasetPopulator(new TypeIdFilter(new String[] {"surfaceGeology"}))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		createSingleInputField(false, "magscaling", Messages.getString("ParametersPage.MagnitudeScalingLabel"), new String[]{"lpiMagnitudeScaling"}, scenario, new FilteredDatasetPopulator(new TypeIdFilter(new String[] {"lpiMagnitudeScaling"}))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		createSingleInputField(false, "lpicoefficients", Messages.getString("ParametersPage.LPICoefficientsLabel"), new String[]{"lpiCoefficients"}, scenario, new FilteredDatasetPopulator(new TypeIdFilter(new String[] {"lpiCoefficients"}))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Offers the fixed string choices 5 and 15 instead of datasets, and passing null types
		// skips setTypes.
		createSingleInputField(false, "lpi", Messages.getString("ParametersPage.LPISelectionLabel"), null, new String[]{"5", "15"}, new StringValuePopulator()); //$NON-NLS-1$
		
		// The default spacing 0.1 must match the divisor used below. For example, a region 1.25
		// wide and 0.55 high gives (int)(0.55/0.1)+1 = 6 rows and (int)(1.25/0.1)+1 = 13 columns,
		// which makes 78 points.
		gridSpacing = createManualInputField(false, "gridspacing", Messages.getString("ParametersPage.GridSpacingLabel"), "0.1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// number of grid points covering the region at the default spacing
		int gridPointsNum = ((int) (length1 / 0.1) + 1) * ((int) (length0 / 0.1) + 1);
		gridPoints = createManualInputField(false, "gridpoints", Messages.getString("ParametersPage.GridSpacingLbl"), Integer.toString(gridPointsNum)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * Adds a free-text field that is named by the same key inside inputGroup. A null initValue
	 * leaves the field's own default in place.
	 */
	public ManualInputAnalysisParameterInputField createManualInputField(boolean optional, String fieldKey, String fieldLabel, String initValue) {
		ManualInputAnalysisParameterInputField manual = new ManualInputAnalysisParameterInputField(optional);
		manual.setKey(fieldKey);
		manual.setLabel(fieldLabel);
		if (initValue != null) {
			manual.setInitalValue(initValue);
		}
		inputGroup.addInputField(fieldKey, manual);
		return manual;
	}
	
	/**
	 * Adds a single-choice field whose entries valuePopulator draws from input, which is the
	 * scenario for dataset pickers or a string array for fixed values. validTypes is applied only
	 * when it is not null.
	 */
	public SingleSelectionAnalysisParameterInputField createSingleInputField(boolean optional, String fieldKey, String fieldLabel, String[] validTypes, Object input, BaseAnalysisParameterPopulator valuePopulator) {
		SingleSelectionAnalysisParameterInputField single = new SingleSelectionAnalysisParameterInputField(false);
		single.setKey(fieldKey);
		single.setLabel(fieldLabel);
		single.setInput(input);
		if (validTypes != null) {
			single.setTypes(validTypes);
		}
		single.setParameterPopulator(valuePopulator);
		inputGroup.addInputField(fieldKey, single);
		return single;
	}
	
	private ManualInputAnalysisParameterInputField gridSpacing;
	private ManualInputAnalysisParameterInputField gridPoints;
	
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			((Text) gridPoints.getControl()).setEditable(false);
			if (!addedTextListener) {
				addedTextListener = true;
				gridSpacing.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						try {
			    			// Non-numeric text throws NumberFormatException and is ignored. A
			    			// spacing that is zero, negative or NaN returns early. In both cases
			    			// the count keeps its last value. For example, extents of 1.0 by 0.5
			    			// at spacing 0.25 give (4+1)*(2+1) = 15 points.
			    			Double num = Double.parseDouble((String) gridSpacing.getCurrentValue());
			    			if (!(num > 0)) {
			    				return;
			    			}
			    			int spaces = (int) (length0 / num) + 1;
			    			int spaces2 = (int) (length1 / num) + 1;
			    			gridPoints.setCurrentValue(Integer.toString(spaces * spaces2));
						} catch(NumberFormatException ne) {
							
						}
					}
				});
			}
		}
		super.setVisible(visible);
	}
}
