/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.tasks.container;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.elf.core.types.HeirarchicalProgressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs its child tasks while an iterator has a next item, with the loop variable (var, "feature"
 * unless set) set to that item: &lt;feature-while iterator="${feature.iterator}"
 * feature-dataset="${buildings}"&gt;. The iterator is a java.util.Iterator or any object with
 * hasNext() and next(), such as a feature iterator. The dataset, when its getFeatures() has a
 * size(), tells how many passes to expect, for the progress.
 */
public class FeatureWhile extends LoopTask {

	private Object iterator;

	private Object featureDataset;

	public FeatureWhile() {
		var = "feature";
	}

	public void setIterator(Object iterator) {
		this.iterator = iterator;
	}

	public void setFeatureDataset(Object featureDataset) {
		this.featureDataset = featureDataset;
	}

	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		if (iterator == null) {
			throw new ScriptExecutionException("<" + getTaskName() + "> needs an iterator");
		}
		beginLoop((HeirarchicalProgressMonitor) monitor);
		int passes = countFeatures();
		if (iterator instanceof Iterator) {
			Iterator<?> i = (Iterator<?>) iterator;
			while (i.hasNext()) {
				runPass(i.next(), passes);
			}
			return;
		}
		Method hasNext = method(iterator, "hasNext");
		Method next = method(iterator, "next");
		while (((Boolean) call(hasNext, iterator)).booleanValue()) {
			runPass(call(next, iterator), passes);
		}
	}

	/**
	 * @return the number of features of the dataset (the first of a list), or 0 if not known
	 */
	private int countFeatures() {
		Object dataset = featureDataset;
		if (dataset instanceof List && !((List<?>) dataset).isEmpty()) {
			dataset = ((List<?>) dataset).get(0);
		}
		if (dataset == null) {
			return 0;
		}
		try {
			Object features = call(method(dataset, "getFeatures"), dataset);
			return ((Number) call(method(features, "size"), features)).intValue();
		} catch (Exception e) {
			return 0;
		}
	}

	private static Method method(Object target, String name) throws ScriptExecutionException {
		try {
			Method m = target.getClass().getMethod(name);
			m.setAccessible(true);
			return m;
		} catch (Exception e) {
			throw new ScriptExecutionException(target.getClass().getName() + " has no " + name + "()", e);
		}
	}

	private static Object call(Method method, Object target) throws ScriptExecutionException {
		try {
			return method.invoke(target);
		} catch (InvocationTargetException e) {
			throw new ScriptExecutionException("Calling " + method.getName() + "() failed", e.getCause());
		} catch (IllegalAccessException e) {
			throw new ScriptExecutionException("Cannot call " + method.getName() + "()", e);
		}
	}
}
