/*
 * Groups sub-analyses that run together per iteration and serializes them as one element, with
 * four string attributes and one child per SubAnalysis. generateAnalysisNodes turns the list into
 * analysis nodes that share one new UseCase and point back to this block and to their SubAnalysis.
 * getFinalValueKey picks the key of the value the block reports as its output, taken from the
 * first sub-analysis flagged for iterator output.
 */
package ncsa.analysis.types;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ncsa.tools.common.UserFacing;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class SubAnalysisBlock implements UserFacing
{
   private final Logger logger = Logger.getLogger(getClass());

   public static final String TAG_SELF = "sub-analysis-iterator";
   public static final String TAG_ITERATION_GENERATOR_TYPE = "iteration-generator-type";
   public static final String TAG_ITERATION_ID = "iteration-id";
   public static final String TAG_OUTPUT_ID = "output-id";
   public static final String TAG_OUTPUT_TYPE = "output-type";
   
   private List<SubAnalysis> analyses = new LinkedList<SubAnalysis>();
   
   /**
    * Package-private, so other classes in this package can read these directly as well as through
    * the accessors.
    */
   String iterationGeneratorType;
   String iterationId;
   String outputId;
   String outputType;
   
   public SubAnalysisBlock()
   {
   }
   
   /**
    * Builds the block directly from a serialized element.
    */
   public SubAnalysisBlock(Element fromElement)
   {
      initializeFromElement(fromElement);
   }
   
   public Element asElement()
   {
      Element self = new DefaultElement(TAG_SELF);
      self.addAttribute(TAG_ITERATION_GENERATOR_TYPE, iterationGeneratorType);
      self.addAttribute(TAG_ITERATION_ID, iterationId);
      self.addAttribute(TAG_OUTPUT_ID, outputId);
      self.addAttribute(TAG_OUTPUT_TYPE, outputType);
      
      for ( SubAnalysis analysis : analyses ) {
         self.add(analysis.asElement());
      }
      
      return self;
   }

   @SuppressWarnings("unchecked")
   public void initializeFromElement( Element self )
   {
      // Cleared first, so reading an element replaces the block's analyses instead of appending to
      // them.
      analyses.clear();
      
      iterationGeneratorType = self.attributeValue(TAG_ITERATION_GENERATOR_TYPE);
      iterationId = self.attributeValue(TAG_ITERATION_ID);
      outputId = self.attributeValue(TAG_OUTPUT_ID);
      outputType = self.attributeValue(TAG_OUTPUT_TYPE);
      
      // Only direct children with the sub-analysis tag are read; other children are ignored.
      List<Element> analysisElements = self.elements(SubAnalysis.TAG_SELF);
      for ( Element analysisElement : analysisElements ) {
         SubAnalysis analysis = new SubAnalysis();
         analysis.initializeFromElement(analysisElement);
         analyses.add(analysis);
      }
   }

   /**
    * @return the iterationGeneratorType
    */
   public String getIterationGeneratorType()
   {
      return iterationGeneratorType;
   }

   /**
    * @param iterationGeneratorType the iterationGeneratorType to set
    */
   public void setIterationGeneratorType(String iterationGeneratorType)
   {
      this.iterationGeneratorType = iterationGeneratorType;
   }

   /**
    * @return the iterationId
    */
   public String getIterationId()
   {
      return iterationId;
   }

   /**
    * @param iterationId the iterationId to set
    */
   public void setIterationId(String iterationId)
   {
      this.iterationId = iterationId;
   }

   /**
    * @return the analyses
    */
   public List<SubAnalysis> getAnalyses()
   {
      return analyses;
   }

   /**
    * @return the outputId
    */
   public String getOutputId()
   {
      return outputId;
   }

   /**
    * @param outputId the outputId to set
    */
   public void setOutputId(String outputId)
   {
      this.outputId = outputId;
   }

   /**
    * @return the outputType
    */
   public String getOutputType()
   {
      return outputType;
   }

   /**
    * @param outputType the outputType to set
    */
   public void setOutputType(String outputType)
   {
      this.outputType = outputType;
   }

   /**
    * Creates one analysis node per sub-analysis, all sharing a new use case.
    */
   public List<AnalysisNode> generateAnalysisNodes()
   {
      // A new UseCase is made on every call, so nodes from one call share it but a second call
      // gives a different one. This method only passes it to each node through setUseCase.
      UseCase useCase = new UseCase();
      List<AnalysisNode> subAnalysisNodes = new ArrayList<AnalysisNode>(analyses.size());

      for ( SubAnalysis subAnalysis : analyses ) {
         // The description may be null if the sub-analysis could not load it; the node is built
         // with whatever is returned.
         AnalysisNode subAnalysisNode = new AnalysisNode(subAnalysis.getAnalysisDescription());
         subAnalysisNode.setParentSubBlock(this);
         subAnalysisNode.setSubAnalysis(subAnalysis);
         subAnalysisNode.setUseCase(useCase);
         
         subAnalysisNodes.add(subAnalysisNode);
      }
      
      return subAnalysisNodes;
   }

   /**
    * @return the key of the first output of the first sub-analysis added to the iterator output, or null if none is
    */
   public String getFinalValueKey()
   {
      // The first flagged sub-analysis in list order decides the result. For example, with A
      // unflagged and B and C flagged, the result is the key of B's first output. If B's
      // description is null, the result is null and C is not tried.
      for ( SubAnalysis analysis : analyses ) {
         if (analysis.isAddToIteratorOutput()) {
            if (analysis.getAnalysisDescription() == null) {
               return null;
            }
            return analysis.getAnalysisDescription().getOutputs().get(0).getKey();
         }
      }
      
      // Reached when the list is empty or no sub-analysis is flagged.
      logger.error("Could not find a sub-analysis who's final output is used");
      return null;
   }
}
