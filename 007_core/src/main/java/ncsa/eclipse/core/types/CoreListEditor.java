/*
 * Stores a preference list as one string by joining its items with the platform path separator,
 * and splits the string back on that separator or on line breaks. parent is kept so the list
 * control can be fetched to read the current items.
 */
package ncsa.eclipse.core.types;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.widgets.Composite;

public abstract class CoreListEditor extends ListEditor {
    protected Composite parent;
    
    public CoreListEditor(String name, String labelText, Composite parent) {
        super(name, labelText, parent);
        this.parent = parent;
    }
    
    public String[] getListValues() {
        org.eclipse.swt.widgets.List list = getListControl(parent);
        return list.getItems();
    }

    protected String createList(String[] items) {
        return arrayToString(items);
    }

    protected String[] parseString(String stringList) {
        return stringToArray(stringList);
    }

    public static String[] stringToArray(String s) {
        // Delimiters are the path separator, newline and carriage return. Empty tokens are
        // dropped, so "a::b" on Unix gives [a, b].
        StringTokenizer st = new StringTokenizer(s, File.pathSeparator + "\n\r");
        ArrayList v = new ArrayList();
        while (st.hasMoreElements()) {
            v.add(st.nextElement());
        }
        return (String[]) v.toArray(new String[v.size()]);
    }

    public static String listToString(List l) {
        return arrayToString((String[]) l.toArray(new String[l.size()]));
    }

    public static String arrayToString(String[] strs) {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < strs.length; i++) {
            buff.append(strs[i]);
            // A separator follows every item, including the last: [a, b] becomes "a:b:" on Unix,
            // which stringToArray reads back as [a, b].
            buff.append(File.pathSeparator);
        }
        return buff.toString();
    }
}
