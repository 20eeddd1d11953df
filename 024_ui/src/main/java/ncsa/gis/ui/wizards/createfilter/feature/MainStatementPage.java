/*
 * Builds one match statement from an in-memory list of features. The field combo lists attributes
 * drawn from those features, the comparator combo lists comparator codes, and the value combo
 * takes free text. createControl must run before getField, getComparator or getStatement, because
 * it creates the viewers and registers the value combo under KEY_VALUE. The search button opens a
 * FeatureUniqueValueWizard over the same features for the selected field and writes the chosen
 * value into the value combo. getStatement converts the value text to the field's type and returns
 * null when that conversion fails.
 */
package ncsa.gis.ui.wizards.createfilter.feature;

import java.util.List;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.providers.AttributeTypeContentProvider;
import ncsa.gis.ui.providers.AttributeTypeLabelProvider;
import ncsa.gis.ui.providers.FilterComparatorContentProvider;
import ncsa.gis.ui.providers.FilterComparatorLabelProvider;
import ncsa.gis.ui.wizards.uniquevalue.feature.FeatureUniqueValueWizard;
import ncsa.gis.util.MatchUtils;
import ncsa.tools.common.exceptions.ReflectionException;
import ncsa.tools.common.types.filters.MatchStatement;
import ncsa.tools.common.util.FilterUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.feature.AttributeType;
import org.geotools.feature.Feature;

public class MainStatementPage extends BasePage {
	private final Logger logger = Logger.getLogger(getClass());

	public static final String KEY_PAGE = MainStatementPage.class.getName();
	public static final String KEY_FIELD = "KEY_FIELD";
	public static final String KEY_COMPARATOR = "KEY_COMPARATOR";
	public static final String KEY_VALUE = "KEY_VALUE";

	/**
	 * The same list supplies the field combo's entries and the unique-value wizard's data.
	 */
	private final List<Feature> features;

	protected ComboViewer viewer;
	private ComboViewer comparatorViewer;
	private ComboViewer fieldViewer;

	/***************************************************************************
	 * Constructor.
	 * 
	 * @param features # features the statement is built for
	 */
	public MainStatementPage(AbstractUIPlugin plugin, List<Feature> features) {
		super(plugin, "mainStatementPage");
		this.features = features;
		setTitle(Messages.getString("MainStatementPage.createStatement"));
		setDescription(Messages.getString("MainStatementPage.createNewStatement"));
	}

	/***************************************************************************
	 * Creates the page controls.
	 */
	public void createControl(Composite parent) {

		Composite container = EclipseUtils.createFormishContainer(parent, 3, true, 0);

		// Create the Field combo
		{
			createFieldCombo(container);
		}

		// Create the Comparator combo
		{
			createComparatorCombo(container);
		}

		// Create the Value combo
		{
			// Registered under KEY_VALUE so that getValue and the search button can reach it by
			// key.
			registerHistoryCombo(container, KEY_VALUE, Messages.getString("MainStatementPage.value"));
		}

		EclipseUtils.createButton(container, UIPlugin.getImage("search.gif"), SWT.PUSH, 1, new MySelectionListener());

		// Finalize the page
		setControl(container);

	}

	/**
	 * Creates a combo which contains all of the Comparators
	 * 
	 * @param parent # Composite
	 */
	private Combo createComparatorCombo(Composite parent) {
		final FilterComparatorContentProvider provider = new FilterComparatorContentProvider();
		final Combo c = registerHistoryCombo(parent, KEY_COMPARATOR, Messages.getString("MainStatementPage.comparator"), "", true, 2);

		this.comparatorViewer = new ComboViewer(c);
		this.comparatorViewer.setContentProvider(provider);
		this.comparatorViewer.setLabelProvider(new FilterComparatorLabelProvider());
		// The comparator entries come from the content provider, which is given the wizard as
		// input and does not depend on the features.
		this.comparatorViewer.setInput(getWizard());
		// Casting to Object forces the single-element StructuredSelection constructor, which makes
		// the provider's initial value the selected comparator.
		this.comparatorViewer.setSelection(new StructuredSelection((Object) provider.getInitialValue()));
		return c;
	}

	/**
	 * Creates a combo which contains all of the Fields
	 * 
	 * @param parent # Composite
	 */
	private Combo createFieldCombo(Composite parent) {
		final AttributeTypeContentProvider provider = new AttributeTypeContentProvider();
		final Combo c = registerHistoryCombo(parent, KEY_FIELD, Messages.getString("MainStatementPage.field"), "", true, 2);

		this.fieldViewer = new ComboViewer(c);
		this.fieldViewer.setContentProvider(provider);
		this.fieldViewer.setLabelProvider(new AttributeTypeLabelProvider());
		// The list is copied into a Feature array of exactly its size, and that array becomes the
		// attribute-type provider's input; an empty list gives an empty array.
		this.fieldViewer.setInput(features.toArray(new Feature[features.size()]));

		fieldViewer.setSelection(new StructuredSelection((Object) provider.getInitialValue()));
		return c;
	}

	@Override
	protected void dialogModified() {

	}

	/**
	 * Null when no field is selected; the search button and getStatement call getName on the
	 * result.
	 */
	public AttributeType getField() {
		IStructuredSelection sel = (IStructuredSelection) fieldViewer.getSelection();
		return (AttributeType) sel.getFirstElement();
	}

	/**
	 * A comparator must be selected, because the first element is cast to Short and unboxed to the
	 * primitive.
	 */
	public short getComparator() {
		IStructuredSelection sel = (IStructuredSelection) comparatorViewer.getSelection();
		return (Short) sel.getFirstElement();
	}

	public String getValue() {
		return getValue(KEY_VALUE);
	}

	/**
	 * @return the statement built from field, comparator and value, or null if the value cannot be converted
	 */
	public MatchStatement getStatement() {
		try {
			// The field's type drives FilterUtils.replaceType, which turns the value text into
			// that type, and MatchUtils.filterTypeToString turns the comparator code into a
			// string. A failed conversion raises a ReflectionException, which is logged here, and
			// the null return keeps CreateFeatureStatementWizard's finish from succeeding.
			return new MatchStatement(getField().getName(), FilterUtils.replaceType(getField().getType(), getValue()), MatchUtils.filterTypeToString(getComparator()));
		} catch (ReflectionException e) {
			logger.error("Failed", e);
			return null;
		}
	}

	/**
	 * Listens for the 'unique value' button being pressed
	 */
	private class MySelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {

			// Create wizard
			FeatureUniqueValueWizard w = new FeatureUniqueValueWizard(features, getField().getName());
			WizardDialog wizardDialog = new WizardDialog(getWizard().getContainer().getShell(), w);
			// On cancel the value combo is left as it was.
			if (wizardDialog.open() == Window.CANCEL) {
				return;
			}

			// Set the value combo
			final String v = w.getValue();
			// Looked up by the key it was registered with in createControl.
			Combo c = (Combo) getControl(KEY_VALUE);
			c.setText(v);
		}

	}
}
