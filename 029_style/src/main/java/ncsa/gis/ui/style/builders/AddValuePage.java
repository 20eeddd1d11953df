/*
 * A wizard page where the user picks one value of a layer field and a color for it. The value
 * combo starts empty; pressing the search button sets the layer's feature source as the viewer
 * input, and the content provider built for the field name fills the list. Choosing an entry
 * stores it for getValue, while a color button opens a color dialog seeded with a random starting
 * color that getColor returns.
 */
package ncsa.gis.ui.style.builders;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.providers.UniqueValueContentProvider;
import ncsa.gis.ui.util.StyleUtils;
import ncsa.gis.ui.util.UIUtils;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Add value page.
 * 
 */
public class AddValuePage extends BasePage {
	/**
	 * Keys name this page and its fields; KEY_VALUE also registers the value combo as a history
	 * combo with the base page.
	 */
	public static final String KEY_PAGE = AddValuePage.class.getName();
	public static final String KEY_FIELD = "KEY_FIELD";
	public static final String KEY_COMPARATOR = "KEY_COMPARATOR";
	public static final String KEY_VALUE = "KEY_VALUE";
	private final GISMapLayer layer;

	protected ComboViewer viewer;
	private String fieldName;

	private Color color;
	private Object valueSelected;

	/**
	 * Constructor
	 */
	public AddValuePage(AbstractUIPlugin plugin, GISMapLayer layer,
			String fieldName) {
		super(plugin, "Select value and color");
		this.layer = layer;
		this.fieldName = fieldName;
		setTitle("Select value and color");
		setDescription("Select value and color");
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent, 3, true, 0);

		Combo valueCombo = createCombo(container);
		EclipseUtils.createButton(container, UIPlugin.getImage("search.gif"), SWT.PUSH, 1, new MySelectionListener());
		
		Label colorLabel = new Label(container, SWT.RIGHT);
		colorLabel.setText("Color:");
		Button cb = new Button(container, SWT.NONE);
		cb.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
		cb.addSelectionListener(createSelectionListener(cb));
		// A random color is picked so the button shows a swatch and color is set before the first
		// click, which the color dialog listener needs.
		String randomColor = UIUtils.randomColor(new String[0]);
		cb.setImage(StyleUtils.generateButtonColorImage(cb, randomColor));
		color = UIUtils.getColorForHex(randomColor);
		cb.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		setControl(container);

	}

	protected SelectionListener createSelectionListener(final Button button) {
		SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dialog = new ColorDialog(button.getShell());
				// The dialog opens on the current color; on cancel open returns null and the
				// previous color stays.
				dialog.setRGB(color.getRGB());
				dialog.setText("Choose a Color");
				RGB newColor = dialog.open();
				if (newColor != null) {
					color = UIUtils.getColorForRgb(newColor);
					button.setImage(StyleUtils.generateButtonColorImage(button,
							UIUtils.rgbToHex(newColor)));

				}
			}
		};
		return listener;
	}

	/**
	 * @see WizardPage#dialogModified()
	 */
	protected void dialogModified() {
	}

	public Object getValue() {
		return valueSelected;
	}

	public Color getColor() {
		return color;
	}

	private Combo createCombo(Composite parent) {
		UniqueValueContentProvider provider = new UniqueValueContentProvider(fieldName);
		LabelProvider labelProvider = new LabelProvider();
		Combo combo = registerHistoryCombo(parent, KEY_VALUE, "Value");
		viewer = new ComboViewer(combo);

		viewer.setContentProvider(provider);
		viewer.setLabelProvider(labelProvider);

		// This no-argument overload is a different listener from the color one: it records the
		// viewer's first selected element.
		combo.addSelectionListener(createSelectionListener());
		return combo;
	}

	public SelectionListener createSelectionListener() {
		SelectionListener listener = new SelectionAdapter() {

			/**
			 * @see SelectionListener#widgetSelected(SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection iss = (IStructuredSelection) viewer
						.getSelection();
				// Stays null until a list selection is made, so getValue returns null before that.
				valueSelected = iss.getFirstElement();
			}
		};
		return listener;
	}

	private class MySelectionListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Each press sets the input again, which makes the viewer ask the provider for its
			// elements once more.
			viewer.setInput(layer.getFeatureSource());
		}
		
	}
}
