package ncsa.gis.datasets.properties;

import java.io.InputStream;

import org.dom4j.DocumentException;

/**
 * Scenario specific dataset properties; adds nothing to DatasetProperties
 * except a constructor reading from a stream.
 *
 */
public class ScenarioDatasetProperties extends DatasetProperties
{

    /**
     * The stream is parsed as XML; the caller keeps ownership and must close it.
     */
    public ScenarioDatasetProperties(InputStream in) throws DocumentException
    {
        super(in);
    }

}
