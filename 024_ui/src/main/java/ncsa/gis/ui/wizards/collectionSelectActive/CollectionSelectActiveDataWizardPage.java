/*
 * Lets the user pick which member of a CollectionDataset is active through a numbered spinner, and
 * reports the choice as a zero-based index. The dataset comes from the constructor or from
 * setCollectionDataset and must be non-null by the time createDialogControls runs. Otherwise the
 * page only shows an error description and builds no spinner, so getResult returns null.
 */
package ncsa.gis.ui.wizards.collectionSelectActive;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.CollectionDataset;
import ncsa.gis.ui.wizards.SimpleWizardPage;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

public class CollectionSelectActiveDataWizardPage extends SimpleWizardPage {

	private final Logger logger = Logger.getLogger(getClass()); 

	private CollectionDataset dataset;

	private Spinner spinner;

	public CollectionSelectActiveDataWizardPage(CollectionDataset dataset) {
		this.dataset = dataset; 
	}

	@Override
	public void createDialogControls(Composite composite) { 
		
		if ( dataset == null){
			String message = "setCollectionDataset( ) must be called before running this wizard"; 
			logger.error(message);
			setDescription(message);
			return; 
		}
		
		setTitle(Messages.getString("CollectionSelectActiveDataWizardPage.selectActiveData")); //$NON-NLS-1$

		setDescription(Messages.getString("CollectionSelectActiveDataWizardPage.description")); //$NON-NLS-1$

		int max = dataset.getSize();

		int sel = dataset.getActiveDatasetIndex();

		// The spinner is given 1 and the dataset size, with the active index plus one as its start
		// value, so an active index of 0 displays as 1.
		spinner = EclipseUtils.createSpinner(
				composite, Messages
						.getString("CollectionSelectActiveDataWizardPage.selectSetNumber"), 1, max, sel + 1, 2, new ModifyListener() { //$NON-NLS-1$

					public void modifyText(ModifyEvent event) {
						dialogModified();
					}
				});
	}
	
	private void dialogModified() {
		
	}

	public void setCollectionDataset(CollectionDataset dataset) { 
		this.dataset = dataset;
	}

	@Override
	public Object getResult() {
		if (spinner == null) {
			return null;
		}
		// Undoes the plus-one shift from createDialogControls, so a spinner showing 3 yields index
		// 2.
		return spinner.getSelection() - 1;
	}
}
