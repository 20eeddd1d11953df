package org.pelsano.cmcs.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * <p/>
 * Properties cache for CMCS application
 */

public class CMCSProperties extends Properties {

    // jaas info
    public static final String JAAS_CONTEXT = "logincontext";

    // global account
    public static final String PORTAL_ACCOUNT = "portalid";

    // care factory root
    public static final String PORTAL_ROOT = "portalrootid";

    // group portal user to associate annotation owner
    public static final String PORTAL_ANNOTATOR = "portalannotatorid";

    // sam server url
    public static final String SAM_SERVER = "samserver";
    public static final String SAM_PING_PATH = "sampingpath";

    // species dictionary service url
    public static final String SPECIES_DICTIONARY_SERVICE = "speciesdictionaryservice";


    // feedback form information
    public static final String FEEDBACK_TO_ADDRESS = "feedback_to_address";
    public static final String FEEDBACK_FROM_ADDRESS = "feedback_from_address";
    public static final String FEEDBACK_COMPONENT = "feedback_component";
    public static final String FEEDBACK_PRIORITY = "feedback_priority";

    // default message server address
    public static final String MESSAGE_SERVER = "msgserver";
    public static final String MESSAGE_PORT = "msgport";

    // default mail host
    public static final String MAILHOST = "mailhost";

    // ned application properties
    public static final String NED_SENDER = "nedsender";
    public static final String NED_SUBJECT = "nedsubject";

    // version numbers of software
    public static final String CMCS_VERSION = "cmcsversion";
    public static final String SAM_VERSION = "samversion";
    public static final String CHEF_VERSION = "chefversion";
    public static final String JETSPEED_VERSION = "jetspeedversion";

    // version of user agreement
    public static final String USER_AGREEMENT_VERSION = "user_agreement_version";

    // notifier - transaction type names
    public static final String SAM_CHANGE = "samchangenotify";
    public static final String SAM_ACCESS = "samaccessnotify";
    public static final String SAM_METHOD = "sammethod";
    public static final String SAM_URL = "samurl";
    public static final String SAM_URLDISPLAYNAME = "samurldn";
    public static final String SAM_URLCONTENTTYPE = "samurlct";
    public static final String SAM_URLRESOURCETYPE = "samurlrt";
    public static final String SAM_USER = "samuser";
    public static final String SAM_STATUS = "samstatus";
    public static final String SAM_TIME = "samtimestamp";
    public static final String SAM_NEWURL = "samnewurl";
    public static final String SAM_NEWURLDISPLAYNAME = "samnewurldn";
    public static final String SAM_TYPE = "samtype";
    public static final String SAM_SIZE = "samsize";
    public static final String SAM_TRANSTO = "samtransto";
    public static final String SAM_TRANSBY = "samtransby";
    public static final String SAM_PROPERTIESADDED = "sampropadd";
    public static final String SAM_PROPFINDTYPE = "sampftype";
    public static final String SAM_PROPFINDDEPTH = "sampfdepth";
    public static final String SAM_DAVPROPSREQUESTED = "sampfpropsrequested";

    // pedigree invoked time of a method involved in a pedigree
    public static final String JMS_TIME = "jmstimestamp";

    // portal properties
    public static final String PORTAL_USER = "portaluser";
    public static final String NODE_ID = "nodeid";
    public static final String PORTAL_OBJECTS_PATH = "portalobjects";
    public static final String PRIME_WAREHOUSE_PATH = "primewarehouse";
    public static final String PRIME_ADMIN = "primeadminid";
    public static final String PORTAL_PATHS = "portalpaths";
    public static final String PORTAL_CLASSES = "portalclasses";
    public static final String PORTAL_OBJECTS_SUFFIX = "portalobjectsuffix";
    public static final String USERS_PATH = "users";
    public static final String REALMS_PATH = "realms";
    public static final String GROUPS_PATH = "groups";
    public static final String BOOKMARKS_PATH = "bookmarks";
    public static final String TOOLS_PATH = "tools";
    public static final String TASKS_PATH = "tasks";
    public static final String INTEREST_PATH = "interest";
    public static final String DATAREQUEST_PATH = "datarequest";
    public static final String EXPERTISEPROFILE_PATH = "expertiseprofile";

