/*
 * Looks up a fragility set for each feature, choosing from the fragility dataset through the
 * mapping dataset by the "Non-Retrofit Fragility ID Code" key, and writes that set's ID into the
 * frag_map result column. Two flags decide whether the feature's result is kept: one for features
 * with a match, one for those without, which get "NONE FOUND". Lookup exceptions are logged or
 * printed and treated as no match. The fragilities and mapping must be set before handleFeature
 * runs.
 */
package ncsa.analysis.maeviz.ogrescript.tasks;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.MappingDataset;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class FragilityMappingTask extends SimpleFeatureTask
{
  private final Logger         logger                  = Logger.getLogger(getClass());
  public static final String   COL_FRAGILIY_MAPPING         = "frag_map";
  private FragilityDataset     fragilities;
  private MappingDataset       mapping;
  /**
   * Keeps results for features whose lookup found a set; true by default.
   */
  private boolean              includeFound = true;
  /**
   * Keeps results for unmatched features; false by default.
   */
  private boolean              includeNull  = false;
  
  @Override
  public void handleFeature(IProgressMonitor monitor)
  {
    FragilitySet fs = null;
    try
    {
      fs = FragilityMappingUtils.selectFragilitySet(fragilities, feature, mapping, "Non-Retrofit Fragility ID Code");
    }
    catch (FailedComparisonException e)
    {
      logger.debug(feature);
      logger.debug(e);
    }
    catch (FragilityNotFoundException e)
    {
      e.printStackTrace();
    }
    boolean addRow = true;
    // Either caught exception leaves fs null, so both count as not found.
    boolean foundFS = fs != null;
    Object id = "NONE FOUND";
    if(foundFS) id = fs.getPropertyValue("ID");
    // With the defaults, a found set sets addResult true with its ID; a missing set sets it false
    // and writes no column.
    if((foundFS &&includeFound )||(foundFS==false && includeNull))
    {
      addResult = true;
      resultMap.put(COL_FRAGILIY_MAPPING, id.toString());
    }
    else addResult = false;
  }
  
  public FragilityDataset getFragilities()
  {
    return fragilities;
  }

  public void setFragilities(FragilityDataset fragilities)
  {
    this.fragilities = fragilities;
  }

  public boolean isIncludeFound()
  {
    return includeFound;
  }

  public void setIncludeFound(boolean includeFound)
  {
    this.includeFound = includeFound;
  }

  public boolean isIncludeNull()
  {
    return includeNull;
  }

  public void setIncludeNull(boolean includeNull)
  {
    this.includeNull = includeNull;
  }

  public MappingDataset getMapping()
  {
    return mapping;
  }

  public void setMapping(MappingDataset mapping)
  {
    this.mapping = mapping;
  }
  
  
  
  
}
