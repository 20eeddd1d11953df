/*
 * Presents a collection dataset as a read-only KTable grid. Row 0 holds the field names, column 0
 * holds zero-based item indices, and each other cell shows one item's property for one field.
 * setDataset replaces both the dataset and the field list, and the row and column counts follow
 * from them.
 */
package ncsa.gis.ui.collectiondataset.ktablemodel;

import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.util.Map;

import ncsa.gis.datasets.CollectionDataset;
import ncsa.gis.datasets.CollectionFeatureDataset;
import ncsa.gis.ui.tableview.util.KTableUtil;
import ncsa.gis.util.FormatUtils;

public class CollectionTableViewModel extends KTableDefaultModel {

    private final TextCellRenderer textRenderer = new TextCellRenderer(32);
    private KTableCellRenderer fixedRenderer = new FixedCellRenderer(20);
    private CollectionDataset dataset;
    /**
     * Field names in display order; column c (c ≥ 1) shows fields[c - 1].
     */
    String[] fields;

    public CollectionTableViewModel() {
        this.dataset = new CollectionFeatureDataset();
        this.fields = new String[0];
    }

    /**
     * The dataset and the field array are stored together so that the column count and the
     * property lookups stay consistent.
     */
    public void setDataset(CollectionDataset dataset, String[] fields) {
        this.dataset = dataset;
        this.fields = fields;
    }

    @Override
    public KTableCellEditor doGetCellEditor(int col, int row) {
        return null;
    }

    @Override
    public KTableCellRenderer doGetCellRenderer(int col, int row) {
        // Both header strips, column 0 and row 0, use the fixed renderer; only data cells use the
        // text renderer.
        if (col == 0) {
            return fixedRenderer;
        } else if (row == 0) {
            return fixedRenderer;
        } else {
            return textRenderer;
        }
    }

    @Override
    public int doGetColumnCount() {
        // One extra column for the index header, so three fields give four columns.
        return this.fields.length + 1;
    }

    @Override
    public int doGetRowCount() {
        // One extra row for the field-name header.
        return this.dataset.getSize() + 1;
    }

    @Override
    public Object doGetContentAt(int col, int row) {
        // First column holds row indices, first row holds field names
        if (col == 0) {
            if (row == 0) {
                return "";
            } else {
                // Shifts past the header row, so table row 1 is labelled item 0.
                return row - 1;
            }
        } else {
            String s = fields[col - 1];
            if (row == 0) {
                return s;
            } else {
                int ord = row - 1;
                // Expects each entry of getCollectionProperties() to be a Map whose value for the
                // field is a String, which is passed to formatDouble with 5.
                return FormatUtils.formatDouble((String) ((Map) this.dataset.getCollectionProperties().get(ord)).get(s), 5);
            }
        }
    }

    public void doSetContentAt(int col, int row, Object value) {
    }

    @Override
    public int getInitialColumnWidth(int arg0) {
        return 100;
    }

    @Override
    public int getInitialRowHeight(int arg0) {
        // Row height follows the text renderer's font, so rows fit the data text.
        return KTableUtil.getFontHeight(this.textRenderer);
    }

    @Override
    public int getFixedHeaderColumnCount() {
        return 1;
    }

    @Override
    public int getFixedHeaderRowCount() {
        return 1;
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
        return 0;
    }

    @Override
    public boolean isColumnResizable(int arg0) {
        return true;
    }

    @Override
    public boolean isRowResizable(int arg0) {
        return false;
    }
}
