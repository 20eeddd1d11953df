/*
 * Lets the user pick a region of interest by drilling down from a country through nested
 * sub-region combos. Picking a country rebuilds the sub-region group and starts a region holding
 * just that country. Picking a sub-region replaces the region with that one location and, if it
 * has a lower level, fills or adds the combo for that level. The current choice lives in roi and
 * is pushed into the scenario when the wizard moves on. If the scenario already holds a region,
 * createControl seeds the combos from its first location and then puts the stored region back.
 */
package ncsa.gis.ui.wizards.newscenario;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.locations.Country;
import ncsa.gis.locations.Location;
import ncsa.gis.locations.LocationFactory;
import ncsa.gis.locations.NoLocation;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.BaseDescriptorContentProvider;
import ncsa.gis.ui.providers.BaseDescriptorLabelProvider;
import ncsa.gis.ui.providers.LocationContentProvider;
import ncsa.gis.ui.providers.LocationLabelProvider;
import ncsa.gis.util.LocationUtils;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SelectRegionOfInterestPage extends BasePage {
    private final Logger logger = Logger.getLogger(getClass());

	// Internal keys
	public static final String KEY_ROI_PAGE = "KEY_ROI_PAGE";
	/**
	 * Settings key under which saveSettings stores the chosen country's full name.
	 */
	public static final String KEY_COUNTRY = "KEY_COUNTRY";
	public static final String KEY_INNERMOST_REGION = "KEY_INNERMOST_REGION";

	private Group group;
	/**
	 * One combo viewer per sub-location type name, so a type that comes up again reuses its combo
	 * instead of adding another; emptied whenever the country changes.
	 */
	private Map<String,ComboViewer> viewerMap = new HashMap<String,ComboViewer>();
	
	// Parts of the UI
	private ComboViewer countryViewer;

	// Selectable or calculated values by this page
	private RegionOfInterest roi;

	// Build up from selected values
	private List<Location> regions;

	/**
	 * Scenario that receives the chosen region; if it already holds one, createControl uses it to
	 * seed the page.
	 */
	private final Scenario scenario;

	public SelectRegionOfInterestPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
		super(plugin, pageName);
		this.scenario = scenario;

		KEY = KEY_ROI_PAGE;

		// One list is reused for every new RegionOfInterest; each selection clears and refills it
		// rather than replacing it.
		regions = new LinkedList<Location>();

		setTitle(Messages.getString("SelectRegionOfInterestPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("SelectRegionOfInterestPage.description")); //$NON-NLS-1$
	}

	@Override
	public IWizardPage getNextPage() {
		// Sub-region picks update roi but not the scenario, so this hand-off is what stores the
		// innermost choice; a null roi leaves the scenario's region as it was.
		if (roi != null) {
			scenario.setRegionOfInterest(roi);
		}
		return super.getNextPage();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite top = EclipseUtils.createFormishContainer(parent);

		BaseDescriptorContentProvider contentProvider = 
			new BaseDescriptorContentProvider();
		MySelectionChangedListener listener = new MySelectionChangedListener();
		Combo c;

		// Start with countries
		c = EclipseUtils.createReadOnlyItemCombo(top, 
				Messages.getString("SelectRegionOfInterestPage.countrylabel"),  //$NON-NLS-1$ 
				null);
		countryViewer = new ComboViewer(c);
		countryViewer.setContentProvider(contentProvider);
		countryViewer.setLabelProvider(new BaseDescriptorLabelProvider());
		countryViewer.addSelectionChangedListener(listener);
		// The input is the country extension point id, the same id used below to look up country
		// descriptors and the none entry.
		countryViewer.setInput("ncsa.gis.locationCountries");

		// A group for sub-regions
		group = EclipseUtils.createFillingGroup(top, 
				Messages.getString("SelectRegionOfInterestPage.subRegion"),  //$NON-NLS-1$ 
				2, 2, true);

		
		// Are we updating scenario?
		// If we are updating we seed this page...
		Location l;
		if ((scenario != null) && (scenario.getRegionOfInterest() != null) ) {
			
			RegionOfInterest saved = scenario.getRegionOfInterest();

			try {
				// The type of the first stored location is looked up as a descriptor id among the
				// countries; an empty stored region throws here instead.
				l = scenario.getRegionOfInterest().getLocation(0);
				BaseDescriptor bd = BaseDescriptorHelper.getDescriptorById(
						l.asProperty().getType(),"ncsa.gis.locationCountries", BaseDescriptor.class);
				// Set the country
				countryViewer.setSelection(new StructuredSelection(bd));
				// Recreate subregion combos
				createSubRegions(bd);
				// Seeding the combos must not replace the region already stored in the scenario.
				roi = saved;
				// createSubRegions has just replaced both roi and the scenario's region with a
				// country-only region, so both are reset to the stored one.
				scenario.setRegionOfInterest(saved);
			} catch (UnknownExtensionException e) {
				// An unknown id falls back to the none entry, as if no region had been stored.
				logger.warn("Can't set ROI",e);
				countryViewer.setSelection(new StructuredSelection(
						BaseDescriptorHelper.getDescriptor("none", "ncsa.gis.locationCountries")));

			} catch (IndexOutOfBoundsException e) {
				// An empty stored region means the "none" entry was chosen.
				countryViewer.setSelection(new StructuredSelection(
						BaseDescriptorHelper.getDescriptor("none", "ncsa.gis.locationCountries")));
			}
			
		} else {
			// New scenario: the page starts on the none entry.
			countryViewer.setSelection(new StructuredSelection(
					BaseDescriptorHelper.getDescriptor("none", "ncsa.gis.locationCountries")));
		}

		setControl(top);
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.ui.wizards.BasePage#dialogModified()
	 */
	protected void dialogModified() {
		// Any change clears the error and marks the page complete, without checking what is
		// selected.
		setErrorMessage(null);
		setPageComplete(true);
	}

	/**
	 * Given a descriptor, seed the sub-region combos that appear. 
	 * @param bd BaseDescriptor
	 */
	private void createSubRegions(BaseDescriptor bd) {
		
		// Clear out children in group
		if (group != null) {
			// Disposing the group's children removes every combo of the previous country; the map
			// is emptied to match, so createSubRegionCombo builds new ones.
			for (Control c: group.getChildren()) {
				c.dispose();
			}
		}

		viewerMap.clear();
		
		// The factory is chosen by the descriptor id, and the same id is then used to ask it for
		// the country.
		LocationFactory lf = LocationUtils.getLocationFactory(bd.getId());

		Country country = lf.getCountry(bd.getId());

		RegionOfInterest newRoi = new RegionOfInterest();

		// The none entry gives a NoLocation, so the region is left empty; seeding in createControl
		// relies on an empty region to land in its IndexOutOfBoundsException branch.
		if (country instanceof NoLocation) {
			regions.clear();
			newRoi.setRegions(regions);
			roi = newRoi;
			scenario.setRegionOfInterest(newRoi);
		} else {

			regions.clear();
			regions.add(country);
			newRoi.setRegions(regions);
			roi = newRoi;
			scenario.setRegionOfInterest(newRoi);
		}

		// One level down
		createSubRegionCombo(lf, country, country.getSubLocationType());
		
	}

	/**
	 * 
	 * @param lf
	 * @param r A getSubLocations will be called meaning regions need to be parents of location hierarchy
	 * @param type
	 */
	private void createSubRegionCombo(LocationFactory lf, Location r, String type) {
		// A null type means the location has no lower level, so no combo is made.
		if (type == null) return;
		
		// If a combo for this type already exists, only its input is refreshed; otherwise one is
		// created, registered in the map and laid out.
		ComboViewer cv = viewerMap.get(type);
		
		if (cv == null) {
			Combo c = EclipseUtils.createReadOnlyItemCombo(group, 
					StringUtils.capitalize(type),   
					null);
			cv = new ComboViewer(c);
			cv.setContentProvider(new LocationContentProvider(lf));
			cv.setLabelProvider(new LocationLabelProvider());
			
			// Picking an entry in the new combo leads further down only when this location has a
			// lower level.
			if (r.getSubLocationType() != null) {
				cv.addSelectionChangedListener(new SubRegionSelectionChangedListener(lf));
			}
			
			logger.debug("Adding to map: " + type + " " + r.getSubLocationType());
			viewerMap.put(type, cv);
			// Relayout so a combo added after the group was shown becomes visible.
			group.layout();
		}
		
		final String fType = type;
		final Location loc = r;
		// Setting the input makes the content provider load the sub-locations; the busy cursor
		// shows while this runs on the UI thread.
		BusyIndicator.showWhile(getWizard().getContainer().getShell().getDisplay(), new Runnable() {
			public void run() {
			    
			    updateViewer(fType, loc);

			}
		});
	}

	/**
	 * Points the combo registered for type at loc, so it lists loc's sub-locations.
	 */
	private void updateViewer(String type, Location loc) {
		logger.debug("Type: "+ type+ " .... Location: "+loc.asProperty().asElement().asXML());
		if (loc != null) {
			viewerMap.get(type).setInput(loc);	
		} else {
			viewerMap.get(type).setInput(getWizard());
		}
	}
	
	/**
	 * Return the current choice for a country.
	 * @return Country 
	 */
	public Country getCountry() {
		// Returns null when no country is selected; otherwise it uses the same factory lookup as
		// createSubRegions.
		IStructuredSelection ss = (IStructuredSelection) countryViewer.getSelection();

		if (ss.isEmpty()) return null;

		// Resolve the country of the first selected descriptor only.
		BaseDescriptor bd = (BaseDescriptor) ss.getFirstElement();
		return LocationUtils.getLocationFactory(bd.getId()).getCountry(bd.getId());
	}

	/*
	 * (non-Javadoc)
	 * @see ncsa.gis.ui.wizards.BasePage#saveSettings()
	 */
	@Override
	public void saveSettings() {
		// Only the country's full name is saved; sub-region picks are not, and nothing is saved
		// when no country is selected.
		Country country = getCountry();
		if (country != null) {
			settings.put(KEY_COUNTRY, country.getFullName());
		}
	}

	public RegionOfInterest getRegionOfInterest() {
		return this.roi;
	}

	/**
	 * Build the list of regions as user traverses.
	 */
	private class MySelectionChangedListener implements ISelectionChangedListener {
		/**
		 * Each country change, including a change to the none entry, rebuilds the sub-region
		 * combos and resets the region to that country.
		 */
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection ss = (IStructuredSelection) event.getSelection();
			BaseDescriptor bd = (BaseDescriptor) ss.getFirstElement();

			createSubRegions(bd);
		}
	}
	
	/**
	 * Handles a pick in a sub-region combo, using the current country's factory to realize the
	 * picked location and list its children.
	 */
	private class SubRegionSelectionChangedListener implements ISelectionChangedListener {

		private final LocationFactory lf;
		
		public SubRegionSelectionChangedListener(LocationFactory lf) {
			this.lf = lf;
		}
		
		public void selectionChanged(SelectionChangedEvent event) {
            
			IStructuredSelection ss = (IStructuredSelection) event.getSelection();
			
			if (!ss.isEmpty()) {
				
				Location l = (Location) ss.getFirstElement();
				// The factory turns the combo entry into a full location before it is stored, so
				// that its sub-location type can be read.
				Location nl = lf.realizeLocation(l);
				// The region is replaced, not extended: after picks at two levels it holds only
				// the second.
				regions.clear();
				regions.add(nl);
				RegionOfInterest newRoi = new RegionOfInterest();
				newRoi.setRegions(regions);
				roi = newRoi;
				
				// Only the next level's combo is refilled; combos for levels below it keep their
				// earlier input.
				if (nl.getSubLocationType() != null) {
					createSubRegionCombo(lf, nl, nl.getSubLocationType());
				}

			}

		}
		
	}

}
