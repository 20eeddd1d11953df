/*
 * A wizard page that, each time it is shown, reads the event chosen on the "attenuationselection"
 * page, creates that event's attenuation models by id, caching them across showings, and lists the
 * hazards all of them share as checkable entries, with PGA checked when present. Every check
 * change calls dialogModified, which keeps the page incomplete and shows an error until at least
 * one hazard is checked. The wizard reads the checked hazards through getOptions and the standard
 * deviation checkbox through the "computestdv" parameter that createParameters builds.
 * createControl has to run before setVisible or getOptions, since both use its widgets.
 */
package ncsa.maeviz.hazard.ui.wizards;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.Scenario;
import ncsa.maeviz.hazard.attenuations.StandardAttenuation;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Last page of the scenario earthquake wizard: the hazards to compute, chosen among those the
 * attenuation models of the selected event give (PGA and spectral accelerations such as
 * "0.2 SA"), and whether to compute standard deviation rasters too.
 */
public class HazardSelectionPage extends BaseParametersPage {

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Name of the parameter that carries "Yes" or "No" from the standard deviation checkbox.
	 */
	public static final String PARAM_COMPUTE_STDV = "computestdv";

	private static final String HELP_CONTEXT_ID = "ncsa.maeviz.hazard.ui.hazard_selection_page";

	private CheckboxTableViewer hazardList;

	private Button standardDeviation;

	/**
	 * Models by extension id, filled lazily in findHazards and kept for the page's life, so
	 * showing the page again does not create them anew.
	 */
	private Map<String, StandardAttenuation> attenuationModels = new HashMap<String, StandardAttenuation>();

	public HazardSelectionPage(AbstractUIPlugin plugin, String name, Scenario scenario) {
		super(plugin, name, scenario);
	}

	@Override
	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}

	@Override
	protected void init() {
		setTitle(Messages.getString("HazardSelectionPage.PageTitle"));
		setDescription(Messages.getString("HazardSelectionPage.PageDescription"));
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);
		Group group = EclipseUtils.createFillingGroup(container, Messages.getString("HazardSelectionPage.HazardsLbl"), 1, 2, true);
		// Entries are plain strings: ArrayContentProvider takes the array set in setVisible, and
		// LabelProvider shows each string itself.
		hazardList = EclipseUtils.createFillingCheckList(group, SWT.NONE);
		hazardList.setContentProvider(new ArrayContentProvider());
		hazardList.setLabelProvider(new LabelProvider());
		hazardList.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				dialogModified();
			}
		});
		standardDeviation = EclipseUtils.createButton(container, Messages.getString("HazardSelectionPage.StandardDeviationLbl"),
				SWT.CHECK, 2, null);
		setControl(container);
		// Starts incomplete; setVisible and each check change re-evaluate this through
		// dialogModified.
		setPageComplete(false);
	}

	/**
	 * Lists the hazards of the models of the event chosen on the attenuation page; PGA is checked.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// The cast requires the page registered under this name to be an
			// AttenuationFunctionSelection.
			AttenuationFunctionSelection attenuationPage = (AttenuationFunctionSelection) getWizard().getPage("attenuationselection");
			List<String> hazards = findHazards(attenuationPage.getSelectedEvent());
			hazardList.setInput(hazards.toArray(new String[hazards.size()]));
			if (hazards.contains("PGA"))
				hazardList.setChecked("PGA", true);
			// Re-evaluates completeness against the new list, e.g. if PGA was absent and nothing
			// is checked.
			dialogModified();
		}
		super.setVisible(visible);
	}

	/**
	 * @return the hazards every model of the event gives, as "PGA" or "0.2 SA"
	 */
	private List<String> findHazards(Map<String, String> attenuationMap) {
		// Null means no model has been read yet, which separates the first model from an empty
		// intersection.
		List<String> hazards = null;
		if (attenuationMap == null)
			return new LinkedList<String>();
		for (String id : attenuationMap.keySet()) {
			StandardAttenuation model = attenuationModels.get(id);
			// An id with no extension is logged and skipped, so it neither narrows the list nor
			// empties it; if every id is unknown, the result is empty.
			if (model == null) {
				try {
					model = (StandardAttenuation) BaseDescriptorHelper.createNewById(id, StandardAttenuation.EXT_PT);
					attenuationModels.put(id, model);
				} catch (UnknownExtensionException e) {
					logger.debug(Messages.getString("HazardSelectionPage.AttenuationErrorMessage") + id);
					continue;
				}
			}
			List<String> modelHazards = new LinkedList<String>();
			for (String type : model.getHazardOutputTypes())
				modelHazards.add(type.replaceFirst(" Sa$", " SA"));
			// The first model's list is the starting set and later ones intersect it, keeping its
			// order: {PGA, 0.2 SA, 1.0 SA} with {PGA, 0.2 SA} leaves {PGA, 0.2 SA}.
			if (hazards == null)
				hazards = modelHazards;
			else
				hazards.retainAll(modelHazards);
		}
		return hazards == null ? new LinkedList<String>() : hazards;
	}

	@Override
	protected void dialogModified() {
		boolean chosen = hazardList.getCheckedElements().length > 0;
		setErrorMessage(chosen ? null : Messages.getString("HazardSelectionPage.NoHazardMessage"));
		setPageComplete(chosen);
	}

	/**
	 * @return the checked hazards, each keyed by itself: "PGA", "0.2 SA"
	 */
	public Map<String, String> getOptions() {
		// LinkedHashMap keeps the list order; each key and value are the same hazard string.
		Map<String, String> options = new LinkedHashMap<String, String>();
		for (Object hazard : hazardList.getCheckedElements())
			options.put((String) hazard, (String) hazard);
		return options;
	}

	/**
	 * @return the "computestdv" parameter, "Yes" or "No"
	 */
	public AnalysisParameter getComputeStandardDeviation() {
		return createAttributeParameter(standardDeviation.getSelection() ? "Yes" : "No", PARAM_COMPUTE_STDV);
	}

	@Override
	protected void createParameters() {
		// Rebuilt on each call and holds only the "computestdv" value; the hazards go out through
		// getOptions instead.
		parameters = new LinkedList<AnalysisParameter>();
		parameters.add(getComputeStandardDeviation());
	}
}
