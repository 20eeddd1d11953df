/*
 * Builds and refreshes a two-column KTable that edits one rule chain's key mapping, pairing
 * retrofit keys with fragility keys. build creates a lasting outer frame with a placeholder body.
 * Each setKeyMapping disposes the body and, for a non-null chain, rebuild creates a new body and
 * table over that chain's map. A map that starts empty is seeded with keys from contributors for
 * the inventory and fragility datasets and from every chain's existing keys. The inner model keeps
 * sorted key/value rows plus one blank row for adding, and rewrites the map after each cell edit.
 */
package ncsa.maeviz.ui.mappingeditor.parts;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.editors.KTableCellEditorText2;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ncsa.eclipse.core.utils.FormUtils;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.ui.tableview.util.KTableUtil;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.types.IFragilityKeyContributor;
import ncsa.maeviz.ui.mappingeditor.types.RuleChain;
import ncsa.maeviz.ui.mappingeditor.views.MappingEditorView;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MappingKeyEditor {

	private final Logger logger=Logger.getLogger(getClass());
	private MappingEditorView mappingEditorView;
	private Composite body;
	private FormToolkit toolkit;
	private RuleChain ruleChain;
	/**
	 * Outer composite that stays for the editor's life; body is replaced inside it on each
	 * rebuild.
	 */
	private Composite immutableFrame;
	/**
	 * Map taken from the current rule chain; the table model edits this same map object in place.
	 */
	private Map<String, String> keyMapping;
	private MyKeyEditorModel keyEditorModel;
	private List<RuleChain> allChains;
	
	public MappingKeyEditor(MappingEditorView mappingEditorView) {
		this.mappingEditorView=mappingEditorView;
	}

	/**
	 * Must run before setKeyMapping, which disposes body and reuses toolkit and immutableFrame.
	 */
	public Control build(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		immutableFrame = FormUtils.createFillingComposite(toolkit, parent,1,  3);
		immutableFrame.setLayoutData(new FormData());
		body=FormUtils.createFillingComposite(toolkit, immutableFrame,1,  3);
		toolkit.createLabel(body, Messages.getString("MappingKeyEditor.keyEditor")); //$NON-NLS-1$
		return immutableFrame;
	}

	public void setKeyMapping(RuleChain ruleChain, List<RuleChain> ruleChains) {
		// The old body is disposed even when ruleChain is null, in which case no new table is
		// built.
		body.dispose();
		this.ruleChain=ruleChain;
		this.allChains=ruleChains;
		
		if (ruleChain!=null) {
			keyMapping=ruleChain.getKeys();
			rebuild();
		}

	}

	private void rebuild() {
		// A fresh body is needed because setKeyMapping disposed the previous one.
		body=FormUtils.createFillingComposite(toolkit, immutableFrame,1,  3);

	
		body.setLayout(new FormLayout());
		
		// The model uses these keys only when the chain's map is null or empty.
		final String[] retrofitKeys=getRetrofitKeys(mappingEditorView);
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(100, 0);
		formData.right = new FormAttachment(100, 0);
		final KTable table = new KTable(body, SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.MULTI | (1 << 30));
		// The model reads ruleChain while it is constructed, so ruleChain must already be set.
		table.setModel(keyEditorModel=new MyKeyEditorModel(table, retrofitKeys, keyMapping));
		table.setLayoutData(formData);
		table.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				mappingEditorView.setEditorShortcutsEnabled(false, false);
			}
			public void mouseDown(MouseEvent e) {
				mappingEditorView.setEditorShortcutsEnabled(false, false);
			}
			public void mouseUp(MouseEvent e) {
				mappingEditorView.setEditorShortcutsEnabled(false, false);
			}
		});

		KTableUtil.setTableCursors(table);
		// Lays the frame out again so the newly created body and table get their sizes.
		immutableFrame.layout();
		
	}

	private String[] getRetrofitKeys(MappingEditorView mappingEditorView) {
		FeatureDataset fds = mappingEditorView.getInventoryDataset();
		// A LinkedHashSet keeps first-seen order and drops repeats: inventory keys [A,B],
		// fragility keys [B,C] and chain keys [C,D] give [A,B,C,D].
		Set keys=new LinkedHashSet();
					
		
		// Add the keys contributed for the inventory dataset
		if (fds!=null) {
			keys.addAll(getSchemaKeys(fds));
		}
			
			
		FragilityDataset fragilityDataset = mappingEditorView.getFragilityDataset();
		// Add the keys contributed for the fragility dataset as well
		if (fragilityDataset!=null) {
			keys.addAll(getSchemaKeys(fragilityDataset));
		}

		keys.addAll(getOtherNodeKeys());
		return (String[]) keys.toArray(new String[keys.size()]);
	}

	/**
	 * Query the support for fragility key adapters
	 * @param dataset
	 */
	private List<String> getSchemaKeys(Dataset dataset) {

		BaseDescriptor[] descDesc;
		final String typeId=dataset.getTypeId();
		
			// Each descriptor's lowercased tag is placed inside .*tag.* as a regular expression
			// and tested against the lowercased type id, so a tag of building matches a type id
			// containing Building, and any regex characters in the tag act as regex.
			descDesc = BaseDescriptorHelper.getDescriptorsForId("ncsa.maeviz.fragilityKeyContributor");
			for (int i = 0; i < descDesc.length; i++) {

				final BaseDescriptor dd=descDesc[i];
				final String datasetTypeId=dd.getTag().toLowerCase(Locale.ENGLISH);
				if (typeId.toLowerCase(Locale.ENGLISH).matches(".*"+datasetTypeId+".*")) {
					try { 
						// The first matching descriptor whose class loads supplies the keys; a
						// CoreException is logged and the loop moves on to the next descriptor.
						IFragilityKeyContributor fragilityContributor = (IFragilityKeyContributor) BaseDescriptorHelper.createFromAttribute("class", dd);
						return fragilityContributor.getFragilityKeys();
					}
					catch (CoreException ce) {
						logger.error("Exception trying to access fragility key contribution", ce);
					}
				}
			}

		
		// With no matching contributor the result is an empty list.
		return new ArrayList(0);

	}

	/**
	 * Collects the keys of every chain's map in encounter order, adding each key once by checking
	 * the list with contains; with no chains the list is empty.
	 */
	private Collection<? extends String> getOtherNodeKeys() {
		final List list=new LinkedList();

		
		
		if (allChains!=null) {
			Iterator i = allChains.iterator();
			while (i.hasNext()) {
				RuleChain chain = (RuleChain)i.next();
				Collection keys = chain.getKeys().keySet();
				Iterator k = keys.iterator();
				while (k.hasNext()) {
					String key = (String)k.next();
					if (!list.contains(key)) {
						list.add(key);
					}
				}
			}
		
			return list;
		}
		else return list;
	}

	
	
	/**
	 * KTable model over keyData: row 0 is a fixed header, the following rows show the sorted
	 * key/value pairs, and a last blank row lets a new pair be entered.
	 */
	private class MyKeyEditorModel extends KTableDefaultModel {
		private KTable table;
		private final TextCellRenderer textRenderer=new TextCellRenderer(32);
		private KTableCellRenderer fixedRenderer = new FixedCellRenderer(20);
		private KTableCellEditor textEditor =new  KTableCellEditorText2();
		private List<List<String>> keyData=new LinkedList();
		/**
		 * The map given by the outer editor, or a new one when that was null; updateMappings
		 * writes into it.
		 */
		private Map<String, String> keyMapping;

		public MyKeyEditorModel(KTable table, String[] retrofitKeys,
				Map<String, String> theExistingMapping) {
			this.table=table;
			// For all fragility keys, either load them from the settings, or initialize them
			keyMapping = theExistingMapping;
			if (keyMapping==null) {
				keyMapping = new HashMap(0);
			}
			// An empty map is seeded with each retrofit key mapped to an empty value, then handed
			// to ruleChain so the chain holds the seeded map.
			if (keyMapping.size()==0) {
				for (String key : retrofitKeys) {
					keyMapping.put(key, "");
				}
				ruleChain.setKeys(keyMapping);
			}

			// Now that there is an existing setup, load the key 
			for (Map.Entry<String, String> entry : keyMapping.entrySet()) {
				final List<String> lineItem = new ArrayList(2);
				lineItem.add(entry.getKey());
				lineItem.add(entry.getValue());
				keyData.add(lineItem);
			}
			// Rows are ordered by key string; elements that are not lists compare equal. Rows
			// added later by doSetContentAt are appended, not sorted.
			Collections.sort(keyData, new Comparator() {
				public int compare(Object o1, Object o2) {
					if ((o1 instanceof List) && (o2 instanceof List)) {
						final String c1 = ((List) o1).get(0).toString();
						final String c2 = ((List) o2).get(0).toString();
						return c1.compareTo(c2);
					}
					else
						return 0;
				}
			});
		}

		/**
		 * Rebuilds keyMapping from scratch: a pair is written only when both key and value are
		 * non-empty, so [A, ""] is dropped, and a later row with the same key overwrites an
		 * earlier one.
		 */
		private void updateMappings() {
			keyMapping.clear();
			for (List<String> theMappingPair : keyData) {
				// only put out the ones for which both have been specified
				if (theMappingPair.get(0).length()>0 && theMappingPair.get(1).length()>0) {
					keyMapping.put(theMappingPair.get(0), theMappingPair.get(1));
				}
			}
		}


		public KTableCellEditor doGetCellEditor(int col, int row) {
			// The header row and any column past 1 get no editor.
			if (row>0) {
				if (col==0) {
					// One text editor instance is shared by every key cell.
					return textEditor;
				}
				if (col==1) {
					final FragilityDataset fragilities = mappingEditorView.getFragilityDataset();
					// With no fragility dataset loaded, the key is entered as plain text.
					if (fragilities==null) {
						return textEditor;
					}
					// A new combo editor is made on each call, so its items come from the
					// fragility dataset loaded at that moment.
					final KTableCellFragilityKeyEditor fragilityKeyEditor = new KTableCellFragilityKeyEditor();
					fragilityKeyEditor.setFragilities(fragilities);
					return fragilityKeyEditor;
				}
			}
			return null;
		}

		public KTableCellRenderer doGetCellRenderer(int col, int row) {
			if (row == 0) {
				return fixedRenderer;
			} else {
				return textRenderer;
			}
		}

		public int doGetColumnCount() {
			return 2;
		}

		public Object doGetContentAt(int col, int row) {
			if (row == 0) {
				if (col==0) { return Messages.getString("MappingKeyEditor.retrofitLevel"); } //$NON-NLS-1$
				if (col==1) { return Messages.getString("MappingKeyEditor.fragilityKey"); } //$NON-NLS-1$

			}
			// Table row r maps to keyData index r-1; the index equal to keyData.size() is the
			// blank row and reads as empty.
			row--;

			
			if (keyData.size()>row) {
				return keyData.get(row).get(col);
			}
			else return "";
		}

		public int doGetRowCount() {
			// Header plus data plus one blank row: 3 pairs give 5 rows, with row 4 blank.
			return keyData.size()+2;
		}

		/**
		 * Save the contents
		 */
		public void doSetContentAt(int col, int row, Object value) {
			// Header cells are never written.
			if (row==0) return;
			row--;
			if (keyData.size()>row) {
				final List<String> lineItem = keyData.get(row);
				lineItem.set(col, value.toString());
			}
			else {
				// Editing the blank row appends a new pair with a placeholder key; e.g. with 3
				// pairs, setting row 4 column 1 to X adds ["(key 3)", X], while editing column 0
				// replaces the placeholder.
				final List list = new ArrayList(2);
				list.add("(key "+row+")");
				list.add("");
				list.set(col, value.toString());
				keyData.add(list);
			}
			
			// Every edit rewrites keyMapping, so the chain's map follows the table immediately.
			updateMappings();
		}

		public int getInitialColumnWidth(int col) {
			// The two columns split the client width evenly: 400 pixels gives 200 each.
			return table.getClientArea().width/2;
		}

		public int getInitialRowHeight(int row) {
			return 18;
		}
		public int getFixedHeaderColumnCount() {
			return 0;
		}

		public int getFixedHeaderRowCount() {
			// Matches the header served from row 0 in doGetContentAt.
			return 1;
		}

		public int getFixedSelectableColumnCount() {
			return 0;
		}

		public int getFixedSelectableRowCount() {
			return 0;
		}

		public int getRowHeightMinimum() {
			return 12;
		}

		public boolean isColumnResizable(int col) {
			return true;
		}

		public boolean isRowResizable(int row) {
			return true;
		}
		
	};


	
}
