/*
 * Draws a single line of text in a PDF report, replacing %DATE%, %PAGE%, %SCENARIO% and
 * %SCENARIO-DESCRIPTION% when replacements are enabled. With no set y the text flows as a
 * paragraph followed by a small horizontal spacer; with a set y it is drawn directly on the page
 * through renderElementToReportPerPage. Text, font size and the replacement flag are added to the
 * parent's XML element and read back from it.
 */
package ncsa.gis.report.elements;

import com.lowagie.text.DocWriter;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.util.regex.Matcher;

import ncsa.gis.report.render.RenderedReport;
import ncsa.gis.report.render.ReportRenderException;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.util.FormatUtils;

import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;

public class TextReportElement extends ColoredReportElement {
    
    public static final String TAG_SELF = "text";

    public static final String PROPERTY_TEXT = "text";
    public static final String PROPERTY_FONT_SIZE = "fontSize";
    public static final String PROPERTY_ENABLE_REPLACEMENTS = "enableReplacements";

    /**
     * Defaults: empty text, placeholder replacement on, 12pt font.
     */
    String text = "";
    boolean enableReplacements = true;
    float fontSize = 12;

    public TextReportElement() {
        // Black is used both for the flowing paragraph's font and for the stroke and fill of
        // directly drawn text.
        this.setColor(Color.black);
    }

    @Override
    public void renderElementToReportPerPage(RenderedReport report, IProgressMonitor monitor) throws ReportRenderException {
        DocWriter writer = report.getWriter();
        // Only a PdfWriter can be drawn on; any other writer draws nothing and the monitor is not
        // advanced.
        if (writer instanceof PdfWriter) {
            PdfContentByte content = ((PdfWriter)writer).getDirectContent();
            com.lowagie.text.Font font = initFont();

            float x = this.getX();
            float y = this.getY();
            // An unset x or y falls back to the document's left or top margin.
            if (x == POSITION_DEFAULT) {
                x = report.getDocument().leftMargin();
            }
            if (y == POSITION_DEFAULT) {
                y = report.getDocument().topMargin();
            }

            String rendered = replaceText(report, this.text);
            // A null text (possible after initializeFromXmlElement) draws nothing but still counts
            // as worked.
            if (rendered != null) {
                // The colors are kept to this text, so later drawing keeps its own.
                content.saveState();
                content.beginText();
                content.setFontAndSize(font.getBaseFont(), this.fontSize);
                content.setColorStroke(this.color);
                content.setColorFill(this.color);
                // The baseline sits one font size below the mirrored y so the glyphs hang from the
                // given point: with a mirrored y of 720 and 12pt text the baseline is at 708.
                content.setTextMatrix(x, this.getMirroredY(y) - fontSize);
                // showText writes one unbroken line; long text is not wrapped.
                content.showText(rendered);
                content.endText();
                content.restoreState();
            }
            monitor.worked(1);
        }
    }

    @Override
    public void renderElementToReport(RenderedReport report, IProgressMonitor monitor) throws ReportRenderException {
        try {
            // Only y decides between flow and direct drawing; in flow mode x matters only when it
            // requests right alignment.
            if (this.getY() == POSITION_DEFAULT) {
                report.getDocument().add(initText(report));
                // A 3pt spacer keeps the following flowed element off the text.
                HorizontalDivider divider = HorizontalDivider.newHorizontalSpacer(3.0f);
                divider.setParent(this); // the spacer finds the report body through this text
                divider.renderToReport(report, new FakeProgressMonitor()); // do not pass own monitor into child element
                monitor.worked(1);
            } else {
                this.renderElementToReportPerPage(report, monitor);
            }
        } catch (DocumentException e) {
            throw new ReportRenderException("DocumentException rendering text: " + this.text, e);
        }
    }

    private Font initFont() {
        // Helvetica at the element's font size and color, shared by both drawing paths.
        return FontFactory.getFont(FontFactory.HELVETICA, this.fontSize, com.lowagie.text.Font.NORMAL, this.getColor());
    }

    private Paragraph initText(RenderedReport report) throws ReportRenderException {
        Paragraph paragraph = null;
        com.lowagie.text.Font font = initFont();
        String rendered = replaceText(report, this.text);
        paragraph = new Paragraph(rendered, font);
        if (this.getX() == POSITION_RIGHT_ALIGN) {
            paragraph.setAlignment(Paragraph.ALIGN_RIGHT);
        }

        // add some spacing after the text
        paragraph.setSpacingAfter(font.getCalculatedSize() / 2);
        // With the default 12pt font the paragraph is followed by 6pt of space.
        return paragraph;
    }

    private String replaceText(RenderedReport report, String text) throws ReportRenderException {
        String rendered = text;
        if (rendered != null && this.enableReplacements) {
            // replaceAll treats the placeholders as regular expressions, which these plain tokens
            // match literally; the date string is used as the replacement without quoting.
            rendered = rendered.replaceAll("%DATE%", FormatUtils.formatDate());
            // The page number is the writer's current page at the moment of rendering.
            rendered = rendered.replaceAll("%PAGE%", Integer.toString(report.getPdfWriter().getPageNumber()));

            // Without a scenario the scenario placeholders stay in the text; quoteReplacement
            // keeps any $ or \ in names and descriptions literal.
            if (this.getScenario() != null) {
                rendered = rendered.replaceAll("%SCENARIO%", Matcher.quoteReplacement(this.getScenario().getName()));
                rendered = rendered.replaceAll("%SCENARIO-DESCRIPTION%", Matcher.quoteReplacement(this.getScenario().getDescription()));
            }
        }
        return rendered;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        String old = this.text;
        this.text = text;
        this.firePropertyChange(PROPERTY_TEXT, old, text);
    }

    public boolean isEnableReplacements() {
        return enableReplacements;
    }

    public void setEnableReplacements(boolean enableReplacements) {
        boolean old = this.enableReplacements;
        this.enableReplacements = enableReplacements;
        this.firePropertyChange(PROPERTY_ENABLE_REPLACEMENTS, old, this.enableReplacements);
    }

    @Override
    public Element asXmlElement() {
        // Renames the parent's element and adds the text, font size and replacement properties to it.
        Element element = super.asXmlElement();
        element.setName(TAG_SELF);
        this.addSerializedStringProperty(element, this.text, PROPERTY_TEXT);
        this.addSerializedStringProperty(element, Float.toString(this.fontSize), PROPERTY_FONT_SIZE);
        this.addSerializedStringProperty(element, Boolean.toString(this.enableReplacements), PROPERTY_ENABLE_REPLACEMENTS);
        return element;
    }

    @Override
    public void initializeFromXmlElement(Element element) {
        super.initializeFromXmlElement(element);
        // A missing text property leaves text null, which the render paths tolerate.
        this.text = this.restoreSerializedStringProperty(element, PROPERTY_TEXT);
        // Texts saved without a font size or replacement flag keep their current values.
        String fontSize = this.restoreSerializedStringProperty(element, PROPERTY_FONT_SIZE);
        if (fontSize != null) {
            // Float.parseFloat throws NumberFormatException for a malformed saved size.
            this.fontSize = Float.parseFloat(fontSize);
        }
        String enableReplacements = this.restoreSerializedStringProperty(element, PROPERTY_ENABLE_REPLACEMENTS);
        if (enableReplacements != null) {
            this.enableReplacements = Boolean.parseBoolean(enableReplacements);
        }
    }
}
