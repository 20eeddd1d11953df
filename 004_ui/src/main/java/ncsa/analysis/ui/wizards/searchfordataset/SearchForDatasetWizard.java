/*
 * Single-page wizard that hosts SearchForDatasetPage and hands it the format, types, location,
 * filter, scenario and use case it holds. On finish it copies the page's selected identifiers so
 * the caller can read them after the dialog closes.
 */
package ncsa.analysis.ui.wizards.searchfordataset;

import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.osgi.Activator;
import ncsa.gis.locations.Location;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.AnalysisWizard;

import org.eclipse.jface.viewers.ViewerFilter;

public class SearchForDatasetWizard extends AnalysisWizard {
	private final String[] types;

	private final Location roi;
	private Object[] selected;
	private SearchForDatasetPage page;
	private boolean addToScenario;
	private Scenario scenario;
	private UseCase useCase;
	private boolean allowMultiple = false;
	private String format;

	private ViewerFilter filter = null;

	public SearchForDatasetWizard(String[] types, Location roi) {
		// An empty format means the given types are used as they are, because the page derives
		// types only from a non-empty format.
		this("", types, roi);
	}

	public SearchForDatasetWizard(String format, String[] types,
			Location roi, ViewerFilter filter) {
		this(format, types, roi);
		this.filter = filter;
	}

	public SearchForDatasetWizard(String format, String[] types, Location roi) {
		this.types = types;
		this.roi = roi;
		this.format = format;
	}

	/**
	 * Forwarded right away if the page already exists; otherwise addPages passes the stored value
	 * on.
	 */
	public void setScenario(Scenario s) {
		scenario = s;
		if (page != null) {
			page.setScenario(s);
		}
	}

	public void setUseCase(UseCase uc) {
		useCase = uc;
		if (page != null) {
			page.setUseCase(uc);
		}
	}

	public void setAllowMultiple(boolean b) {
		allowMultiple = b;
	}
	
	/**
	 * Read by the page while it creates its control.
	 */
	public boolean allowMultiple() {
		return allowMultiple;
	}
	@Override
	public void addPages() {
		page = new SearchForDatasetPage(Activator.getDefault(), "datasets", format, types, roi);
		page.setFilter(filter);
		page.setScenario(scenario);
		page.setUseCase(useCase);
		addPage(page);
	}

	/**
	 * Null until performFinish has run.
	 */
	public Object[] getSelectedItems() {
		return selected;
	}

	public boolean addToScenario() {
		return addToScenario;
	}

	@Override
	public boolean performFinish() {
		selected = page.getSelectedItems();
		// Stays false until the user finishes, so callers can tell a completed search from a
		// cancelled one.
		addToScenario = true;
		return true;
	}

	/**
	 * Must be called only after performFinish; returns the first selected id, or null when the
	 * selection was empty.
	 */
	public Object getSelectedItem() {
		if (selected.length > 0) {
			return selected[0];
		}
		return null;
	}
}
