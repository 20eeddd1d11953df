/*
 * Holds the id, geometry type and editor class name declared by one contribution to the symbolizer
 * mappings extension point. The constructor that takes a configuration element hands it to the
 * base class, and init then copies the three attributes out of that element into fields; the
 * setters let callers replace the values afterwards.
 */
package ncsa.gis.ui.style.descriptors;

import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class SymbolizerDescriptor extends BaseDescriptor {

    /**
     * Identifier of the extension point whose contributions this descriptor reads.
     */
    public static final String EXT_PT = "ncsa.gis.ui.style.symbolizerMappings";
    
    public static final String TAG_ID = "id";
    public static final String TAG_GEOMETRY_TYPE = "geometryType";
    public static final String TAG_EDITOR_CLASS = "editorClass";
    
    protected String id;
    protected String geometryType;
    protected String editorClass;
    
    public SymbolizerDescriptor() {
        super();
    }
    
    public SymbolizerDescriptor(IConfigurationElement element) {
        super(element);
    }

    /**
     * Passes null as the fallback for each attribute, so a contribution that omits one can leave
     * its field null.
     */
    public void init() {
        id = getAttribute(element, TAG_ID, null);
        geometryType = getAttribute(element, TAG_GEOMETRY_TYPE, null);
        editorClass = getAttribute(element, TAG_EDITOR_CLASS, null);
    }

    public String getEditorClass() {
        return editorClass;
    }

    public void setEditorClass(String editorClass) {
        this.editorClass = editorClass;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(String geometryType) {
        this.geometryType = geometryType;
    }
}
