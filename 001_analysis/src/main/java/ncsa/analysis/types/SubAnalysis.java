/*
 * Describes one analysis step that runs inside an iterating block, and converts it to and from a
 * dom4j element. asElement writes the analysis id, output id and iterator-output flag as
 * attributes, then one child per fixed parameter and one per required optional parameter name;
 * initializeFromElement reads the same layout back and replaces both lists. getAnalysisDescription
 * builds the description on its first successful call and caches it, so the required names only
 * reach that cached copy when it is built. FixedParameter is an inner, non-static class, so each
 * instance is bound to an enclosing SubAnalysis.
 */
package ncsa.analysis.types;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ncsa.tools.common.UserFacing;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.exceptions.DeserializationException;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class SubAnalysis implements UserFacing
{
   public static final String TAG_SELF = "sub-analysis";
   public static final String TAG_ANALYSIS_ID = "analysis-id";
   public static final String TAG_OUTPUT_ID = "output-id";
   public static final String TAG_ADD_TO_ITERATOR_OUTPUT = "add-to-iterator-output";
   
   public static final String FORMAT_SUBANALYSIS_RESULT = "sub-analysis-result";
   
   /**
    * Each required optional parameter is written as its own child element, with the parameter name
    * in this attribute; only this class reads and writes these two tags.
    */
   private static final String TAG_REQD_OPT_PARAM = "require-optional-param";
   private static final String PARAM = "param";
   
   private String analysisId;
   private String outputId;
   /**
    * Written as "true" or "false". On read, a missing attribute becomes false, because
    * Boolean.parseBoolean returns false for null.
    */
   private boolean addToIteratorOutput = false;
   private List<FixedParameter> fixedParameters = new LinkedList<FixedParameter>();
   
   /**
    * Names of parameters in the referenced analysis whose descriptions are switched to not
    * optional when the description is loaded.
    */
   private List<String> requiredOptionalParams = new LinkedList<String>();
   
   private final Logger logger = Logger.getLogger(getClass());
   
   /**
    * Cache for getAnalysisDescription. It stays null until that method succeeds, so a failed load
    * is retried on the next call.
    */
   private AnalysisDescription analysisDescription;

   
   public Element asElement()
   {
      Element self = new DefaultElement(TAG_SELF);
      self.addAttribute(TAG_ANALYSIS_ID, analysisId);
      self.addAttribute(TAG_OUTPUT_ID, outputId);
      self.addAttribute(TAG_ADD_TO_ITERATOR_OUTPUT, Boolean.toString(addToIteratorOutput));
      
      // Fixed parameters are written before the required-parameter children. The reader looks
      // children up by tag name, so the order of the two groups does not matter when reading.
      for ( FixedParameter fixedParam : fixedParameters ) {
         self.add(fixedParam.asElement());
      }
      
      for ( String optParam : requiredOptionalParams ) {
         DefaultElement reqParam = new DefaultElement(TAG_REQD_OPT_PARAM);
         reqParam.addAttribute(PARAM, optParam);
         self.add(reqParam);
      }
      
      return self;
   }

   @SuppressWarnings("unchecked")
   public void initializeFromElement( Element self )
   {
      analysisId = self.attributeValue(TAG_ANALYSIS_ID);
      outputId = self.attributeValue(TAG_OUTPUT_ID);
      addToIteratorOutput = Boolean.parseBoolean(self.attributeValue(TAG_ADD_TO_ITERATOR_OUTPUT));

      List<Element> fixedParams = self.elements(FixedParameter.TAG_SELF);
      // Clearing first makes the read a full replacement rather than an append, so initializing
      // the same object twice does not duplicate parameters.
      fixedParameters.clear();
      for ( Element fixedParam : fixedParams ) {
         // Created inside an instance method, so the new FixedParameter's enclosing instance is
         // this SubAnalysis.
         FixedParameter param = new FixedParameter();
         param.initializeFromElement(fixedParam);
         fixedParameters.add(param);
      }
      
      List<Element> reqOptParamElements = self.elements(TAG_REQD_OPT_PARAM);
      // Cleared for the same reason as the fixed parameters. An element without a param attribute
      // adds a null entry.
      requiredOptionalParams.clear();
      for ( Element reqdOptParam : reqOptParamElements ) {
         String param = reqdOptParam.attributeValue(PARAM);
         requiredOptionalParams.add(param);
      }
   }
   
   public String getAnalysisId()
   {
      return analysisId;
   }

   public void setAnalysisId( String analysisId )
   {
      this.analysisId = analysisId;
   }

   public String getOutputId()
   {
      return outputId;
   }

   public void setOutputId( String outputId )
   {
      this.outputId = outputId;
   }

   /**
    * @return the fixedParameters
    */
   public List<FixedParameter> getFixedParameters()
   {
      // Returns the live list, so callers that add or remove entries change what asElement writes.
      return fixedParameters;
   }

   public List<String> getFixedInputKeys()
   {
     // One key per fixed parameter, in list order. A parameter read without a key attribute
     // contributes null.
     List<String> keys = new ArrayList<String>(fixedParameters.size());
     
     for ( FixedParameter fixedParam : fixedParameters ) {
         keys.add(fixedParam.getKey());
      }

      return keys;
   }

   /**
    * Lazily loads the description of the analysis; the required optional parameters are marked as not optional.
    * Errors are logged and leave the description null.
    */
   @SuppressWarnings("unchecked")
   public AnalysisDescription getAnalysisDescription()
   {
      // Only builds when nothing is cached. If the constructor throws one of the two caught
      // exceptions, the field stays null and the method returns null.
      if (analysisDescription == null) {
         try {
            analysisDescription = new AnalysisDescription(getAnalysisId());
            
            // Each listed name is looked up on the freshly built description and marked required.
            // Names added to the list after this point are not applied to the cached description.
            for ( String subAnalysisParam : requiredOptionalParams ) {
               ParameterDescription paramDescription = analysisDescription.getParameterDescription(subAnalysisParam);
               paramDescription.setOptional(false);
            }
         }
         catch (UnknownExtensionException ex) {
            logger.error("Could not get description for subanalysis", ex);
         }
         catch (DeserializationException ex) {
            logger.error("Could not get description for subanalysis", ex);
         }

      }
      
      return analysisDescription;
   }

   
   public boolean isAddToIteratorOutput()
   {
      return addToIteratorOutput;
   }

   public void setAddToIteratorOutput( boolean addToIteratorOutput )
   {
      this.addToIteratorOutput = addToIteratorOutput;
   }
  
   /**
    * Builds the same list as getFixedInputKeys: each fixed parameter's key, in order.
    */
   public List<String> getNonConstantParams()
   {
      List<String> keysUsed = new ArrayList<String>(fixedParameters.size());
      
      for ( FixedParameter fixedParam : fixedParameters ) {
         keysUsed.add(fixedParam.getKey());         
      }

      return keysUsed;
   }

   
   /**
    * One preset input for the sub-analysis: the key it fills, its source, an optional modifier
    * with its parameter, the output id it is taken from, and whether it is a dataset. All six
    * fields round-trip as attributes of a single fixed-param element.
    */
   public class FixedParameter implements UserFacing
   {
      public static final String TAG_SELF = "fixed-param";
      public static final String TAG_SOURCE = "source";
      public static final String TAG_MODIFIER = "modifier";
      public static final String TAG_MODIFIER_PARAM = "modifier-param";
      public static final String TAG_KEY = "key";
      public static final String TAG_SOURCE_ITERATOR = "iterator";
      public static final String TAG_SOURCE_OUTPUT = "sub-analysis-output";
      public static final String TAG_FROM_OUTPUT_ID = "from-output-id";
      public static final String TAG_IS_DATASET = "is-dataset";
      
      protected String source;
      protected String modifierId;
      protected String modifierParam;
      protected String key;
      protected String fromOutputId;
      /**
       * False unless set or read as "true"; a missing attribute reads as false.
       */
      protected boolean isDataset = false;

      public Element asElement()
      {
         Element self = new DefaultElement(TAG_SELF);
         self.addAttribute(TAG_SOURCE, source);
         self.addAttribute(TAG_MODIFIER, modifierId);
         self.addAttribute(TAG_MODIFIER_PARAM, modifierParam);
         self.addAttribute(TAG_KEY, key);
         self.addAttribute(TAG_FROM_OUTPUT_ID, fromOutputId);
         self.addAttribute(TAG_IS_DATASET, Boolean.toString(isDataset));
         
         return self;
      }

      public void initializeFromElement( Element self )
      {
         source = self.attributeValue(TAG_SOURCE);
         modifierId = self.attributeValue(TAG_MODIFIER);
         modifierParam = self.attributeValue(TAG_MODIFIER_PARAM);
         key = self.attributeValue(TAG_KEY);
         fromOutputId = self.attributeValue(TAG_FROM_OUTPUT_ID);
         isDataset = Boolean.parseBoolean(self.attributeValue(TAG_IS_DATASET));
      }

      /**
       * @return the source
       */
      public String getSource()
      {
         return source;
      }

      /**
       * @param source the source to set
       */
      public void setSource(String source)
      {
         this.source = source;
      }

      /**
       * @return the modifierId
       */
      public String getModifierId()
      {
         return modifierId;
      }

      /**
       * @return the key
       */
      public String getKey()
      {
         // key has no setter, so it is only assigned by initializeFromElement.
         return key;
      }

      /**
       * @param modifierId the modifierId to set
       */
      public void setModifierId(String modifierId)
      {
         this.modifierId = modifierId;
      }

      /**
       * @return the fromOutputId
       */
      public String getFromOutputId()
      {
         return fromOutputId;
      }

      /**
       * @param fromOutputId the fromOutputId to set
       */
      public void setFromOutputId(String fromOutputId)
      {
         this.fromOutputId = fromOutputId;
      }

      /**
       * @return the isDataset
       */
      public boolean isDataset()
      {
         return isDataset;
      }

      /**
       * @param isDataset the isDataset to set
       */
      public void setDataset(boolean isDataset)
      {
         this.isDataset = isDataset;
      }

      /**
       * @return the modifierParam
       */
      public String getModifierParam()
      {
         return modifierParam;
      }

      /**
       * @param modifierParam the modifierParam to set
       */
      public void setModifierParam(String modifierParam)
      {
         this.modifierParam = modifierParam;
      }
   }
   
   
   
}