    // sam property categories
    public static final String PROPERTY_CATEGORIES = "categories";

    // namespaces for sam properties
    public static final String CMCS_NAMESPACE = "cmcsns";
    public static final String DC_NAMESPACE = "dcns";
    public static final String DCTERMS_NAMESPACE = "dctermsns";
    public static final String CMCSEXP_NAMESPACE = "cmcsexpns";
    public static final String CMCSINT_NAMESPACE = "cmcsint";
    public static final String DAV_NAMESPACE = "davns";
    public static final String RDF_NAMESPACE = "rdfns";
    public static final String XLINK_NAMESPACE = "xlinkns";
    public static final String SAMMMS_NAMESPACE = "sammmsns";
    public static final String SLIDE_NAMESPACE = "slidens";

    // pedigree xml header and stylesheet
    public static final String PEDIGREEXML_HEADER = "pedigreexmlheader";
    public static final String PEDIGREEXSL_FILENAME = "pedigreexslfilename";

    // data requests properties
    public static final String KEYWORDS_LIST = "subjectlist";
    public static final String CHEMPROPS_LIST = "chemicalpropertylist";

    // mappings for names namespaced to short names
    public static final String ALLPROP_ID = "allprop";
    public static final String CREATOR_ID = "creator";
    public static final String KEYWORD_ID = "keyword";
    public static final String SPECIES_ID = "hasspecies";
    public static final String SPECIESCAS_ID = "speciescas";
    public static final String SPECIESNAME_ID = "speciesname";
    public static final String SPECIESFORMULA_ID = "speciesformula";
    public static final String CHEMPROP_ID = "chemicalproperty";

    public static final String RESOURCEURL_ID = "resourceurl";
    public static final String TITLE_ID = "title";
    public static final String CONTENTLENGTH_ID = "contentlength";
    public static final String ORIGINALDATE_ID = "originaldate";
    public static final String DAV_CREATION_DATE = "davcreationdate";
    public static final String DAV_OWNER = "davowner";
    public static final String CONTENTTYPE_ID = "contenttype";
    public static final String RESOURCETYPE_ID = "resourcetype";
    public static final String HASTRANSLATIONS_ID = "hastranslations";
    public static final String CHILDREN_ID = "children";
    public static final String DESCRIPTION_ID = "description";
    public static final String CONDITIONS_ID = "conditions";

    // abridged properties
    // sequentially defines the orderings of the abridged properties
    public static final String ABRIDGED_PROPERTIES = "abridgedproperties";
    public static final String ABRIDGED_PROPERTY_NAMES = "abridgedpropertynames";
    public static final String EXPLORERPROPERTY_LIST = "explorerpropertylist";

    // annotation group property defining visiblity of annotations
    public static final String ANNOTATION_PROPERTIES = "annotationproperties";
    public static final String ANNOTATION_ROOT = "annotationroot";
    public static final String ANNOTATION_LINK = "annotationlink";

    // bagging defintions by property id
    public static final String BAG_PROPERTIES = "bagproperties";

    // grapable definitions by property id
    public static final String GRAPHABLE_PROPERTIES = "graphproperties";

    // xlink by property id
    public static final String XLINK_PROPERTIES = "xlinkproperties";

    // species by property id comprising of sub propertes
    public static final String SPECIES_PROPERTIES = "speciesproperties";

    // default property values (ie from unique properties) nin abridged form
    public static final String DEFAULT_PROPERTIES = "defaultproperties";

    // file name for this resource
    private static final String PROPERTIES_RESOURCE = "cmcs.properties";

    // singleton instance of cmcs properties
    private static CMCSProperties mInstance = null;

    // dav path containing property defining the sequence number for objects
    public static final String DAV_SEQ_NUMBER_PATH = "davsequencenumberpath";
    public static final String DAV_SEQ_NUMBER_PROP_NAME = "davsequencenumberpropertyname";

    // determines constraint rules and formatting
    public static final String BSE_PROPERTIES = "bseproperties";

    /**
     * Constructs properties from resource path
     */

