package ncsa.gis.ui.wizards.export;

import ncsa.gis.Dataset;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.tasks.ExportDatasetTask;
import ncsa.gis.ui.UIPlugin;

import org.eclipse.jface.wizard.Wizard;

/**
 * ExportDatasetWizard
 *
 */

public class ExportDatasetWizard extends Wizard {
	
  protected MainPage inputPage;
  private final Dataset dataset;
  
  /** Constructor
   * 
   * @param dataset the dataset to export
   */
  public ExportDatasetWizard(Dataset dataset) {
		this.dataset = dataset;
  }
 
  /**
   * Adds the main input page.
   */
  public void addPages() {
  	
  	inputPage = new MainPage(UIPlugin.getDefault());
  	addPage(inputPage);
  }

	/**
	 * Launches a job that exports the dataset using the values entered on the main page.
	 */

  public boolean performFinish() {
  	
		// Values are read while the widgets still exist. The task receives plain values, not the
		// page.
		String baseDirectory = inputPage.getBaseDirectory();
		boolean useFilters = inputPage.getUseFilters();
		String fileName = inputPage.getFileName();

  	ExportDatasetTask task = new ExportDatasetTask(dataset, baseDirectory, fileName, useFilters);
  	// The export runs as a background job. Returning true closes the dialog without waiting for
  	// it.
  	TaskManager.getInstance().launchJobFrom(task, Messages.getString("ExportDatasetWizard.exportingDataset"));
  	return true;
  }
    
  /**
   * MainPage uses this to decide whether the filter option applies.
   */
  public Dataset getDataset() {
  	return dataset;
  }
}
