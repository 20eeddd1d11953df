/*
 * Base for the small style editors that each build one titled group of SWT controls and keep it in
 * step with a GeoTools style object. build calls the subclass's initialize to set the group title
 * and column count, creates the group, then lets internalBuild add controls and register them by
 * name. Every registered control reports selections to one shared listener, which first has the
 * subclass write control values into the style and then passes the event on to outside change
 * listeners. handleStyleUpdate goes the other way, from the style into the controls.
 */
package ncsa.gis.ui.style.builders;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ncsa.eclipse.core.controlbuilders.ControlBuilder;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.util.StyleUtils;
import ncsa.gis.ui.util.UIUtils;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.geotools.filter.FilterFactory;
import org.geotools.filter.FilterFactoryImpl;
import org.geotools.styling.Style;
import org.osgi.framework.Bundle;

public abstract class AbstractStyleEditor implements ControlBuilder {

	protected String name, editorType;
	protected int numColumns;

	protected Map<String, Control> controlMap = new HashMap<String, Control>();
	protected Listener selectionListener = new MySelectionListener();
	protected ListenerList listeners = new ListenerList();

	protected FilterFactory ff = new FilterFactoryImpl();
	protected GISMapLayer layer;
	protected Color color;
	protected Style tmpStyle;
	protected String geometryType;

	public AbstractStyleEditor() {
		editorType = "simple";
	}

	public void refresh() {

	}
	
	public void setLayer(GISMapLayer l) {
		layer = l;
	}

	public void setStyle(Style s) {
		tmpStyle = s;
	}

	@Override
	public Composite build(Composite parent, Layout layout) {
		// This overload builds nothing and returns null; only the overloads below create controls.
		return null;
	}

	public Composite build(Composite parent, String editorType) {
		// initialize must run first because createGroup reads the name and numColumns it sets.
		initialize(editorType);
		parent = createGroup(parent, name, numColumns);
		// The cast holds because createGroup returns a Group.
		internalBuild((Group) parent);
		return parent;
	}

	public Composite build(Composite parent) {
		initialize("simple");
		parent = createGroup(parent, name, numColumns);
		internalBuild((Group) parent);
		return parent;
	}

	public void dispose() {
		// After this, enable, disable and getControl must not be called, since each reads this
		// map.
		controlMap = null;
	}

	public void enable() {
		Iterator<Control> it = controlMap.values().iterator();
		while (it.hasNext())
			it.next().setEnabled(true);
	}

	public void disable() {
		Iterator<Control> it = controlMap.values().iterator();
		while (it.hasNext())
			it.next().setEnabled(false);
	}

	protected Control getControl(String fName) {
		return controlMap.get(fName);
	}

	protected Group createGroup(Composite parent, String name, int numColumns) {

		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;

		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		Group container = new Group(parent, SWT.NONE);
		container.setText(name);
		container.setLayoutData(data);
		container.setLayout(layout);

		return container;

	}

	protected void registerControl(String fName, Control control) {
		controlMap.put(fName, control);
		// Adding the shared listener here is what links each registered control to
		// handleControlUpdate and to the change listeners.
		control.addListener(SWT.Selection, selectionListener);
	}

	protected abstract void initialize(String editorType);

	protected abstract void internalBuild(Group parent);

	protected abstract void handleControlUpdate();

	protected abstract void handleStyleUpdate();

	private class MySelectionListener implements Listener {

		MySelectionListener() {
		}

		public void handleEvent(Event event) {

			// The style is updated before listeners are told, so they see the new values.
			handleControlUpdate();
			for (Object listener : listeners.getListeners()) {
				((Listener) listener).handleEvent(event);
			}
		}
	}

	public void addChangeListener(Listener l) {
		listeners.add(l);
	}

	protected SelectionListener createSelectionListener(final Button button) {
		SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dialog = new ColorDialog(button.getShell());
				// color must be set before the button is clicked, as subclasses do in
				// internalBuild; a cancelled dialog returns null and leaves color and the button
				// image unchanged.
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

	public static InputStream getInputFileStream(String iconName)
			throws IOException {

		Bundle bundle = Platform.getBundle("ncsa.gis.ui.style");
		// iconName is a path inside the ncsa.gis.ui.style bundle, opened as a stream that the
		// caller must close.
		return bundle.getEntry(iconName).openStream();

	}
}
