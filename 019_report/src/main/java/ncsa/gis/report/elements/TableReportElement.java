/*
 * Builds a PDF table from a dataset's tabular rows and places it in a report, either in the
 * document flow or at a set position split across pages. generateTable makes one header row of
 * field ids in the header color, then one row per data record with alternating gray fills.
 * renderElementToReport writes the header again on each page and sizes each chunk of body rows
 * with getNumRowsToFit. Field ids, header color and the paging flags are saved to and restored
 * from an XML element. When no field ids are set, up to ten are taken from the dataset's metadata.
 */
package ncsa.gis.report.elements;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.report.render.RenderedReport;
import ncsa.gis.report.render.ReportRenderException;
import ncsa.gis.report.types.Dimensions;
import ncsa.gis.util.FormatUtils;
import ncsa.gis.util.MetadataUtil;
import ncsa.tools.common.util.UserFacingUtils;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class TableReportElement extends BaseReportElement {
    private final Logger logger = Logger.getLogger(this.getClass());
    public static final String PROPERTY_SPAN_PAGES = "spanPages";
    public static final String PROPERTY_FILL_SUBSEQUENT_PAGES = "fillSubsequentPages";
    public static final String PROPERTY_FIELD_IDS = "fieldIds";
    public static final String TAG_SELF = "table";

    private static final String TAG_HEADER_RGB = "headerRGB";
    /**
     * Red, green and blue components of the header cell background, each in 0..255 as
     * java.awt.Color requires; initializeFromXmlElement writes into this array in place rather
     * than replacing it.
     */
    private int []headerRGB = { 0x14, 0x81, 0xB4 };
    protected List<String> fieldIds;
    private boolean spanPages = true;

    // if true, will start new pages at margin; if false, will start new pages at X,Y
    private boolean fillSubsequentPages = true;

    public TableReportElement() {
    }

    @Override
    public Element asXmlElement() {
        // Field ids go in as a string list, the color as r/g/b attributes of a child element, and
        // the two flags as string properties, matching what initializeFromXmlElement reads back.
        Element element = new DefaultElement(TAG_SELF);
        UserFacingUtils.serializeStringList(element, this.fieldIds, PROPERTY_FIELD_IDS);
        Element color = element.addElement(TAG_HEADER_RGB);
        color.addAttribute("r", Integer.toString(headerRGB[0]));
        color.addAttribute("g", Integer.toString(headerRGB[1]));
        color.addAttribute("b", Integer.toString(headerRGB[2]));

        this.addSerializedStringProperty(element, Boolean.toString(this.spanPages), PROPERTY_SPAN_PAGES);
        this.addSerializedStringProperty(element, Boolean.toString(this.fillSubsequentPages), PROPERTY_FILL_SUBSEQUENT_PAGES);
        return element;
    }

    private int parseIntAttribute(Element element, String name) {
        // Integer.parseInt throws NumberFormatException when the attribute is absent (null) or not
        // an integer.
        return Integer.parseInt(element.attributeValue(name));
    }

    @Override
    public void initializeFromXmlElement(Element element) {
        this.fieldIds = UserFacingUtils.deserializeStringList(element.element(PROPERTY_FIELD_IDS));
        // The three components are written into the existing array, so any array handed in through
        // setHeaderRGB or returned by getHeaderRGB sees the restored values.
        Element color = element.element(TAG_HEADER_RGB);
        headerRGB[0] = parseIntAttribute(color, "r");
        headerRGB[1] = parseIntAttribute(color, "g");
        headerRGB[2] = parseIntAttribute(color, "b");
        // Boolean.parseBoolean yields false for a missing property or any text other than "true"
        // (case ignored), so an absent flag turns off rather than keeping its default of true.
        this.spanPages = Boolean.parseBoolean(this.restoreSerializedStringProperty(element, PROPERTY_SPAN_PAGES));
        this.fillSubsequentPages = Boolean.parseBoolean(this.restoreSerializedStringProperty(element, PROPERTY_FILL_SUBSEQUENT_PAGES));
    }

    @Override
    public void renderElementToReport(RenderedReport report, IProgressMonitor monitor) throws ReportRenderException {    
        PdfPTable table = generateTable();
        Document document = report.getDocument();
        PdfContentByte content = ((PdfWriter)report.getWriter()).getDirectContent();

        // In default positioning the table simply joins the document flow and the page-by-page
        // loop below is skipped.
        if (this.useDefaultPositioning()) {
            try {
                document.add(table);
            } catch (DocumentException e) {
                throw new ReportRenderException("documentException absolutely positioning table");
            }
            return;
        }

        float x = getX();
        float y = getY();
        float width = getWidth();
        float height = getHeight();

        // Unset values fall back to the printable area: for example on a 792pt page with y at 72
        // and a 36pt bottom margin, height becomes 792 - 72 - 36 = 684.
        if (x == POSITION_DEFAULT) 
            x = document.leftMargin();
        if (y == POSITION_DEFAULT) 
            y = this.getReportBody().getMarginTop();
        if (width == POSITION_DEFAULT) 
            width = document.getPageSize().getWidth() - document.rightMargin() - document.leftMargin();
        if (height == POSITION_DEFAULT)
            height = document.getPageSize().getHeight() - y - document.bottomMargin();

        // Row heights and writeSelectedRows both depend on the table having a total width, so it
        // is set before any row is measured or written.
        table.setTotalWidth(width);

        Dimensions pageSize = new Dimensions(x,y,width,height);
        // Body rows start after the header rows (one, from generateTable), because the header is
        // written separately on every page.
        int startRow = table.getHeaderRows();
        int totalRowCount = table.getRows().size();

        SubProgressMonitor sub = new SubProgressMonitor(monitor, 1);
        sub.beginTask("Rendering table", totalRowCount);
        while (startRow < totalRowCount) {
            renderHeaders(table, report, pageSize);

            // At least one row is written per pass even when it is taller than the area, so
            // startRow always advances and the loop ends.
            int rowsForThisPage = Math.max(1, getNumRowsToFit(table, pageSize, startRow));
            // Body rows go directly under the header, so their top is y plus the header height,
            // passed through getMirroredY like the header's y.
            table.writeSelectedRows(startRow, startRow + rowsForThisPage, x, this.getMirroredY(y + table.getHeaderHeight()), content);
            startRow += rowsForThisPage;

            if (startRow < totalRowCount) {
                if (spanPages) {
                    document.newPage();

                    // Continuation pages use the full width between margins and start at the
                    // larger of the body's and the document's top margin; without this flag they
                    // reuse the first page's x, y, width and height.
                    if (fillSubsequentPages) {
                        x = document.leftMargin();
                        y = Math.max(this.getReportBody().getMarginTop(), document.topMargin());
                        width = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
                        table.setTotalWidth(width);

                        height = document.getPageSize().getHeight() - y - document.bottomMargin();
                        pageSize = new Dimensions(x,y,width,height);
                    }
                } else {
                    // don't create a new page; the remaining rows are not rendered
                    break;
                }
            }
            sub.worked(rowsForThisPage);
        }
        sub.done();
    }

    /**
     * Writes rows 0 up to the header row count at the top-left of the given area.
     */
    private float renderHeaders(PdfPTable table, RenderedReport report, Dimensions pageSize) throws ReportRenderException {
        table.writeSelectedRows(0, table.getHeaderRows(), pageSize.x, this.getMirroredY(pageSize.y), report.getDirectContent());
        return table.getHeaderHeight();
    }

    /**
     * Fits rows greedily from startRow: with a 10pt header, a 100pt area and 30pt rows, the sums
     * are 40, 70 and 100, which fit, then 130, which does not, so 3 is returned. Returns 0 when
     * even the first row does not fit.
     */
    private int getNumRowsToFit(PdfPTable table, Dimensions pageSize, int startRow) {
        // count rows below the header until the accumulated height reaches the page height
        float headerHeight = table.getHeaderHeight();

        int rows = 0;
        float runningHeight = 0.0f;
        do {
            if (!(headerHeight + runningHeight + table.getRowHeight(rows + startRow) <= pageSize.height)) {
                // no further rows can be fit into the page
                return rows;
            }
            runningHeight += table.getRowHeight(rows + startRow);
            rows++;
        } while (rows + startRow < table.getRows().size());

        // The loop ran out of rows, so every remaining row fits.
        return table.getRows().size() - startRow;
    }

    protected List<String> getInternalFieldIds() {
        return this.fieldIds;
    }

    /**
     * Builds a new table each call; callers that need the table twice (render, measure) pay for it
     * twice.
     */
    public PdfPTable generateTable() throws ReportRenderException {
        List<String> fieldIds = this.getInternalFieldIds();
        if (fieldIds == null) {
            autoConfigDatasetDefaults();
            fieldIds = this.getInternalFieldIds();
            if (fieldIds == null) {
                throw new ReportRenderException(Messages.getString("TableReportElement.noDatasetFieldsSelected"));
            }
        }
        // One column per field id, stretched to the full width available in flow layout.
        PdfPTable table = new PdfPTable(fieldIds.size());
        table.setWidthPercentage(100.0f);

        // The header color is set on the default cell before the header cells are added, so each
        // header cell takes that background.
        this.useHeaderStyle(table);
        BaseFont bf;
        try {
            bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.EMBEDDED);
        } catch (DocumentException e) {
            throw new ReportRenderException("Could not create font for table", e);
        } catch (IOException e) {
            throw new ReportRenderException("Could not create font for table", e);
        }
        // Header and body cells share one 5pt Helvetica font.
        Font font = new Font(bf, 5, Font.NORMAL);
        for (String fieldId : fieldIds) {
            Phrase phrase = new Phrase(fieldId, font);
            table.addCell(phrase);
        }
        // Marks the field-id row as the header, which getHeaderRows and getHeaderHeight report to
        // the paging code.
        table.setHeaderRows(1);

        // The header is built before this check; a null dataset also fails instanceof and is
        // reported here.
        if (! (getDataset() instanceof ITabular)) {
            throw new ReportRenderException("Dataset not specified, or does not include tabular data");
        }

        ITableDataModel model = ((ITabular)getDataset()).getTableDataModel();
        int rows = model.getRowCount();
        for (int i = 0; i < rows; i++) {
            // Switching the default cell's fill per row replaces the header color for all data
            // cells: the first data row (i = 0) gets 0.8 gray, the second white, and so on.
            this.useOddEvenStyle(table, i % 2);
            Map obs = model.getRow(i);
            
            for (String fieldId : fieldIds) {
                // Each value is formatted with the dataset's metadata for its field, so cells line
                // up with the header columns in field-id order.
                String text = FormatUtils.formatDatasetValue(obs.get(fieldId), this.getDataset().getMetadata(), fieldId);
                table.addCell(new Phrase(text, font));
            }
        }

        return table;
    }

    @Override
    public Dimensions getComputedDimensions() throws ReportRenderException {
        // Position comes from the base class; only width and height are replaced by the measured
        // table.
        Dimensions dims = super.getComputedDimensions();

        PdfPTable table = generateTable(); 
        // The table measures its height only once it has a total width, which is set as rendering
        // sets it: an unset width fills the body between its margins.
        if (getWidth() == POSITION_DEFAULT) {
            ReportBody body = getReportBody();
            table.setTotalWidth(body.getWidth() - body.getMarginLeft() - body.getMarginRight());
        } else {
            table.setTotalWidth(getWidth());
        }
        // Total height covers the header and all body rows at the width just set, as if the table
        // were drawn in one piece.
        float height = table.getTotalHeight();
        float width = table.getTotalWidth();
        dims.height = height;
        dims.width = width;
        logger.warn("getting dimensions of a table, but X and Y cannot be accurately calculated");

        return dims;
    }

    protected void useHeaderStyle(PdfPTable table) {
        // java.awt.Color throws IllegalArgumentException if any component lies outside 0..255,
        // which is the first point where the range is checked.
        Color color = new Color(headerRGB[0], headerRGB[1], headerRGB[2]);
        table.getDefaultCell().setBackgroundColor(color);
    }
        
    protected void useOddEvenStyle(PdfPTable table, int oddeven) {
        // Parity 0 gives a 0.8 gray fill, any other value white (1.0).
        float value = 1.0f;
        if (oddeven == 0) {
            value = 0.8f;
        }
        table.getDefaultCell().setGrayFill(value);
    }


    public List<String> getFieldIds() {
        return fieldIds;
    }

    public void setFieldIds(List<String> fieldIds) {
        // Listeners receive both old and new lists; the same pattern is used by the other setters.
        List<String> old = this.fieldIds;
        this.fieldIds = fieldIds;
        this.firePropertyChange(PROPERTY_FIELD_IDS, old, fieldIds);
    }

    public boolean getSpanPages() {
        return spanPages;
    }

    public void setSpanPages(boolean spanPages) {
        boolean old = this.spanPages;
        this.spanPages = spanPages;
        this.firePropertyChange(PROPERTY_SPAN_PAGES, old, spanPages);
    }

    @Override
    public void setDataset(Dataset dataset) {
        super.setDataset(dataset);
        // Fields are picked automatically only when none are chosen, so an existing selection
        // survives a dataset change.
        if (this.fieldIds == null || this.fieldIds.size() == 0) {
            this.autoConfigDatasetDefaults();
        }
    }

    @Override
    protected void autoConfigDatasetDefaults() {
        Dataset dataset = getDataset();
        if (dataset instanceof ITabular) {
            // A non-tabular dataset leaves fieldIds as it was.
            int maxFields = 10;
            this.fieldIds = MetadataUtil.getTableFieldsToDisplay((ITabular)dataset, dataset.getMetadata(), maxFields);
        }
    }

    public int[] getHeaderRGB() {
        return headerRGB;
    }

    public void setHeaderRGB(int[] headerRGB) throws ReportRenderException {
        // Only the length is checked here, and a null array throws NullPointerException on this
        // line.
        if (headerRGB.length != 3) {
            throw new ReportRenderException("RGB needs 3 componenents, got " + headerRGB.length);
        }
        int[] old = this.headerRGB;
        // The caller's array itself is stored, so later changes to it, including those made by
        // initializeFromXmlElement, are shared.
        this.headerRGB = headerRGB;
        this.firePropertyChange("headerRGB", old, headerRGB);
    }

    public boolean isFillSubsequentPages() {
        return fillSubsequentPages;
    }

    public void setFillSubsequentPages(boolean fillSubsequentPages) {
        boolean old = this.fillSubsequentPages;
        this.fillSubsequentPages = fillSubsequentPages;
        this.firePropertyChange(PROPERTY_FILL_SUBSEQUENT_PAGES, old, fillSubsequentPages);
    }
}
