/*
 * Combo field that lists hazard events and, when an event is picked, loads the attenuation models
 * weighted in that event and reshapes the rest of the form around them. It keeps only the output
 * types shared by all loaded models in the displayRaster combo. It enables the input fields that
 * any model requires and fills the fault type combo from the event's mechanisms. buildWidget must
 * run first: it stores the node, fills this combo and registers the listeners. A change to the
 * spectrum method parameter refilters the event list to events whose attenuations all support that
 * spectrum, using a static cache of spectrum answers.
 */
package ncsa.maeviz.hazard.ui.widgetbuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.eclipse.core.forms.fields.BaseFormField;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.eclipse.core.forms.fields.ComboFormField;
import ncsa.maeviz.hazard.attenuations.StandardAttenuation;
import ncsa.maeviz.hazard.types.AttenuationEventInfo;
import ncsa.maeviz.hazard.types.AttenuationMgr;
import ncsa.maeviz.hazard.types.SpectrumMethods;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

public class HazardAttenuationWidgetBuilder 
			extends ComboFormField 
			implements IAnalysisParameterWidgetBuilder, ModifyListener { 

	private static final String SPECTRUM_METHOD = "spectrummethod";
	private static final String FAULTTYPEMAP = "faulttypemap";
	private static final String FAULTTYPE = "faulttype";
	public static final String NO_RASTER = "(None)";
	ParameterNode node;
	/**
	 * Attenuation instances keyed by id, filled lazily by setAttenuationModels and read by
	 * checkRequiredParameters and updateMechanisms; ids that failed to load are never stored, so
	 * those readers skip them.
	 */
	Map <String, StandardAttenuation> attenuationModels = new HashMap <String, StandardAttenuation> ();
	private final Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Static, so cached spectrum answers are shared by every builder instance; each key joins the
	 * attenuation id, its hash code and a spectrum id.
	 */
	private static Map<String, Boolean> spectrumCache = new HashMap<String, Boolean>();
	
	public HazardAttenuationWidgetBuilder () 
	{}
	
	/**
	 * Returns this combo itself as the widget; the events shown at first are unfiltered, and
	 * filtering only starts once the spectrum method parameter notifies its observers.
	 */
	public BindableFormField buildWidget(ParameterNode node) {
		String [] events = AttenuationMgr.getInstance().getHazardEvents();
		String label = node.getDescription ().getFriendlyName ();
		
		this.node = node;
		setKey(node.getDescription ().getKey ());
		setLabel (label);
		setInput (events);
		this.addModifyListener (this);
		
		// Re-filter the events whenever the spectrum method changes
		ParameterNode param = this.node.getAnalysisNode().getParameter(SPECTRUM_METHOD);
		// The parameter is used without a null check, so the analysis node must define a
		// spectrummethod parameter.
		param.addObserver(new Observer()
			{
				public void update(Observable o, Object arg) 
				{
					filterHazardEvents ();
				} 
		    });		
		
		return this;
	}

	/**
	 * Runs on each change of the combo; non-string values are ignored. setAttenuationModels must
	 * run first, because the two calls after it only read models already present in
	 * attenuationModels.
	 */
	public void modifyText(ModifyEvent e) {
		Object obj = getCurrentValue();
		if (!(obj instanceof String)) return;
		String evtId = (String) obj;
		AttenuationEventInfo info = AttenuationMgr.getInstance().getSelectedEvent (evtId);
		setAttenuationModels(info.attenuationWeights);
		checkRequiredParameters (info.attenuationWeights);
		updateMechanisms(info);
	}

	@SuppressWarnings("unchecked")
	private void updateMechanisms(AttenuationEventInfo info) {

		// By default, fault types are not enabled.
		// They are enabled only if the underlying attenuation preferences for the selected 
		// event indicates that the attenuation file supports the fault type of interest.
		boolean userDefined = false;

		if (info.isFaultTypeUserDefined)
		{
			Set<String> set = info.attenuationWeights.keySet();
			Iterator<String> it = set.iterator();
			while (it.hasNext())
			{
				String id = it.next();
				StandardAttenuation attenuation = this.attenuationModels.get(id);
				// The |= keeps the flag true once any model needs a fault type; ids with no loaded
				// model are skipped.
				if (attenuation != null)
					userDefined |= attenuation.isFaultTypeRequired();
			}

		}
			
		// Enable the user definition of the fault type if this is determined to be true
		BaseFormField field = this.getInputFormGroup().getInputField(FAULTTYPE);
		// The field is used without a null check, so the form must contain a faulttype field.
		field.getControl().setEnabled(userDefined);
		
		if (field instanceof ComboFormField)
		{
			ComboFormField combo = (ComboFormField)field;
			combo.setInput(info.mechanisms);
			// The first mechanism becomes the default in both the parameter and the combo, so
			// mechanisms must have at least one entry.
			this.node.getAnalysisNode().getParameter(FAULTTYPE).setActualValue(info.mechanisms[0]);
			combo.setCurrentValue(info.mechanisms[0]);
			this.node.getAnalysisNode().getParameter(FAULTTYPEMAP).setActualValue(info.attenuationMechanismMap);
		}
		else
			this.logger.error("Could not set fault types -- needs to be a comboFormField");
	}
	
	/**
	 * Loads each weighted attenuation from the cache or by extension id, collects the union of
	 * output types in first-seen order, then narrows it to the intersection. Example: model A with
	 * [PGA, SA] and model B with [PGA] give the union [PGA, SA] and the shared list [PGA], and PGA
	 * becomes displayRaster's value.
	 */
	private void setAttenuationModels(Map<String, String> attenuationWeights) 
	{
		Iterator<String> aIt = attenuationWeights.keySet().iterator();
		List<List> attenList = new LinkedList<List>();
		List<String> commonOutputTypes = new LinkedList<String>();
		List<String> allOutputTypes = new LinkedList<String>();
		while (aIt.hasNext())
		{
			String attenuationID = aIt.next();
			StandardAttenuation attenuation = null;
			if (this.attenuationModels.containsKey(attenuationID))
				attenuation = this.attenuationModels.get(attenuationID);
			else
			try {
				attenuation = (StandardAttenuation)BaseDescriptorHelper.createNewById (attenuationID, "ncsa.maeviz.hazard.attenuationTypes");
				this.attenuationModels.put(attenuationID, attenuation);
			} catch (UnknownExtensionException e) {
				this.logger.debug(ncsa.maeviz.hazard.ui.wizards.Messages.getString("HazardSelectionPage.AttenuationErrorMessage"));
				// An unknown id is logged at debug level and skipped, so it adds no output types
				// and does not narrow the shared list.
				continue;
			}
			
			List<String> types = attenuation.getHazardOutputTypes();
			if (types!=null)
			{
				// Keep the output types of each attenuation used by this event
				attenList.add(types);

				// Generate the union of all output types
				for (String t : types)
					if (!allOutputTypes.contains(t))
						allOutputTypes.add(t);
			}
		}
		
		// The list of common output types can be calculated by examining the intersection of this list
		commonOutputTypes.addAll(allOutputTypes);
		// With zero or one list the union already equals the intersection, so the filter pass is
		// skipped.
		if (attenList.size() >1)
			findSharedOutputTypes(allOutputTypes, attenList, commonOutputTypes);
		
		BaseFormField field = this.getInputFormGroup().getInputField("displayRaster");
		// If no output type is shared, the combo gets an empty input and its current value is not
		// set.
		if ((field != null) && (field instanceof ComboFormField))
		{
			ComboFormField combo = (ComboFormField)field;
			combo.setInput(commonOutputTypes);
			if (!commonOutputTypes.isEmpty())
				field.setCurrentValue(commonOutputTypes.get(0));
		}		
	}

	/**
	 * Removes from shared each type in common that at least one list in all lacks. It iterates
	 * over common while removing from shared, so the two must be separate lists, as they are in
	 * the caller.
	 */
	private void findSharedOutputTypes(List<String> common, List<List> all, List<String> shared)
	{
		Iterator<String> it = common.iterator();
		while (it.hasNext())
		{
			String sType = it.next();
			for (int i=0; i<all.size(); i++)
				if (!all.get(i).contains(sType))
				{
					// Setting i to the size ends the loop at the first list that lacks the type,
					// so each type is removed at most once.
					i= all.size();    //	jump out of this loop
					shared.remove(sType);
				}
		}
	}

	/**
	 * Enables each dependent input field if any loaded attenuation of the event needs it and
	 * disables it otherwise; field names absent from the form are skipped by setEnabled.
	 */
	private void checkRequiredParameters(Map<String, String> attenuationWeights) {
		boolean geology = false;
		boolean rake = false;
		boolean dip = false;
		boolean azimuth = false;
		boolean coSeismicRuptureDepth = false;
		boolean shearWaveDepth = false;
		boolean shearWaveDepth10 = false;
		boolean seismogenicDepth = false;
		
		Set<String> set = attenuationWeights.keySet();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String id = it.next();
			StandardAttenuation attenuation = this.attenuationModels.get(id);
			if (attenuation == null) continue;
			if (attenuation.isGeologyRequired()) geology = true;
			if (attenuation.isAzimuthAngleRequired()) azimuth = true;
			if (attenuation.isDipAngleRequired()) dip = true;
			if (attenuation.isRakeAngleRequired()) rake = true;
			if (attenuation.isCoseismicRuptureDepthRequired()) coSeismicRuptureDepth = true;
			if (attenuation.isShearWaveDepthRequired()) shearWaveDepth = true;
			if (attenuation.isShearWaveDepth10Required()) shearWaveDepth10 = true;
			if (attenuation.isSeismogenicDepthRequired()) seismogenicDepth = true;
		}
		
		setEnabled (geology, "soilgeology");
		setEnabled (azimuth, "azimuthangle");
		setEnabled (dip, "dipangle");
		setEnabled (rake, "rakeangle");
		setEnabled (coSeismicRuptureDepth, "coseismicdepth");
		setEnabled (shearWaveDepth10, "shearwavedepth10");
		setEnabled (shearWaveDepth, "shearwavedepth");
		setEnabled (seismogenicDepth, "seismogenicdepth");
	}

	private void setEnabled (boolean enable, String name)
	{
		BaseFormField field = this.getInputFormGroup().getInputField(name);
		if (field != null)
			field.getControl().setEnabled(enable);
	}
	
	/**
	 * Answers from the static cache when it can; otherwise it creates a fresh attenuation
	 * instance, asks it and caches the answer. An unknown id is logged and reported as unsupported
	 * without being cached, so it is tried again on the next call.
	 */
	private boolean attenuationSupportsSpectrum(String attenuationClass, int spectrumID)
	{
		//-- Separate the cache for differing spectra for the same attenuation
		String attenuationSpectraCacheKey = attenuationClass + attenuationClass.hashCode() + spectrumID;
		// The NEHRP and HAZUS spectrum ids are cached in the same pass as the requested id, so later
		// lookups for them need no new attenuation instance.
		String attenuationNEHRPCacheKey 	  = attenuationClass + attenuationClass.hashCode() + SpectrumMethods.SPECTRUM_NEHRP;
		String attenuationHAZUSCacheKey 	  = attenuationClass + attenuationClass.hashCode() + SpectrumMethods.SPECTRUM_HAZUS;
		
		Boolean cached = spectrumCache.get(attenuationSpectraCacheKey);
		if(cached != null)
			return cached;

		try {
			StandardAttenuation attenuation = (StandardAttenuation)BaseDescriptorHelper.createNewById (attenuationClass, "ncsa.maeviz.hazard.attenuationTypes");
			boolean supported = attenuation.supportsSpectrum(spectrumID);
			spectrumCache.put(attenuationSpectraCacheKey, supported);
			boolean supportedNEHRP = attenuation.supportsSpectrum(SpectrumMethods.SPECTRUM_NEHRP);
			spectrumCache.put(attenuationNEHRPCacheKey, supportedNEHRP);
			boolean supportedHAZUS = attenuation.supportsSpectrum(SpectrumMethods.SPECTRUM_HAZUS);
			spectrumCache.put(attenuationHAZUSCacheKey, supportedHAZUS);
			return supported;
		} catch (UnknownExtensionException e) {
			this.logger.error ("attenuation not known");
			return false;
		}
	}
	
	/**
	 * Rebuilds the combo input with only those events whose every weighted attenuation supports
	 * the current spectrum method. It then keeps the earlier selection if it survives or falls
	 * back to the first remaining event. If no event is supported, the combo is emptied and the
	 * node value stays as it was.
	 */
	private void filterHazardEvents(){
		// The current value is captured first so it can be restored after the input list is
		// replaced.
		Object curParams = node.getActualValue();
		String events[] = AttenuationMgr.getInstance().getHazardEvents();
		
		ArrayList<String> supportedEvents = new ArrayList<String>(events.length);
		
		// The spectrum method name is turned into the numeric id that forms part of the cache key.
		int spectrum = SpectrumMethods.spectrumNameToId(node.getAnalysisNode().getParameter(SPECTRUM_METHOD).getActualValue().toString());
		
		for(String event : events)
		{	
			AttenuationEventInfo attenuationInfo = AttenuationMgr.getInstance().getSelectedEvent(event);
			
			boolean supported = true;
			
			Set<String> attenuationSet = attenuationInfo.attenuationWeights.keySet();
			Iterator<String> iter = attenuationSet.iterator();
			
			while(iter.hasNext())
			{
				String attenuationClassName = iter.next();
				
				// There is no early break, so every attenuation of the event is checked, and each
				// result is cached along the way.
				if(!attenuationSupportsSpectrum(attenuationClassName, spectrum))
				{
					supported = false;
				}
			}
			
			if(supported)
			{
				supportedEvents.add(event);
			}
		}

		setInput(supportedEvents.toArray(new String[supportedEvents.size()]));

		if(supportedEvents.contains(curParams))
		{
			//Set the value to the previous value
			node.setActualValue(curParams);
			setCurrentValue(curParams);
			
		}
		else
		{
			//Set the value to the default
			if(supportedEvents.size() > 0)
			{
				node.setActualValue(supportedEvents.get(0));
				setCurrentValue(supportedEvents.get(0));
			}
		}
		
	}

}
