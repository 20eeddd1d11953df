/*
 * Base for named members that are written to and read from dom4j XML elements. asElement produces
 * a "member" element that carries the name only when one is set, and initializeFromElement reads
 * that name back. Every name change is pushed to the registered MemberChangedListeners, and
 * subclasses supply realize().
 */
package ncsa.gis.types;

import ncsa.gis.Member;
import ncsa.gis.listeners.MemberChangedListener;
import ncsa.gis.listeners.MemberChangedListenerSupport;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public abstract class AbstractMember implements Member {
    public static final String TAG_SELF = "member";

    public static final String TAG_NAME = "name";

    /**
     * Starts true for members made with the no-argument constructor; initializeFromElement sets it
     * false, so members loaded from XML report that they are not yet realized.
     */
    protected boolean realized = true;

    protected String name;

    protected MemberChangedListenerSupport listenerList = new MemberChangedListenerSupport();

    protected boolean realizing = false;

    public abstract void realize();

    public AbstractMember() {
    }

    public AbstractMember(Element source) {
        initializeFromElement(source);
    }

    public void addChangedListener(MemberChangedListener l) {
        listenerList.addChangedListener(l);
    }

    public void removeChangedListener(MemberChangedListener l) {
        listenerList.removeChangedListener(l);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Listeners are notified on every call, even when the name is unchanged or set to null.
        listenerList.fireChanged(this);
    }

    public boolean isRealized() {
        return realized;
    }

    public boolean isRealizing() {
        return realizing;
    }

    public Element asElement() {
        Element result = new DefaultElement(TAG_SELF);

        if (name != null) {
            result.addAttribute(TAG_NAME, name);
        }

        return result;
    }

    public void initializeFromElement(Element source) {
        realized = false;
        // A missing name attribute yields null, and asElement then leaves the attribute out.
        name = source.attributeValue(TAG_NAME);
    }
}
