package ncsa.maeviz.ui.views;

import java.util.Set;
import java.util.TreeSet;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.ui.util.ActionUtils;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.metadata.FragilityMetadata;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.ui.actions.ViewFragilitySet;
import ncsa.maeviz.ui.providers.FilteredFragilitySetContentProvider;
import ncsa.maeviz.ui.providers.FragilitySetLabelProvider;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists the fragility sets of a fragility dataset, titled by the dataset's title field, and lets
 * the user narrow the list to the sets whose property has a chosen value. Selecting a set and
 * running "View Fragility Curves" (or double clicking it) plots it in the fragility view.
 */
public class FragilitySetView extends ViewPart {

	public static final String ID = FragilitySetView.class.getName();

	private FragilityDataset dataset;

	private Label title;

	private Combo property;

	private Combo value;

	private ListViewer viewer;

	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(4, false));

		title = new Label(container, SWT.NONE);
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		property = EclipseUtils.createCombo(container, Messages.getString("FragilitySetView.property"), null, 1, true); //$NON-NLS-1$
		value = EclipseUtils.createCombo(container, Messages.getString("FragilitySetView.value"), null, 1, true); //$NON-NLS-1$
		property.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				showValues();
			}
		});
		value.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				showSets();
			}
		});

		viewer = new ListViewer(container, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		viewer.setComparator(new ViewerComparator());
		getSite().setSelectionProvider(viewer);

		MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuManager.add(new GroupMarker("additions")); //$NON-NLS-1$
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuManager, viewer);

		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				ActionUtils.runViewActionDelegate(new ViewFragilitySet(), FragilitySetView.this);
			}
		});

		if (dataset != null)
			showDataset();
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public FragilityDataset getDataset() {
		return dataset;
	}

	/**
	 * Shows the sets of the dataset, all of them at first.
	 */
	public void setFragilityDataset(FragilityDataset dataset) {
		this.dataset = dataset;
		if (viewer != null && !viewer.getControl().isDisposed())
			showDataset();
	}

	private void showDataset() {
		if (dataset.getMetadata() instanceof FragilityMetadata)
			viewer.setLabelProvider(new FragilitySetLabelProvider(((FragilityMetadata) dataset.getMetadata())
					.getTitleField()));
		else
			viewer.setLabelProvider(new FragilitySetLabelProvider());
		title.setText(dataset.getFriendlyName() == null ? "" : dataset.getFriendlyName()); //$NON-NLS-1$

		Set<String> names = new TreeSet<String>();
		for (FragilitySet set : dataset.getFragilitySets().values())
			names.addAll(set.getProperties().keySet());
		property.setItems(names.toArray(new String[names.size()]));
		value.removeAll();
		showSets();
	}

	/**
	 * Offers the values the chosen property takes in the dataset.
	 */
	private void showValues() {
		if (dataset == null)
			return;
		value.removeAll();
		if (property.getText().length() > 0)
			value.setItems(dataset.getPropertyValues(property.getText()));
		showSets();
	}

	/**
	 * Lists the sets whose chosen property has the chosen value, or all sets while no value is
	 * chosen.
	 */
	private void showSets() {
		if (dataset == null)
			return;
		String[] filters = new String[0];
		String[] values = new String[0];
		if (property.getText().length() > 0 && value.getText().length() > 0) {
			filters = new String[] { property.getText() };
			values = new String[] { value.getText() };
		}
		viewer.setContentProvider(new FilteredFragilitySetContentProvider(dataset, filters, values));
		viewer.setInput(dataset);
	}
}
