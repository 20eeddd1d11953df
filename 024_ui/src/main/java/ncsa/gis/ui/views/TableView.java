/*
 * Shows one GIS dataset or map layer in a sortable JFace table inside an Eclipse view, and links
 * the table's row selection with the workbench selection. setLayer or setDataset first clears the
 * old columns, then builds new ones from the kind of dataset (the feature schema, a property/value
 * pair for rasters, or the table model), and finally hands the input to the viewer, whose content
 * and label providers fill the rows. Row selections are published as SelectedFeatures through the
 * view's own selection provider, but only while a layer is set. Feature collections selected
 * elsewhere in the workbench are copied out and selected here on the UI thread. createPartControl
 * must run before setLayer or setDataset, since both use the viewer and label provider it creates.
 */
package ncsa.gis.ui.views;

import java.util.LinkedList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import ncsa.eclipse.core.providers.SelectionProviderAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.metadata.TableMetadata;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.SelectedFeatures;
import ncsa.gis.ui.providers.TableContentProvider;
import ncsa.gis.ui.providers.TableLabelProvider;
import ncsa.gis.units.UnitUtil;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.geotools.feature.AttributeType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;

@Deprecated
public class TableView extends ViewPart {
    private final Logger logger = Logger.getLogger(this.getClass());
	public static final String ID = TableView.class.getName();
	
	/**
	 * Prefix for the part name; setLayer and setDataset append the dataset's friendly name to it.
	 */
	private static final String tableLabel = Messages.getString("TableView.tableTitle");
	
