/*
 * Wizard page that lets the user pick a second dataset of the same type as a primary dataset and
 * check which schema fields to compare. setPrimaryDataset and setSecondDataset must be called
 * before createDialogControls, because the type id, the candidate filter and the preselection are
 * read while the controls are built. Each combo or checkbox change reruns dialogModified, which
 * stores the chosen dataset and checked fields that getResult and getCheckedFields later return.
 */
package ncsa.gis.ui.tableview.wizards.diff;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.Dataset;
import ncsa.gis.SchemaProvider;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.DatasetId;
import ncsa.gis.ui.providers.DatasetLabelProvider;
import ncsa.gis.ui.wizards.SimpleWizardPage;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class DiffConfigurationWizard extends SimpleWizardPage {
    /**
     * Type id of the primary dataset; it is the viewers' input and the value both content
     * providers filter or look up by.
     */
    private String datasetTypeId = "";

    private ComboViewer datasetSelector;
    private CheckboxTableViewer fieldsList;
    private Dataset result;
    /**
     * Snapshot of the checked field names taken by dialogModified; getCheckedFields casts each
     * entry to String.
     */
    private Object[] checkedElements;
    private Dataset primary, secondDataset;

    public void setPrimaryDataset(Dataset ds) {
        datasetTypeId = ds.getTypeId();
        primary = ds;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void createDialogControls(Composite parent) {
        setTitle(Messages.getString("DiffConfigurationWizard.datasetComparison"));
        setDescription(Messages.getString("DiffConfigurationWizard.selectFieldsToCompare"));
        // The page starts incomplete and only becomes complete once a dataset is selected and at
        // least one field is checked.
        setPageComplete(false);

        datasetSelector = EclipseUtils.createComboViewer(parent, Messages.getString("DiffConfigurationWizard.compareWith"),
                Messages.getString("DiffConfigurationWizard.selectDatasetToCompareWith"), new ModifyListener() {
                    public void modifyText(ModifyEvent ev) {
                        dialogModified();
                    }
                }, 2);

        MySecondaryContentProvider mcont = new MySecondaryContentProvider();
        datasetSelector.setContentProvider(mcont);
        datasetSelector.setLabelProvider(new DatasetLabelProvider(false));
        // Both providers read the datasetTypeId field directly rather than the input argument they
        // are given.
        datasetSelector.setInput(datasetTypeId);

        // preselect the requested second dataset, otherwise the first candidate
        Object[] elements = mcont.getElements(datasetTypeId);
        // Matching is by DatasetId, so a different Dataset object with an equal id is still
        // selected; if nothing matches, nothing is preselected and the first-candidate fallback is
        // not used, and if several match the last one wins.
        if (secondDataset != null && secondDataset.getDataId() != null) {
            DatasetId did = secondDataset.getDataId();
            for (Object o : elements)
                if (o instanceof Dataset) {
                    if (did.equals(((Dataset) o).getDataId()))
                        datasetSelector.setSelection(new StructuredSelection(o));
                }
        } else if (elements.length > 0) {
            datasetSelector.setSelection(new StructuredSelection(elements[0]));
        }

        EclipseUtils.createLabel(parent, Messages.getString("DiffConfigurationWizard.selectFieldsToDiff"), SWT.NONE, 2);
        fieldsList = (CheckboxTableViewer) EclipseUtils.createCheckList(parent, new MyChecklistProvider(), null, SWT.BORDER);
        fieldsList.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                dialogModified();
            }
        });
        fieldsList.setInput(datasetTypeId);
    }

    private void dialogModified() {
        setPageComplete(false);

        // Either listener may run during createDialogControls before both viewers are assigned, so
        // nothing is read until both exist.
        if (datasetSelector == null || fieldsList == null) {
            return;
        }

        IStructuredSelection selection = (IStructuredSelection) datasetSelector.getSelection();
        if (selection.getFirstElement() == null) {
            return;
        }
        // result only changes when something is selected, so with an empty selection it keeps the
        // earlier choice while the page stays incomplete.
        result = (Dataset) selection.getFirstElement();

        checkedElements = fieldsList.getCheckedElements();
        // Completion needs both a selected dataset and at least one checked field.
        if (checkedElements.length > 0) {
            setPageComplete(true);
        }
    }

    public Object getResult() {
        return result;
    }

    public String[] getCheckedFields() {
        // Copies the snapshot from the last dialogModified run, not the current check state of the
        // viewer.
        String[] fields = new String[checkedElements.length];
        for (int i=0; i < checkedElements.length; i++)
            fields[i] = (String)checkedElements[i];

        return fields;
    }

    public void setSecondDataset(Dataset ds) {
        secondDataset = ds;
    }


    /**
     * Lists the schema field names for the primary dataset's type, ignoring the viewer input.
     */
    private class MyChecklistProvider implements IStructuredContentProvider {
        @Override
        public Object[] getElements(Object inputElement) {
            return SchemaProvider.getSchemaFields(datasetTypeId);
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * Offers the selected scenario's datasets that share the primary's type id, leaving out the
     * primary itself by equals; three same-type datasets including the primary yield two
     * candidates.
     */
    private class MySecondaryContentProvider extends StructuredContentAdapter {
        @Override
        public Object[] getElements(Object inputElement) {
            List<Object> children = new LinkedList<Object>();

            for (Dataset d : (List<Dataset>) ScenarioManager.getScenarioManager().getSelectedScenario().getDatasets()) {
                if (datasetTypeId.equals(d.getTypeId()) && !d.equals(primary)) {
                    children.add(d);
                }
            }

            return children.toArray();
        }
    }
}
