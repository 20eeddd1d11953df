/*
 * Shows read-only details of one dataset: its names, data type, the repository holding it, a
 * provenance tree and a metadata tree. createPartControl builds the labelled fields and both
 * trees. setDataset later fills them from the dataset, the repository manager and the schema
 * provider. setDataset must follow createPartControl, since the fields it writes are created
 * there.
 */
package ncsa.gis.ui.views;

import ncsa.eclipse.core.providers.Dom4JTreeViewContentProvider;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.Dataset;
import ncsa.gis.Repository;
import ncsa.gis.SchemaProvider;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.ui.listeners.TreeOpenDoubleClickListener;
import ncsa.gis.ui.providers.DatasetProvenanceContentProvider;
import ncsa.gis.ui.providers.DatasetProvenanceLabelProvider;
import ncsa.gis.ui.providers.SimpleDom4JTreeViewLabelProvider;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class DatasetInfoView extends ViewPart {

    public static final String ID = DatasetInfoView.class.getName();
    private final Logger logger = Logger.getLogger(getClass());

    private Text nameText;
    private Text originalNameText;
    private Text schemaText;
    private Text repoText;
    private TreeViewer treeViewer;
    private TreeViewer mdViewer;

    public DatasetInfoView() {
    }

    public void setDataset(Dataset d) {
        // A null dataset leaves every field as it was.
        if (d == null) return;
        String friendlyName = d.getFriendlyName();
        nameText.setText(friendlyName);
        originalNameText.setText(d.getOriginalFriendlyName());

        // The repository is looked up by data id; when no repository holds the dataset, the field
        // shows a localized placeholder instead.
        Repository repo = RepositoryManager.getInstance().findDataset(d.getDataId());
        if (repo == null) {
            repoText.setText(Messages.getString("DatasetInfoView.none")); //$NON-NLS-1$
        } else {
            repoText.setText(repo.getFriendlyName());
        }

        // A type id with no schema descriptor is logged and shown as a localized unknown-type
        // label, so the rest of the update still runs.
        try {
            SchemaDescriptor desc = SchemaProvider.getSchemaDescriptor(d.getTypeId());
            schemaText.setText(desc.getName());
        } catch (SchemaCreationException e) {
            logger.error("Can't find schema " + d.getTypeId(), e); //$NON-NLS-1$
            schemaText.setText(Messages.getString("DatasetInfoView.unknownType")); //$NON-NLS-1$
        }
        // The provenance tree takes the dataset itself as its root input.
        treeViewer.setInput(d);
        
        Metadata md = d.getMetadata();
        // The metadata tree gets the metadata as an element only when the dataset has metadata;
        // otherwise its input is left unchanged.
        if (md != null) {
            mdViewer.setInput(md.asElement());
        }
    }

    /**
     * Adds a label whose text is looked up by the given message key, then a non-editable text
     * field that fills and takes spare width, and returns the field for the caller to fill.
     */
    public Text formRow(String label, Composite parent) {
        Label lab = new Label(parent, SWT.NONE);
        lab.setText(Messages.getString(label));
        Text text = new Text(parent, SWT.NONE);
        text.setEditable(false);
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        data.grabExcessHorizontalSpace = true;

        text.setLayoutData(data);
        return text;
    }

    public void createPartControl(Composite parent) {
        Composite container = EclipseUtils.createFormishContainer(parent);

        nameText = formRow("DatasetInfoView.dataset", container); //$NON-NLS-1$
        originalNameText = formRow("DatasetInfoView.originalName", container); //$NON-NLS-1$
        schemaText = formRow("DatasetInfoView.dataType", container); //$NON-NLS-1$
        repoText = formRow("DatasetInfoView.fromRepo", container); //$NON-NLS-1$
        
        // The returned field is not kept, so this row serves as the heading above the provenance
        // tree.
        formRow("DatasetInfoView.provenance", container); //$NON-NLS-1$

        // Setup Provenance Tree.
        treeViewer = new TreeViewer(container);
        DatasetProvenanceContentProvider contentProvider = new DatasetProvenanceContentProvider(container);
        DatasetProvenanceLabelProvider labelProvider = new DatasetProvenanceLabelProvider();
        treeViewer.setContentProvider(contentProvider);
        treeViewer.setLabelProvider(labelProvider);
        // Double-clicks are handled with the same content provider that feeds the tree.
        treeViewer.addDoubleClickListener(new TreeOpenDoubleClickListener(contentProvider, treeViewer));

        // Setup Metadata Tree.
        formRow("DatasetInfoView.metadata", container);
        // The metadata tree reads the metadata element through the Dom4J content provider set
        // below.
        mdViewer = new TreeViewer(container);
        Dom4JTreeViewContentProvider mdContentProvider = new Dom4JTreeViewContentProvider();
        SimpleDom4JTreeViewLabelProvider mdLabelProvider = new SimpleDom4JTreeViewLabelProvider(".*-id");
        mdViewer.setContentProvider(mdContentProvider);
        mdViewer.setLabelProvider(mdLabelProvider);
        mdViewer.addDoubleClickListener(new TreeOpenDoubleClickListener(mdContentProvider, mdViewer));
        
        // Apply styles to trees.
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
        // Each tree gets its own layout data with the same settings. They span both columns and
        // take all spare space in each direction.
        data.horizontalSpan = 2;
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;

        treeViewer.getControl().setLayoutData(data);
        mdViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    }

    public void setFocus() {
    }

}
