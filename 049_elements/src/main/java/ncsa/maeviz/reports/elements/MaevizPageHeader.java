/*
 * Builds a fixed page header for reports. When the header is attached to a parent, it creates a
 * right-aligned logo, three stacked horizontal bars and a title text as its children. On each
 * per-page render it sets the title to a localized prefix plus the scenario name. Its x, y and
 * width setters ignore their arguments and pin the header to the report body's left margin, the
 * top edge and the body's usable width.
 */
package ncsa.maeviz.reports.elements;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.report.elements.HeaderReportElement;
import ncsa.gis.report.elements.HorizontalDivider;
import ncsa.gis.report.elements.ImageReportElement;
import ncsa.gis.report.elements.TextReportElement;
import ncsa.gis.report.render.RenderedReport;
import ncsa.gis.report.render.ReportRenderException;
import ncsa.gis.types.Scenario;
import ncsa.gis.util.MiscUtils;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;

public class MaevizPageHeader extends HeaderReportElement
{

   /**
    * Root element name that asXmlElement writes in place of the name the base class produces.
    */
   public static final String TAG_SELF = "maevizPageHeader";

   private final Logger logger = Logger.getLogger(getClass());

   /**
    * Created in setParent and filled in by init, so init needs setParent to have run first.
    */
   private TextReportElement text1;

   public MaevizPageHeader()
   {
      super();
   }

   protected void setParent(BaseReportElement element)
   {
      super.setParent(element);
      // The logo is added even if the image copy below fails; it then simply has no image
      // location.
      ImageReportElement logo = new ImageReportElement();
      try
      {
         File imageFile = MiscUtils.copyFileFromPlugin("ncsa.maeviz.reports",
               "/images/maeLogo.gif");
         String ref = imageFile.getAbsolutePath();
         logo.setImageLocation(ref);
      }
      catch (IOException e)
      {
         logger.error("could not read image file", e);
      }
      logo.setX(POSITION_RIGHT_ALIGN);
      logo.setHeight(30);
      logo.setWidth(POSITION_DEFAULT);
      logo.setY(20);

      // The bars sit back to back: the first runs from 55 to 57, the second from 59 to 64, and the
      // white one from 64 to 72. All three lie below the logo, which spans 20 to 50.
      HorizontalDivider divider = new HorizontalDivider();
      divider.setHeight(2);
      divider.setY(55);

      HorizontalDivider divider1 = new HorizontalDivider();
      divider1.setHeight(5);
      divider1.setY(59);

      HorizontalDivider divider2 = new HorizontalDivider();
      divider2.setHeight(8);
      divider2.setY(64);
      divider2.setColor(Color.white);

      text1 = new TextReportElement();
      // The title takes the middle bar's colour and twice the default font size, and sits level
      // with the top of the logo.
      text1.setColor(divider1.getColor());
      text1.setFontSize(text1.getFontSize() * 2f);
      text1.setY(20);

      addChild(logo);
      addChild(divider);
      addChild(divider1);
      addChild(divider2);
      addChild(text1);

   }

   public void init()
   {
      Scenario scenario = getScenario();
      // Falls back to an empty name when there is no scenario or it has no name, so the title is
      // then just the localized prefix.
      String scenarioName = "";
      if (scenario != null)
      {
         scenarioName = getScenario().getName();
         if (scenarioName == null)
            scenarioName = "";
      }
      text1.setText(Messages.getString("MaevizPageHeader.maevizReport")
            + scenarioName);
   }

   public Element asXmlElement()
   {

      Element element = super.asXmlElement();
      element.setName(TAG_SELF);

      return element;
   }

   public Element asElement()
   {
      Element element = asXmlElement();
      // Each layout value is stored as a string property; for example, an x of 36 becomes "36.0"
      // through Float.toString.
      addSerializedStringProperty(element, Float.toString(this.getX()), "x");
      addSerializedStringProperty(element, Float.toString(this.getY()), "y");
      addSerializedStringProperty(element, Float.toString(this.getWidth()),
            "width");
      addSerializedStringProperty(element, Float.toString(this.getHeight()),
            "height");
      if (datasetSchema != null)
      {
         addSerializedStringProperty(element, datasetSchema, "dataset-schema");
      }

      // Only an empty children container is written; the logo, bars and title are not serialized
      // here.
      element.addElement("children");

      return element;
   }

   public void renderElementToReportPerPage(RenderedReport report,
         IProgressMonitor progressMonitor) throws ReportRenderException
   {
      // Per-page rendering only refreshes the title text from the current scenario.
      init();
   }

   public void setWidth(float width)
   {
      // The requested width is ignored, and the header always spans the body's usable width.
      // Without a report body, the width stays as it was and a width change is fired with equal
      // old and new values.
      float usableWidth;
      try
      {
         usableWidth = getReportBody().getUsableWidth();
      }
      catch (ReportRenderException e)
      {
         logger.error("no report body -- just preventing change", e); //$NON-NLS-1$
         firePropertyChange("width", getWidth(), getWidth()); //$NON-NLS-1$
         return;
      }
      super.setWidth(usableWidth);
   }

   public void setX(float x)
   {
      // The requested x is ignored and replaced by the body's left margin; without a body, x is
      // left unchanged as in setWidth.
      float marginLeft;
      try
      {
         marginLeft = getReportBody().getMarginLeft();
      }
      catch (ReportRenderException e)
      {
         logger.error("no report body -- just preventing change", e); //$NON-NLS-1$
         firePropertyChange("x", getX(), getX()); //$NON-NLS-1$
         return;
      }
      super.setX(marginLeft);
   }

   public void setY(float y)
   {
      // The header is always placed at the top, whatever y is requested.
      super.setY(0);
   }

}