    protected CMCSProperties() {
        // The file is looked up on the classpath through this class's loader, so cmcs.properties
        // must sit at the classpath root. A read error is ignored and can leave the map empty or
        // only partly filled; lookups of missing keys then return null.
        InputStream is = getClass().getClassLoader().getResourceAsStream(PROPERTIES_RESOURCE);
        try {
            super.load(is);
        } catch (IOException ex) {
            // swallow
        } finally {
            if ( is != null ) {
                try {
                    is.close();
                } catch (IOException ex) {
                    // swallow
                }
            }
        }
    }

    /**
     * gets singleton instance of cached properties
     */

    public static CMCSProperties getCMCSProperties() {
        // Every caller shares this one instance, so a setProperty call on it is seen by all later
        // callers of getCMCSProperties.
        if ( mInstance == null )
            mInstance = new CMCSProperties();
        return mInstance;
    }

    /**
     * gets a namespaced property
     *
     * @param key - property key from cmcs.properties
     */

    public NSProperty getPropertyAsNSProperty(String key) {

        // Returns null when the key is absent. Otherwise the value is split at its last colon into
        // namespace and local name.
        NSProperty retVal = null;
        String prop = getProperty(key);
        if ( prop != null ) {
            retVal = new NSProperty(prop);
        }
        return retVal;

    }

    /**
     * gets a property as a vector of tokens
     *
     * @param key - property key from cmcs.properties
     */

    public Vector getPropertyAsVector(String key) {

        // Returns null when the key is absent; a blank value gives an empty vector rather than
        // null.
        Vector propVec = null;
        String prop = getProperty(key);
        if ( prop != null ) {
            propVec = new Vector();
            StringTokenizer st = null;
            // a leading backslash is followed by the delimiter character to use
            if ( prop.startsWith("\\") ) {
                // The delimiter is the one character after the backslash, and the rest of the
                // value is the list, e.g. \;a; b gives a and b. In the file the backslash has to
                // be written twice, since Properties.load reads a lone backslash as an escape.
                String delim = prop.substring(1,2);
                st = new StringTokenizer(prop.substring(2), delim);
            } else {
                // Without a leading backslash the value is split on whitespace only.
                st = new StringTokenizer(prop);
            }
            while ( st.hasMoreTokens() ) {
                // Trimming matters when the delimiter is not whitespace. Adjacent delimiters yield
                // no empty tokens, because StringTokenizer skips them.
                propVec.add(st.nextToken().trim());
            }
        }
        return propVec;

    }

    /**
     * gets properties ids as a vector of ns properties
     *
     * @param key - property key from cmcs.properties
     */

    public Vector getPropertyAsNSPropertyVector(String key) {

        // Returns null when the key is absent. Tokens keep their order in the property value, and
        // each is split at its last colon as in NSProperty(String).
        Vector propNameVec = null;
        Vector tmpVec = getPropertyAsVector(key);
        if ( tmpVec != null ) {
            propNameVec = new Vector(tmpVec.size());
            for ( int i = 0; i < tmpVec.size(); i++ ) {
                propNameVec.add(new NSProperty((String) tmpVec.get(i)));
            }
        }
        return propNameVec;

    }

    /**
     * Returns the CMCS server path to be used for creating links to CMCS.
     */

    public static String getServerPath() {

        // Gives the path of the configured sam server URL with one trailing slash removed. For
        // example, a path of /cmcs/ gives /cmcs, and a root path of / gives the empty string.
        CMCSProperties props = CMCSProperties.getCMCSProperties();
        String serverUrl = props.getProperty(CMCSProperties.SAM_SERVER);
        String ret = null;
        try {
            URL url = new URL(serverUrl);
            String path = url.getPath();
            // a root path means no path
            if ( path.equals("/") || path.equals("\\")) {
                path = "";
            }
            if ( path.endsWith("/") || path.endsWith("\\")) {
                path = path.substring(0, path.length() - 1);
            }
            ret = path;
        }
        catch (Exception e) {
            Logger log = LoggerUtils.getLogger();
            log.warning(e.toString());
            log.warning(LoggerUtils.getStackTrace(e));
        }
        return ret;
    }

}
