/*
 * First wizard page, a checkbox list of the layer's numeric attributes from which the user picks
 * the fields to draw as bars. Fields already named in the layer style's bar entries are
 * pre-checked when the controls are built. Each check change is pushed to the colour page through
 * setFields and re-validated; Next needs a checked field, while Finish stays enabled.
 */
package ncsa.gis.vtk.wizards.bars;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.GISMapLayer;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.feature.AttributeType;

public class SelectFieldPage extends BasePage {
	private final Logger logger = Logger.getLogger(getClass());
	protected static final String PAGE_NAME = SelectFieldPage.class.getName();
	private CheckboxTableViewer viewer;
	private final GISMapLayer layer;
	/**
	 * Numeric attributes gathered by the content provider; the pre-check loop in createControl
	 * walks it after setInput fills it.
	 */
	private List<AttributeType> filteredAtt = new LinkedList<AttributeType>();

	public SelectFieldPage(AbstractUIPlugin plugin, GISMapLayer layer) {
		super(plugin, PAGE_NAME);
		this.layer = layer;
		setTitle(Messages.getString("SelectFieldPage.pageTitle")); //$NON-NLS-1$
		setDescription(Messages.getString("SelectFieldPage.pageDesc")); //$NON-NLS-1$
	}

	@Override
	protected void dialogModified() {
		// With no field checked, finishing removes the bars, so the page stays complete.
		if (viewer.getCheckedElements().length == 0) {
			setErrorMessage(Messages.getString("SelectFieldPage.noFieldsMsg") + Messages.getString("SelectFieldPage.noFieldsMsgDesc"));
		} else {
			setErrorMessage(null);
		}
		setPageComplete(true);

	}

	public void createControl(Composite container) {

		// Collects the field names, the second colon-separated part, of saved bar entries in the
		// first feature type style.
		String[] schemaFile = this.layer.getStyle().getFeatureTypeStyles()[0].getSemanticTypeIdentifiers();
		List<String> existingColumns = new LinkedList<String>();
		for (String item : schemaFile) {
			if (item.startsWith("maeviz-3DBar")) {
				existingColumns.add(item.split(":")[1]);
			}
		}

		viewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER);
		viewer.setLabelProvider(new MyLabelProvider());
		viewer.setContentProvider(new MyContentProvider());
		// Check changes arrive through this selection listener, which rebuilds the colour page's
		// grid from the current checks before re-validating.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent evt) {
				((SelectColorPage) getWizard().getPage(SelectColorPage.PAGE_NAME)).setFields(getSelectedFields());
				dialogModified();
			}

		});

		// Setting the input runs getElements, which fills filteredAtt; the pre-check loop below
		// depends on that order.
		viewer.setInput(getWizard());
		// pre-check the fields that already have bars in the layer style
		for(AttributeType att : filteredAtt){
			if(existingColumns.contains(att.getLocalName())){
				viewer.setChecked(att, true);
			}
		}
		setControl(viewer.getControl());
		dialogModified();
	}

	/**
	 * Returns the checked attributes in the viewer's order, which also sets their starting
	 * positions on the colour page.
	 */
	public AttributeType[] getSelectedFields() {
		Object[] checked = viewer.getCheckedElements();
		AttributeType[] fields = new AttributeType[checked.length];
		for (int i = 0; i < checked.length; i++) {
			fields[i] = (AttributeType) checked[i];
		}
		return fields;
	}

	/**
	 * Gates only Next; since dialogModified always marks the page complete, Finish with nothing
	 * checked is allowed and clears the bars.
	 */
	@Override
	public boolean canFlipToNextPage() {
		if (viewer.getCheckedElements().length > 0) {
			return true;
		} else {
			return false;
		}
	}

	private class MyContentProvider extends StructuredContentAdapter {

		/**
		 * The input is ignored; elements come from the layer dataset's schema. Any failure is
		 * logged and an empty array is returned, leaving the list empty.
		 */
		public Object[] getElements(Object obj) {
			try {
				AttributeType[] type;
				FeatureDataset resource = (FeatureDataset) layer.getDataset();
				type = resource.getFeatures().getSchema().getAttributeTypes();
				// only numeric attributes can be drawn as bars
				for (AttributeType t : type) {
					Class c = t.getBinding();
					if (c.equals(Integer.class) || c.equals(Long.class) || c.equals(Double.class) || c.equals(Short.class) || c.equals(Float.class)) {
						filteredAtt.add(t);
					}
				}
				if(filteredAtt.size() == 0){
					logger.warn("No attributes found");
				}
				for(AttributeType t : filteredAtt){
					logger.debug("Type: " + t.getLocalName());
				}
				return filteredAtt.toArray();
				
			} catch (Throwable t) {
				logger.error("Failed", t);
			}

			return new String[0];

		}
	}

	private class MyLabelProvider extends TableLabelAdapter {
		public String getColumnText(Object obj, int col_index) {
			if (obj instanceof AttributeType)
				return ((AttributeType) obj).getLocalName();
			return super.getColumnText(obj, col_index);
		}
	}
}
