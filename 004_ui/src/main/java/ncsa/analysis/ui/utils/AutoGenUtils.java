/*
 * Builds form fields for analysis parameters and supplies their translated labels. createField
 * gives unresolved dependent parameters a placeholder field. Otherwise it looks up the parameter's
 * widget builder through the parameter selector, falling back to SingleDatasetWidgetBuilder, then
 * attaches any custom validators named in the description and configures each through String
 * setters. Labels come from a static cache keyed by language, analysis id and parameter key. The
 * cache is filled lazily from an nl/descriptions file beside the analysis descriptor, with the
 * parameter's own friendly name as fallback. Both static collections are shared by all callers and
 * never cleared.
 */
package ncsa.analysis.ui.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.ParameterNodeValidator;
import ncsa.analysis.ui.fields.UnresolvedDependentFormField;
import ncsa.analysis.ui.formvalidators.ParamNodeValidatorAdapter;
import ncsa.analysis.ui.types.APWidgetBuilderDescriptor;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.analysis.ui.widgetbuilders.HiddenWidgetBuilder;
import ncsa.analysis.ui.widgetbuilders.SingleDatasetWidgetBuilder;
import ncsa.analysis.utils.ParamSelectorUtils;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.common.util.PathUtils;
import ncsa.tools.common.util.ReflectUtils;

import org.apache.log4j.Logger;

/**
 * This class has some parameter widget builder functionality.
 */
public class AutoGenUtils {
    private static final Logger logger = Logger.getLogger(AutoGenUtils.class);
    
    /**
     * Maps language-prefixed keys of the form getKey builds to labels; entries from translation
     * files and fallback names share this map.
     */
    private static Map<String, String> i18nMap = new HashMap<String, String>();
    /**
     * URLs of translation files already attempted, so each file is read at most once even when
     * reading fails.
     */
    private static List<String> processedI18nFiles = new LinkedList<String>();
    
    public static BindableFormField createField(
            ParameterNode parmNode) {
        // Not sure which is better to check first.  I'm going to go with the unresolved dependent.
        BindableFormField field = null;
        
        // Unresolved dependent parameters are checked first; they get a placeholder with no widget
        // builder and no custom validators.
        if (parmNode.isUnresolvedDependentNode()) {
            return buildUnresolvedDependentNode(parmNode);
        }
        
        // Asks for an object registered under the widget-builder tag for the builder named in the
        // description; null means none was found.
        Object widgetBuilderObj = ParamSelectorUtils.findObjectForParameter(parmNode, 
                APWidgetBuilderDescriptor.TAG_SELF, parmNode.getDescription().getWidgetBuilder());

        if (widgetBuilderObj == null) {
            widgetBuilderObj = new SingleDatasetWidgetBuilder();
        }
        
        IAnalysisParameterWidgetBuilder paramWidgetBuilder = null;
        // An object that is not a widget builder leaves paramWidgetBuilder null; that case is
        // logged below and the default builder replaces it.
        if (widgetBuilderObj instanceof IAnalysisParameterWidgetBuilder) {
            paramWidgetBuilder = (IAnalysisParameterWidgetBuilder)widgetBuilderObj;
        }

        if (paramWidgetBuilder == null) {
            // This is an error condition.  I'm going to do the best I can though
            // to at least create a field.
            logger.error("Could not instantiate a widget builder for " + parmNode.getDescription().getKey() + ", using default");
            paramWidgetBuilder = new SingleDatasetWidgetBuilder();
        }
        
        field = paramWidgetBuilder.buildWidget(parmNode);
        addCustomValidators(field, parmNode);
        
        return field;
    }

    private static void addCustomValidators(BindableFormField field, ParameterNode node) {    
        // Maps each validator tag to its attribute name-value pairs; each tag names an extension
        // to instantiate.
        Map<String, Map<String, String>> descs = node.getDescription().getCustomValidators();
        Set<String> validatorTags = descs.keySet();
        for (String tag : validatorTags) {
            try {
                ParameterNodeValidator validator = (ParameterNodeValidator)BaseDescriptorHelper.createNew(tag, "ncsa.analysis.parameterNodeValidator");
                validator.setParameterNode(node);
                Map<String, String> attributes = descs.get(tag);
                Set<String> attKeys = attributes.keySet();
                for (String s : attKeys) {
                    // Each attribute is applied by calling a setter that takes one String
                    // argument, whose name ReflectUtils derives from set and the attribute name.
                    String methodName = ReflectUtils.getMethodName("set", s);
                    Method m = ReflectUtils.getMethod(validator.getClass(), methodName, new Class<?>[] { String.class });
                    try {
                        // A failing setter is logged and skipped, and the validator is still added
                        // with its other attributes.
                        m.invoke(validator, attributes.get(s));
                    } catch (IllegalArgumentException e) {
                        logger.error("Could not add attribute to custom validator:" + tag + "," + s + "," + attributes.get(s), e);
                    } catch (IllegalAccessException e) {
                        logger.error("Could not add attribute to custom validator:" + tag + "," + s + "," + attributes.get(s), e);
                    } catch (InvocationTargetException e) {
                        logger.error("Could not add attribute to custom validator:" + tag + "," + s + "," + attributes.get(s), e);
                    }
                }
                field.addValidator(new ParamNodeValidatorAdapter(validator));
            } catch (UnknownExtensionException e) {
                logger.error("Could not instantiate custom validator for " + tag, e);
            }
        }
        
    }