	private TableViewer tableViewer;
	/**
	 * Set by setLayer and cleared by setDataset; while it is null, table selections are not
	 * forwarded, and its index keys the selection set that is published.
	 */
	private GISMapLayer layer;
	/**
	 * Columns built for the current dataset, kept so clearTable can dispose them; feature tables
	 * leave the geometry attribute's slot null.
	 */
	private TableColumn[] tableColumns;
	private Table t;
	private TableContentProvider tcp;
	private TableLabelProvider tlp;
	/**
	 * Registered as the site's selection provider, so other parts see the SelectedFeatures built
	 * from this table's rows.
	 */
	private ISelectionProvider selectionProvider = new SelectionProviderAdapter();
	/**
	 * Held so dispose can unregister it from the window's selection service.
	 */
	private ISelectionListener selectionListener;

	
	public TableView() {
	    super();
	}
	
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */	
	public void createPartControl(Composite parent) {
		// MULTI lets several rows be selected at once, and FULL_SELECTION highlights the whole
		// row.
		t = EclipseUtils.createFillingTable(parent, SWT.MULTI | SWT.FULL_SELECTION);
		tcp = new TableContentProvider();
		tlp = new TableLabelProvider(parent);
		
		tableViewer = new TableViewer(t);
		tableViewer.setContentProvider(tcp);
		tableViewer.setLabelProvider(tlp);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
        selectionListener = new MySelectionListener();
        // The listener is window-wide, so it hears selections from every part and has to be
        // removed in dispose.
        getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(selectionListener);
        
        getSite().setSelectionProvider(selectionProvider);
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                // Datasets shown through setDataset have no layer index, so their selections are
                // not published.
                if (layer != null) {
                    try {
                        IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                        if (!selection.isEmpty()) {
                            SelectedFeatures sf = new SelectedFeatures();
                            // Only Feature rows go into the collection; raster and table rows are
                            // skipped, so selecting only such rows publishes an empty set for the
                            // layer.
                            FeatureCollection fc = FeatureCollections.newCollection();
                            for (Object o : selection) {
                                if (o instanceof Feature) {
                                    fc.add((Feature)o);
                                }
                            }
                            // For example, selecting two feature rows of a layer whose index is 3
                            // publishes one SelectedFeatures holding those two features under
                            // index 3.
                            sf.setSelectionSet(layer.getIndex(), fc);
                            selectionProvider.setSelection(new StructuredSelection(sf));
                        } else {
                            // An empty table selection still publishes a SelectedFeatures with no
                            // sets, so listeners are told that nothing is selected.
                            SelectedFeatures sf = new SelectedFeatures();
                            selectionProvider.setSelection(new StructuredSelection(sf));
                        }
                    } catch (Throwable e) {
                        logger.error("Failed", e);
                    }
                }
            }
            
        });
    }

	
	
	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// Guards calls made before createPartControl has built the viewer.
		if (tableViewer != null) {
			tableViewer.getTable().setFocus();
		}
	}

	public void dispose() {
		// The null check and the reset make a second dispose, or one made before
		// createPartControl, skip the removal.
		if (selectionListener != null) {
			getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);
			selectionListener = null;
		}
		super.dispose();
	}

	public void setLayer(GISMapLayer layer) {
		this.layer = layer;
		// The layer is stored first so the row selection listener can use its index; the input is
		// set only after the columns exist, so the providers fill the rows against the new layout.
		setPartName(tableLabel + layer.getDataset().getFriendlyName());
		renderTableForDataset(layer.getDataset());
		tableViewer.setInput(layer);
	}

	/**
	 * Disposes the previous dataset's columns before new ones are added; null slots are skipped
	 * because feature tables leave the geometry column unbuilt.
	 */
	private void clearTable() {
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		if (tableColumns != null) {
			for (TableColumn tc : tableColumns) {
				if (tc != null)
					tc.dispose();
			}
		}
		table.setHeaderVisible(true);
		table.setLinesVisible(true);		
	}

	public void setDataset(Dataset dataset) {
		// Dropping the layer stops table selections from being published for a dataset shown
		// without a layer.
		layer = null;
		setPartName(tableLabel + dataset.getFriendlyName());
		renderTableForDataset(dataset);
		tableViewer.setInput(dataset);
	}

	private void renderTableForDataset(Dataset dataset) {
		clearTable();
		// The label provider gets the new metadata before any column registers its id with it.
		tlp.setMetadata(dataset.getMetadata());
		// Datasets of any other type get no columns, which matches supportsDataset, since it
		// accepts only these three kinds.
		if (dataset instanceof FeatureDataset) {
			setFeatureDatasetColumns(dataset);
		} else if (dataset instanceof RasterDataset) {
			setRasterDatasetColumns(dataset);
		} else if (dataset instanceof TableDataset) {
			setTableDatasetColumns(dataset);
		}
	}
	
	/**
	 * Returns true exactly for the dataset kinds renderTableForDataset can build columns for; null
	 * yields false.
	 */
	public static boolean supportsDataset(Dataset dataset) {
		if (dataset instanceof FeatureDataset) {
			return true;
		}
		if (dataset instanceof RasterDataset) {
			return true;
		}
		if (dataset instanceof TableDataset) {
			return true;
		}
		return false;
	}

	private TableColumn initColumn(int columnNumber, String text) {
	    return initColumn(columnNumber, text, null, null);
	}

	
    /**
     * Builds one column with its header text, tooltip and sort behaviour, capturing columnNumber
     * for the sorter. With no tooltip given, the header text is used, and a unit appends its
     * abbreviation to both, e.g. header "depth" with abbreviation "m" becomes "depth (m)".
     */
    private TableColumn initColumn(final int columnNumber, String text,
            String toolTipText, String unit) {
        if (toolTipText == null)
            toolTipText = text;
        
        if (unit != null) {
            String append = " (" + UnitUtil.getUnitAbbreviation(unit) + ")"; 
            toolTipText += append;
            text += append;
        }
        // Each column is appended at the right end of the table with a fixed width of 70.
        TableColumn c = new TableColumn(tableViewer.getTable(), SWT.LEFT);
        c.setWidth(70);
        c.setText(text);
        c.setToolTipText(toolTipText);
        c.addSelectionListener(new SelectionAdapter() {
            // Each column keeps its own toggle, so the first click on a column sorts it ascending
            // and the next click descending, whatever other columns were clicked.
            private boolean reverse = false;
            public void widgetSelected(SelectionEvent e) {
                reverse = !reverse;
                // A new sorter replaces any previous one, so only the last clicked column decides
                // the order.
                tableViewer.setSorter(new MyViewerSorter(columnNumber, reverse));
            }
        });
        return c;

    }
	
	/**
	 * Raster datasets always get the same two columns, property and value; the dataset argument is
	 * not read.
	 */
	private void setRasterDatasetColumns(Dataset dataset) {
		tableColumns = new TableColumn[2];
		tableColumns[0] = initColumn(0, Messages.getString("TableView.property")); //$NON-NLS-1$
		tableColumns[1] = initColumn(1, Messages.getString("TableView.value")); //$NON-NLS-1$
	}
	
	private void setFeatureDatasetColumns(Dataset dataset) {
		FeatureType schema = ((FeatureDataset) dataset).getSchema();
		AttributeType[] attributeTypes = schema.getAttributeTypes();
		// Local name of the default geometry attribute, used below to leave that attribute without
		// a column.
		String defaultGeometryLocalName = schema.getDefaultGeometry().getLocalName();
		// One slot per schema attribute, so the loop index i matches the attribute index the
		// sorter reads through Feature.getAttribute.
		tableColumns = new TableColumn[schema.getAttributeCount()];
		
		TableMetadata tmd = (TableMetadata)dataset.getMetadata();
		if (tmd == null) {
		    tmd = new TableMetadata(); // create empty one so we do not check for null each and every time
		}
		for (int i = 0; i < tableColumns.length; ++i) {
			String name = attributeTypes[i].getLocalName();
			// The default geometry gets no column, and its slot stays null.
			if (!name.equals(defaultGeometryLocalName)) {
			    String tooltipText = tmd.getColumnFriendlyName(name);
			    // The header is the raw attribute name; the tooltip (the metadata's friendly name)
			    // and the unit are both looked up in the metadata by that name, and the name is
			    // then registered with the label provider under index i.
			    tableColumns[i] = initColumn(i, name, tooltipText, tmd.getColumnUnits(name));
			    tlp.addColumnIdMap(i, name);
			}
		}
	}
	
	
	private void setTableDatasetColumns(Dataset dataset) {
		DefaultTableModel dtm = ((TableDataset)dataset).getTableModel();
		// One column per model column, with the model's column name used both as the header and as
		// the id mapped in the label provider.
		tableColumns = new TableColumn[dtm.getColumnCount()];

		TableMetadata tmd = (TableMetadata)dataset.getMetadata();
		if (tmd == null) {
		    tmd = new TableMetadata(); // create empty one so we do not check for null each and every time
		}
		
		for (int i = 0; i < dtm.getColumnCount(); i++) {
		    String columnId = dtm.getColumnName(i);
            String tooltipText = tmd.getColumnFriendlyName(columnId);
		    tableColumns[i] = initColumn(i, dtm.getColumnName(i), tooltipText, tmd.getColumnUnits(columnId));
		    tlp.addColumnIdMap(i, columnId);
		}
	}
	
	/**
	 * Mirrors selections made elsewhere: when the first element of a workbench selection is a
	 * FeatureCollection, its features are selected in this table; anything else is ignored.
	 */
	private class MySelectionListener implements ISelectionListener {
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			try {
				// A selection that is not structured fails this cast and is logged by the catch
				// below.
				IStructuredSelection st = (IStructuredSelection)selection;
				Object o = st.getFirstElement();
				logger.debug("[MySelectionListner] first element of selection "+o);

				if (!(o instanceof FeatureCollection))
					return;
				logger.debug("Here...");
				
				FeatureCollection fc = (FeatureCollection)o;
				// An empty collection clears this table's selection instead of leaving the earlier
				// rows selected.
				if (fc.size() == 0) {
					Display.getDefault().asyncExec(new Runnable() {
	    				public void run() {
	    	    			// The runnable runs later, so the table may already be disposed by
	    	    			// then.
	    	    			if (tableViewer.getTable().isDisposed()) {
	    	    				return;
	    	    			}
	    	    			tableViewer.setSelection(new StructuredSelection(new LinkedList()));
	    	    			tableViewer.getTable().setFocus();
	    				}
	    			});
						
					return;
				}
					
				// Features are copied into a list on the calling thread before the UI update, so
				// the runnable never touches the collection itself.
				FeatureIterator fi = fc.features();
				final List features = new LinkedList();
				try {
					while (fi.hasNext())
						features.add(fi.next());
					
				} finally {
					// Runs even if iteration fails, so the iterator is always handed back to its
					// collection.
					fc.close(fi);
				}
				
				Display.getDefault().asyncExec(new Runnable() {
	    			public void run() {
	    				/*
	    				 *  sometimes the widget is disposed (when we quit the plugin)..
	    				 *  and we get an exception -- it's annoying. 
	    				 */
	    				if (tableViewer.getTable().isDisposed()) {
	    					return;
	    				}
	    				// Rows whose elements equal these features become selected; that change
	    				// also runs the table's own selection listener, which publishes it as
	    				// SelectedFeatures when a layer is set.
	    				tableViewer.setSelection(new StructuredSelection(features));
	    				tableViewer.getTable().setFocus();
	    			}
	    		});
			} catch (Throwable e) {
			    logger.error("Failed", e);
			}
			
		}
	}
	

    /**
     * Orders rows by one column's value: feature rows are compared by attribute index and Object[]
     * rows by array slot.
     */
    private class MyViewerSorter extends ViewerSorter {

        private final int column;
        private final boolean reverse;

        public MyViewerSorter(int column, boolean reverse) {
            super();
            this.column = column;
            this.reverse = reverse;
        }

        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            Object obj1 = e1;
            Object obj2 = e2;
            
            if (e1 instanceof Feature) {
                Feature f1 = (Feature) e1;
                Feature f2 = (Feature) e2;
                
                obj1 = f1.getAttribute(column);
                obj2 = f2.getAttribute(column);
            }
            
            // Raster and table rows arrive as Object[], indexed by the same column number.
            if (e1 instanceof Object[]) {
                obj1 = ((Object[]) e1)[column];
                obj2 = ((Object[]) e2)[column];
            }
            
            
            int x = 0;
            // Values that are not Comparable, including a null first value, fall back to the
            // inherited ViewerSorter comparison.
            if (obj1 instanceof Comparable) {
                x =  ((Comparable) obj1).compareTo(obj2);
            } else {
                x = super.compare(viewer, obj1, obj2);
            }

            // The result is negated when reverse is false, so a sorter built with reverse true
            // gives natural order; e.g. a compareTo result of -1 becomes 1 when reverse is false.
            if (!reverse) {
                x*= -1;
            }
            return x;
        }
    }

}
