/*
 * Lists the fragility sets of a dataset in a KTable so the user can pick one, and returns the
 * value in that set's last property column as the page result. The inner model builds its columns
 * from the property keys of the first set. It puts the key names in row 0, a filter combo per
 * column in row 1, and the sets that pass the filters from row 2 down. Changing a filter rebuilds
 * the row list and redraws the table. Filters live in static fields, so reopening the page on an
 * equal dataset restores them.
 */
package ncsa.maeviz.ui.mappingeditor.wizard.lookupfragility;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellDoubleClickListener;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableCellSelectionListener;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.editors.KTableCellEditorCombo;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.FormLayoutUtils;
import ncsa.gis.ui.tableview.util.KTableUtil;
import ncsa.gis.ui.wizards.SimpleWizardPage;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.ui.mappingeditor.parts.KTableCellEditorImmediateCombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class LookupFragilityPage  extends SimpleWizardPage {

    /**
     * Dataset whose columns the static filters were last built for; createColumns compares the new
     * dataset with it using equals.
     */
    static FragilityDataset lastFragilityDataset = null;

    /**
     * Selected filter value per column, index-aligned with the model's columns; static so it
     * outlives one page instance.
     */
    static List<String> filters = null;

    FragilityDataset fragilityDataset;

    private KTable table;

    /**
     * Last-column value of the chosen set, handed back by getResult; stays null until a data row
     * with a value in that column is selected or double-clicked.
     */
    private String result = null;

    public LookupFragilityPage(FragilityDataset fragilityDataset) {
        this.fragilityDataset = fragilityDataset;
        updateHistory();
    }
    
    private void updateHistory() {
    }

    /**
     * Used by the double-click listener to end the wizard right after result has been set.
     */
    public void closeWizard() {
        forceFinish();
    }

    @Override
    public void createDialogControls(Composite composite) {
        setTitle(Messages.getString("LookupFragilityPage.lookupFragilities")); //$NON-NLS-1$
        setMessage(Messages.getString("LookupFragilityPage.instructions")); //$NON-NLS-1$
        
        composite.setLayout(new FormLayout());
        table = new KTable(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        
        table.setLayoutData(FormLayoutUtils.newFillingFormData());
        // The model's constructor fills columns, filters, filter choices and rows from the dataset
        // before the table sees it.
        final MyFragilityTableModel model = new MyFragilityTableModel(fragilityDataset);
        table.setModel(model);
        KTableUtil.setTableCursors(table);
        
        table.addCellDoubleClickListener(new KTableCellDoubleClickListener() {
            
            @Override
            public void fixedCellDoubleClicked(int col, int row, int statemask) {
            }
            
            @Override
            public void cellDoubleClicked(int col, int row, int statemask) {
                // Rows 0 and 1 hold the column names and the filter combos, so only rows from 2
                // down are fragility sets.
                if (row > 1) {
                    // The returned value always comes from the last column, whichever cell was
                    // double-clicked; with three property columns it reads column 2.
                    int lastColumn = (model.filterChoices.size() - 1);
                    Object content = model.doGetContentAt(lastColumn, row);
                    // A set without a value in that column has no key to return.
                    if (content != null) {
                        result = content.toString();
                        closeWizard();
                    }
                }
            }
        });
        
        table.addCellSelectionListener(new KTableCellSelectionListener() {

            @Override
            public void fixedCellSelected(int col, int row, int statemask) {
            }

            @Override
            public void cellSelected(int col, int row, int statemask) {
                // Selecting the header or filter row, or a set with no value in the last column,
                // clears the choice so Finish cannot go on with it.
                Object content = (row > 1) ? model.doGetContentAt(model.filterChoices.size() - 1, row) : null;
                if (content != null) {
                    setPageComplete(true);
                    result = content.toString();
                }
                else {
                    setPageComplete(false);
                }
            }
        });
        
        // Finish stays disabled until a selection lands on a data row with a last-column value.
        setPageComplete(false);
    }
    
    @Override
    public Object getResult() {
        return result;
    }
    
    /**
     * Row 0 shows column names, row 1 the current filters, and table row r from 2 up shows
     * rows.get(r - 2).
     */
    private class MyFragilityTableModel extends KTableDefaultModel {

        /**
         * Localized label meaning no filtering; it is the first entry in every combo and the
         * starting filter value.
         */
        private String FILTER_ALL = Messages.getString("LookupFragilityPage.all"); //$NON-NLS-1$

        List<String> columns;
        List<Map<String, String>> rows;

        /**
         * One list of distinct values per column, in column order, each starting with FILTER_ALL;
         * these fill the row-1 combos.
         */
        List<List<String>> filterChoices;

        private final TextCellRenderer textRenderer = new TextCellRenderer(32);
        private KTableCellRenderer fixedRenderer = new FixedCellRenderer(20);

        private FragilityDataset dataset = null;
        
        public MyFragilityTableModel(FragilityDataset fset) {
            // Columns must exist before createRows, which looks up each property key's index among
            // them.
            createColumns(fset);
            dataset = fset;
            createRows();

        }

        private void createColumns(FragilityDataset fset) {
            Iterator<FragilitySet> iterator = fset.getFragilitySets().values().iterator();
            // With no fragility sets the column list is left empty and the method returns before
            // filters or filterChoices are touched.
            if (!iterator.hasNext()) {
                columns = new LinkedList<String>();
                return;
            }

            FragilitySet fragSet1 = iterator.next();
            Map<String, String> keys = fragSet1.getProperties();

            columns = new ArrayList<String>(keys.size());
            // filters are kept when the same dataset is looked up again
            boolean clear = !fset.equals(lastFragilityDataset);
            // A different dataset gets a fresh filter list, filled below with FILTER_ALL for every
            // column; an equal one reuses the old list as is.
            if (clear) {
                filters = new ArrayList<String>(keys.size());
            }

            filterChoices = new ArrayList<List<String>>(keys.size());

            // Column order follows the key order of the first set's property map, and filters and
            // filterChoices use the same index.
            for (String key : keys.keySet()) {
                columns.add(key);
                LinkedList<String> list = new LinkedList<String>();
                list.add(FILTER_ALL);
                filterChoices.add(list);

                if (clear) {
                    filters.add(FILTER_ALL);
                }
            }

            // Recorded only after the filters are ready, so the next page on an equal dataset
            // keeps them.
            lastFragilityDataset = fset;
        }

        /**
         * Rebuilds the visible rows from scratch on each call while recording every set's values
         * as filter choices.
         */
        private void createRows() {
            rows = new LinkedList<Map<String, String>>();

            for (FragilitySet fragSet : dataset.getFragilitySets().values()) {
                for (Map.Entry<String, String> keyVal : fragSet.getProperties().entrySet()) {
                    int idx = columns.indexOf(keyVal.getKey());
                    List<String> choices = filterChoices.get(idx);
                    // A value already listed is not added again, so each column's choices keep
                    // first-seen order without duplicates.
                    if (!choices.contains(keyVal.getValue())) {
                        choices.add(keyVal.getValue());
                    }
                }

                // Choices come from all sets, but only sets passing the filters become rows, so a
                // combo still offers values hidden by other filters.
                if (filtersMatch(fragSet.getProperties())) {
                    rows.add(fragSet.getProperties());
                }
            }
        }

        /**
         * A set matches when each of its properties is under a FILTER_ALL filter or equals that
         * column's filter; filters [All, steel] keep {type: A, material: steel} and drop {type: A,
         * material: wood}.
         */
        private boolean filtersMatch(Map<String, String> map) {
            for (Map.Entry<String, String> keyVal : map.entrySet()) {
                int idx = columns.indexOf(keyVal.getKey());
                String filterValue = filters.get(idx);
                if (FILTER_ALL.equals(filterValue)) {
                    continue;
                }
                if (!keyVal.getValue().equals(filterValue)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public KTableCellEditor doGetCellEditor(int col, int row) {
            // Only the filter row is editable; header and data cells get no editor.
            if (row != 1) {
                return null;
            }

            // A new combo is built on each call, so it lists the column's current choices.
            KTableCellEditorCombo cellEditor = new KTableCellEditorImmediateCombo();
            List<String> filterChoice = filterChoices.get(col);
            cellEditor.setItems(filterChoice.toArray(new String[filterChoice.size()]));
            return cellEditor;
        }

        @Override
        public KTableCellRenderer doGetCellRenderer(int col, int row) {
            // Header and filter rows share the fixed-cell look, although only row 0 counts as a
            // fixed header row.
            if (row == 0) {
                return fixedRenderer;
            }
            else if (row == 1) {
                return fixedRenderer;
            }
            return textRenderer;
        }

        @Override
        public int doGetColumnCount() {
            return columns.size();
        }

        @Override
        public Object doGetContentAt(int col, int row) {
            // Columns beyond the property columns show as empty text.
            if (col >= columns.size()) {
                return "";
            }

            String fieldName = columns.get(col);

            if (row == 0) {
                return fieldName;
            }
            else if (row == 1) {
                return filters.get(col);
            }

            // Shifts past the header and filter rows: table row 2 maps to rows index 0.
            row -= 2;

            if (row < rows.size()) {
                // Yields null when the set lacks this column's key; both listeners treat null in
                // the last column as no choice.
                return rows.get(row).get(fieldName);
            }
            else {
                return "";
            }
        }

        @Override
        public int doGetRowCount() {
            // Two extra rows for the column names and the filters.
            return rows.size() + 2;
        }

        @Override
        public int getFixedHeaderColumnCount() {
            return 0;
        }

        @Override
        public int getFixedHeaderRowCount() {
            return 1;
        }

        @Override
        public void doSetContentAt(int col, int row, Object value) {
            if (row == 1) {
                // A new filter value narrows the rows at once: createRows rebuilds the list and
                // the redraw shows it.
                filters.set(col, value.toString());
                createRows();
                table.redraw();
            }
        }

        @Override
        public int getInitialColumnWidth(int column) {
            return 100;
        }

        @Override
        public int getInitialRowHeight(int row) {
            return 20;
        }

        @Override
        public int getFixedSelectableColumnCount() {
            return 0;
        }

        @Override
        public int getFixedSelectableRowCount() {
            return 0;
        }

        @Override
        public int getRowHeightMinimum() {
            return 20;
        }

        @Override
        public boolean isColumnResizable(int col) {
            return true;
        }

        @Override
        public boolean isRowResizable(int row) {
            return false;
        }
    }
}
