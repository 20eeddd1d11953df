/*
 * Cell editor for a KTable cell that pairs an editable combo of fragility ids with a lookup
 * button, which runs a wizard and puts its result into the combo. setFragilities stores the
 * dataset and fills the item list from its sorted fragility-set keys. open then loads the cell's
 * current text, selects all of it and installs those items. The text reaches the model from close
 * when saving and from a dispose listener on the editor's composite. Arrow keys are kept out of
 * the base class's traversal handling.
 */
package ncsa.maeviz.ui.mappingeditor.parts;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ncsa.gis.ui.wizards.SimpleWizard;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.ui.mappingeditor.wizard.lookupfragility.LookupFragilityPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class KTableCellFragilityKeyEditor extends KTableCellEditor {
	private CCombo m_Combo;
	private String[] m_Items;
	
	// use the arrow cursor for the combo
	private Cursor m_ArrowCursor=new Cursor(Display.getDefault(), SWT.CURSOR_ARROW);
	
	public void open(KTable table, int col, int row, Rectangle rect) {
		super.open(table, col, row, rect);

		m_Combo.setFocus();
		// Starts from the model's current value; the cast requires the cell to hold a String.
		m_Combo.setText((String) m_Model.getContentAt(m_Col, m_Row));
		// Selecting from 0 to the text length highlights the whole value, so typing replaces it.
		m_Combo.setSelection(new Point(0, m_Combo.getText().length()));
		// Items are installed only if setItems or setFragilities ran before open; otherwise no
		// items are set here.
		if (m_Items != null) {
			m_Combo.setItems(m_Items);
		}

	}

	public void close(boolean save) {
		if (save)
			// the new Value may be selected from the Combo
			m_Model.setContentAt(m_Col, m_Row, m_Combo.getText());
		
		m_Combo.removeKeyListener(keyListener);
		m_Combo.removeTraverseListener(travListener);

		super.close(save);

		// m_Combo is cleared only after super.close, so anything that runs during super.close can
		// still read the combo.
		m_Combo = null;
		m_ArrowCursor.dispose();
	}

	/**
	 * @see de.kupzog.ktable.KTableCellEditor#createControl()
	 */
	protected Control createControl() {

		// The editor control is a composite holding the combo and the lookup button side by side,
		// not the combo itself.
		Composite parent = new Composite(m_Table, SWT.NONE);
		parent.setLayout(new FormLayout());

		m_Combo = new CCombo(parent, SWT.NONE);
		m_Combo.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND));
		m_Combo.addKeyListener(keyListener);
		m_Combo.addTraverseListener(travListener);
		m_Combo.setCursor(m_ArrowCursor);

		// selection is not recognized, so the text is stored when the editor is disposed
		parent.addListener(SWT.Dispose, new Listener() {

			public void handleEvent(Event e) {
				m_Model.setContentAt(m_Col, m_Row, m_Combo.getText());
			}
		});
		
		
		Button lookup = new Button(parent, SWT.PUSH);
		lookup.setText(Messages.getString("KTableCellFragilityKeyEditor.lookup")); //$NON-NLS-1$
		lookup.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				// Runs the lookup wizard on the dataset given to setFragilities; a canceled run
				// leaves the combo text unchanged.
				final Object result=SimpleWizard.runWith(new LookupFragilityPage(fragilityDataset));
				if (!SimpleWizard.wasCanceled(result)) {
					m_Combo.setText(result.toString());
				}
			}
		});
		

		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		// The combo stretches from the left edge to the right edge minus the button's preferred
		// width, e.g. a 300-pixel cell with a 60-pixel button gives the combo 0..240.
		data.right = new FormAttachment(100, -lookup.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);

		m_Combo.setLayoutData(data);
		
		FormData button = new FormData();
		// The button starts at the combo's right edge and runs to the composite's right edge, so
		// in that example it takes 240..300.
		button.left = new FormAttachment(m_Combo,0);
		button.top = new FormAttachment(0, 0);
		button.bottom = new FormAttachment(100, 0);
		button.right = new FormAttachment(100, 0);
		lookup.setLayoutData(button);

		return parent;
	}

	/**
	 * shrink the editor by one pixel at the top and bottom of the cell
	 * 
	 * @see de.kupzog.ktable.KTableCellEditor#setBounds(org.eclipse.swt.graphics.Rectangle)
	 */
	public void setBounds(Rectangle rect)
	{
		// E.g. a cell at y=100 with height 20 gives an editor at y=101 with height 18.
		super.setBounds(new Rectangle(
			rect.x,
			rect.y+1,
			rect.width,
			rect.height-2
			));
	}
	
	private KeyAdapter keyListener = new KeyAdapter() {
		public void keyPressed(KeyEvent e)
		{
			try {
				onKeyPressed(e);
			}
			catch (Exception ex) {
			}
		}
	};

	private TraverseListener travListener = new TraverseListener() {
		public void keyTraversed(TraverseEvent e) {
			onTraverse(e);
		}
	};

	/**
	 * traverse only for non-arrow keys
	 * 
	 * @see de.kupzog.ktable.KTableCellEditor#onTraverse(org.eclipse.swt.events.TraverseEvent)
	 */
	protected void onTraverse(TraverseEvent event) {
		// Up, down, left and right end here without reaching the base class; every other key gets
		// the base traversal handling.
		switch (event.keyCode) {
		case SWT.ARROW_UP:
		case SWT.ARROW_DOWN:
		case SWT.ARROW_LEFT:
		case SWT.ARROW_RIGHT:
			break;
		default:
			super.onTraverse(event);
		}
	}

	/**
	 * Predefines the items that the combobox should display when it is
	 * activated
	 * 
	 * @param items
	 */
	public void setItems(String[] items) {
		m_Items = items;
	}

	/**
	 * Assigns the raw value to be tracked by the customized editor.
	 * 
	 * @param value
	 *            The value to be changed.
	 */
	public void setContent(Object value) {
		// An Integer is taken as an item index to select; any other value is shown as its string
		// form.
		if (value instanceof Integer)
			m_Combo.select(((Integer) value).intValue());
		else
			m_Combo.setText(value.toString());
	}

	/**
	 * Dataset the lookup wizard searches; it stays null until setFragilities runs.
	 */
	private FragilityDataset fragilityDataset;

	/**
	 * @param columnFragility
	 */
	public void setFragilities(FragilityDataset columnFragility) {
		this.fragilityDataset=columnFragility;
		// Fills m_Items now, so the ids appear the next time open runs.
		setItems(getFragilityIds());
	}

	private String[] getFragilityIds() {
		final Map fragilitySets = fragilityDataset.getFragilitySets();
		final List list=new ArrayList(fragilitySets.size());
		// The key set is copied into a list so it can be sorted; the cast and sort require String
		// keys, e.g. keys {b, a} give [a, b].
		list.addAll((Collection) fragilitySets.keySet());
		Collections.sort(list);
		return (String[]) list.toArray(new String[list.size()]);
	}

}
