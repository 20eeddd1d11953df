/*
 * Describes one analysis request as an analysis id, a result type, a desired output and a list of
 * parameters, or as a stored script. asElement and initializeFromElement convert it to and from a
 * dom4j element, and the copy constructor works through that round trip. Parameters are rebuilt
 * from their type name through an extension registry. Equality and hashing ignore the analysis id,
 * the result type and the resultName parameter.
 */
package ncsa.gis.types;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.tools.common.UserFacing;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class Recipe implements UserFacing {

    private final Logger logger = Logger.getLogger(getClass());
    
    public static final String TAG_SELF = "recipe";

    /**
     * Default desired output, also used when an element has no desired-output attribute.
     */
    public static final String DESIRED_OUTPUT_ALL = "";

    private static final String TAG_ANAL = "recipe-analysis-id";

    private static final String TAG_TYPE = "recipe-result-type";

    private static final String TAG_DESIRED_OUTPUT = "desired-output";
    
    /**
     * Name of the parameter that equals and hashCode leave out of value comparison.
     */
    public static final String RESULT_NAME = "resultName";

    private static final String TAG_SCRIPT = "script";

    private String analysisId;

    /**
     * getParameters returns this list itself, so changes made through it change equality and
     * hashing.
     */
    private List<AnalysisParameter> parameters = new LinkedList<AnalysisParameter>();

    private String desiredOutput = DESIRED_OUTPUT_ALL;

    private String resultType;
    
    // optional set of instructions to execute
    private String script = null;

    public Recipe() {
    }

    /**
     * Copies through XML, so a parameter whose type cannot be created again is logged and left out
     * of the copy.
     */
    public Recipe(Recipe other) {
        initializeFromElement(other.asElement());
    }

    /**
     * Only the script is set; the other fields keep their defaults.
     */
    public Recipe(String script) {
        setScript(script);
    }

    private void setScript(String script) {
        // replace generated analysis ids with a fixed one
        this.script = script.replaceAll("analysis-id=\"analysisNotUniqueYet:[0-9]*\"", "analysis-id=\"id\"");
    }

    public String getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(String analysisId) {
        this.analysisId = analysisId;
    }

    public List<AnalysisParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<AnalysisParameter> parameters) {
        this.parameters = parameters;
    }

    public void addParameter(AnalysisParameter parameter) {
        parameters.add(parameter);
    }

    /**
     * Returns the first parameter with that name, or null if there is none.
     */
    public AnalysisParameter getParameter(String name) {
        for (AnalysisParameter lParam : parameters) {
            if (lParam.getName().equals(name)) {
                return lParam;
            }
        }
        return null;
    }

    /**
     * If either recipe has a script, they are equal exactly when their scripts are equal,
     * regardless of everything else. Otherwise desired output and parameters are compared.
     * Analysis id and result type are never compared.
     */
    public boolean equals(Recipe other) {
        if (other == null) {
            return false;
        }

        if (script != null || other.getScript() != null) {
            return script != null && script.equals(other.getScript());
        }

        if (!desiredOutput.equals(other.getDesiredOutput())) {
            return false;
        }

        // Collects the names of this recipe's parameters, resultName included, so that the second
        // loop can reject any parameter only the other recipe has.
        List<String> foundParams = new LinkedList<String>();
        for (AnalysisParameter lParam : this.parameters) {
            String name = lParam.getName();
            if (!lParam.getName().equals(RESULT_NAME)) {
                AnalysisParameter param = other.getParameter(name);
                if (param == null) {
                    return false;
                }
                if (!lParam.equals(param)) {
                    return false;
                }
            }
            foundParams.add(name);
        }
        // Every parameter of the other recipe must be named among this recipe's parameters.
        Iterator parameters = other.getParameters().iterator();
        while(parameters.hasNext()) {
            AnalysisParameter element = (AnalysisParameter) parameters.next();
            if (foundParams.contains(element.getName())) {
                continue;
            }
            return false;
        }
        return true;
    }
    
    public boolean equals(Object other) {
        return other instanceof Recipe && equals((Recipe) other);
    }

    public String getScript() {
        return script;
    }

    /**
     * A recipe with a script hashes its script only. Otherwise includes the count and hashes of
     * the parameters, leaving out the resultName parameter.
     */
    public int hashCode() {
        if (script != null) {
            return script.hashCode();
        }

        int hashCode = 0;
        // The desired output is part of the hash, as equals compares it whenever neither recipe
        // has a script.
        hashCode += desiredOutput.hashCode();

        for (AnalysisParameter parameter : parameters) {
            if (!parameter.getName().equals(RESULT_NAME)) {
                // Summing keeps the hash independent of parameter order, in step with equals,
                // which matches parameters by name. The added 1 makes the count count: hashes h1
                // and h2 give the output's hash plus h1 + h2 + 2.
                hashCode += 1 + parameter.hashCode();
            }
        }
        return hashCode;
    }

    /**
     * Writes the attributes first, then one child per parameter in list order, then the script as
     * CDATA when there is one. In dom4j a null attribute value adds no attribute, and reading the
     * element back then yields null again.
     */
    public Element asElement() {
        Element recipeElement = new DefaultElement(TAG_SELF);
        recipeElement.addAttribute(TAG_ANAL, analysisId);
        recipeElement.addAttribute(TAG_TYPE, resultType);
        recipeElement.addAttribute(TAG_DESIRED_OUTPUT, desiredOutput);
        for (AnalysisParameter parameter : parameters) {
            recipeElement.add(parameter.asElement());
        }
        if (script != null) {
            DefaultElement scriptElement = new DefaultElement(TAG_SCRIPT);
            scriptElement.addCDATA(script);
            recipeElement.add(scriptElement);
        }
        return recipeElement;
    }

    /**
     * Appends to the current parameter list without clearing it, so a recipe that already has
     * parameters gains more. A child named "script" sets the script; every other child is treated
     * as a parameter.
     */
    public void initializeFromElement(Element element) {
        analysisId = element.attributeValue(TAG_ANAL);
        resultType = element.attributeValue(TAG_TYPE);
        desiredOutput = element.attributeValue(TAG_DESIRED_OUTPUT, DESIRED_OUTPUT_ALL);
        for (Object obj : element.elements()) {
            Element subElement = (Element) obj;
            if (subElement.getName().equals(TAG_SCRIPT)) {
                script = subElement.getText();
                continue;
            }
            String type = subElement.attributeValue(
                "analysis-parameter-type");
            try {
                // The child's analysis-parameter-type value selects an extension from the analysis
                // parameter type registry. An unknown type is logged and skipped, so the rest of
                // the element is still read.
                AnalysisParameter parameter =
                    (AnalysisParameter) BaseDescriptorHelper
                    .createNew(type, "ncsa.gis.analysisParameterTypes");
                parameter.initializeFromElement(subElement);
                parameters.add(parameter);
            } catch (UnknownExtensionException e) {
                logger.error("Could not instantiate analysis parameter of type " + type, e);
            }
        }
    }

    public String getDesiredOutput() {
        return desiredOutput;
    }

    public void setDesiredOutput(String desiredOutput) {
        this.desiredOutput = desiredOutput;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    /**
     * Uses the XML form, so the text also shows fields that equals ignores.
     */
    public String toString() {
        return asElement().asXML();
    }
    
}