    public static BindableFormField buildHiddenField(ParameterNode node) {
        return new HiddenWidgetBuilder().buildWidget(node);
    }
    
    public static BindableFormField buildUnresolvedDependentNode(ParameterNode parmNode) {

        //        we dont have a ds so just create a place holder field to nag them later.
        ParameterNode dNode = parmNode.getDependencyNode();
        // The placeholder keeps the parameter it depends on, plus this parameter's key and
        // translated label.
        UnresolvedDependentFormField ufield = new UnresolvedDependentFormField();
        ufield.setDependancyParameterNode(dNode);
        ufield.setKey(parmNode.getDescription().getKey());
        ufield.setLabel(getI18nFriendlyName(parmNode));
        return ufield;
        
    }

    public static String getI18nFriendlyName(ParameterNode parmNode) {
        // The key uses the current default locale's language, so a locale change leads to a
        // separate set of cache entries.
        String key = getKey(parmNode);
        
        String friendlyName = i18nMap.get(key);
        if (friendlyName != null) {
            return friendlyName;
        }
        // If we can't find it in our map, then load up everything in the map.
        cacheTranslation(parmNode);
        // On a miss the analysis's translation file is loaded, and a fallback entry is stored if
        // the file lacks the key. This second lookup is therefore null only when the friendly name
        // itself is null.
        return i18nMap.get(key);
    }

    private static String getKey(ParameterNode parmNode) {
        String language = Locale.getDefault().getLanguage();        
        String key = parmNode.getDescription().getKey();
        String id = parmNode.getAnalysisNode().getAnalysisDescription().getId();
        // For example, language en, analysis id a.b and key hazard give en-a.b.hazard, which
        // matches a file line of the form a.b.hazard=label.
        return language + "-" + id + "." + key;
    }

    private static void cacheTranslation(ParameterNode parmNode) {
        String language = Locale.getDefault().getLanguage();
        AnalysisDescription analysisDesc = parmNode.getAnalysisNode().getAnalysisDescription();
        
        URL descriptorURL = analysisDesc.getDescriptorURL();
        URI parentURI;
        try {
            parentURI = PathUtils.getParent(descriptorURL.toURI());
            // Built from the parent URI that PathUtils returns for the descriptor, so language fr
            // reads nl/descriptions.fr under that parent.
            String i18nURL = parentURI.toString() + "/nl/descriptions." + language;
            // Only load each file once.
            if (!processedI18nFiles.contains(i18nURL)) {
                // The file is marked processed before it is opened, so a file that fails to open
                // is not retried on later misses.
                processedI18nFiles.add(i18nURL);
                URL descriptionsURL;
                descriptionsURL = new URL(i18nURL);
                BufferedReader reader = new BufferedReader(new InputStreamReader(descriptionsURL.openStream()));

                String line;
                while ((line = reader.readLine()) != null) {
                    // Get rid of trailing and leading spaces.
                    line = line.replaceFirst(" =", "=");
                    line = line.replaceFirst("= ", "=");
                    line = line.trim();
                    
                    // Lines with no equals sign, or nothing after it, are skipped. Text after a
                    // second equals sign is dropped, so k=a=b stores a.
                    String[] tokens = line.split("=");
                    if (tokens.length > 1)
                        i18nMap.put(language + "-" + tokens[0], tokens[1]);
                }
                reader.close();
            }
        } catch (URISyntaxException e) {
        } catch (MalformedURLException e) {
            // Do nothing. The file just doesn't seem to exist.            
        } catch (IOException e) {
            // Do nothing.  The file just doesn't seem to exist or it is empty.
        }
        
        // If the key still isn't in our cache, then make it up.
        String keyForMap = getKey(parmNode);
        // A key still absent after loading gets the parameter's untranslated friendly name, so
        // later lookups hit the cache without re-reading the file.
        if (i18nMap.get(keyForMap) == null) {
            i18nMap.put(keyForMap, parmNode.getDescription().getFriendlyName());
        }
        
    }

}
