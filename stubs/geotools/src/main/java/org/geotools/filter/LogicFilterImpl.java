/* Stand-in for GeoTools 2.4's org.geotools.filter.LogicFilterImpl, written from this program's callers. */
package org.geotools.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opengis.filter.And;
import org.opengis.filter.Filter;
import org.opengis.filter.Not;
import org.opengis.filter.Or;

/**
 * AND, OR or NOT over child filters. An AND without children passes, an OR without children
 * fails, a NOT passes when its first child fails. The text form is "[child AND child]",
 * "[child OR child]" or "[NOT child]".
 */
public abstract class LogicFilterImpl extends AbstractFilterImpl implements LogicFilter {

	protected final List children = new ArrayList();

	protected LogicFilterImpl(short filterType) {
		super(filterType);
	}

	static LogicFilterImpl create(short filterType) throws IllegalFilterException {
		switch (filterType) {
			case LOGIC_AND:
				return new AndImpl();
			case LOGIC_OR:
				return new OrImpl();
			case LOGIC_NOT:
				return new NotImpl();
			default:
				throw new IllegalFilterException("Not a logic filter type: " + filterType);
		}
	}

	static LogicFilterImpl create(short filterType, List filters) {
		try {
			LogicFilterImpl filter = create(filterType);
			filter.children.addAll(filters);
			return filter;
		} catch (IllegalFilterException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public void addFilter(Filter filter) throws IllegalFilterException {
		if (filterType == LOGIC_NOT && !children.isEmpty()) {
			throw new IllegalFilterException("A NOT filter takes one filter");
		}
		children.add(filter);
	}

	public Iterator getFilterIterator() {
		return children.iterator();
	}

	public List getChildren() {
		return children;
	}

	public boolean evaluate(Object object) {
		if (filterType == LOGIC_NOT) {
			return children.isEmpty() || !((Filter) children.get(0)).evaluate(object);
		}
		boolean and = filterType == LOGIC_AND;
		for (Iterator i = children.iterator(); i.hasNext();) {
			boolean passes = ((Filter) i.next()).evaluate(object);
			if (and && !passes) {
				return false;
			}
			if (!and && passes) {
				return true;
			}
		}
		return and;
	}

	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && ((LogicFilterImpl) other).children.equals(children);
	}

	public int hashCode() {
		return filterType * 31 + children.hashCode();
	}

	public String toString() {
		if (filterType == LOGIC_NOT) {
			return "[NOT " + (children.isEmpty() ? "" : children.get(0)) + "]";
		}
		String op = filterType == LOGIC_AND ? " AND " : " OR ";
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < children.size(); i++) {
			if (i > 0) {
				sb.append(op);
			}
			sb.append(children.get(i));
		}
		return sb.append("]").toString();
	}

	static class AndImpl extends LogicFilterImpl implements And {
		AndImpl() {
			super(LOGIC_AND);
		}
	}

	static class OrImpl extends LogicFilterImpl implements Or {
		OrImpl() {
			super(LOGIC_OR);
		}
	}

	static class NotImpl extends LogicFilterImpl implements Not {
		NotImpl() {
			super(LOGIC_NOT);
		}

		public Filter getFilter() {
			return children.isEmpty() ? null : (Filter) children.get(0);
		}
	}
}
