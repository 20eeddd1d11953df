package ncsa.maeviz.analysis.ui.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ncsa.maeviz.ui.util.RetrofitUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A row of the retrofit table, offering no retrofit or a steel jacket, as the user edits it.
 */
public class RetrofitRowTest {

	private Shell shell;

	private RetrofitRow row;

	private RetrofitRowObject rowObject;

	@Before
	public void row() {
		shell = new Shell();
		row = new RetrofitRow(shell, SWT.NONE, 1);
		Map<String, String[]> keyMap = new LinkedHashMap<String, String[]>();
		keyMap.put(RetrofitUtils.NON_RETROFIT, new String[] { "", "none" });
		keyMap.put("Steel Jacket", new String[] { "SJ", "sj" });
		Map<String, String> reverseMap = new HashMap<String, String>();
		reverseMap.put("none", RetrofitUtils.NON_RETROFIT);
		reverseMap.put("sj", "Steel Jacket");
		row.setKeyMap(keyMap, reverseMap);
		row.setResultMap(new HashMap<String, String>());
		rowObject = new RetrofitRowObject();
		rowObject.labels = new String[] { "r1" };
		rowObject.items = keyMap.keySet().toArray(new String[0]);
		rowObject.selectedKey = RetrofitUtils.NON_RETROFIT;
		row.setRow(rowObject);
	}

	@After
	public void close() {
		shell.dispose();
	}

	/**
	 * Typing the retrofit letter by letter passes through texts that name none ("S", "St"...).
	 */
	@Test
	public void retrofitTypedByLetter() {
		for (int i = 1; i <= "Steel Jacket".length(); i++)
			row.retrofitCombo.setText("Steel Jacket".substring(0, i));
		assertEquals("Steel Jacket", rowObject.selectedKey);
	}

	/**
	 * A row that the table drops is released, and the rows still shown keep their listeners.
	 */
	@Test
	public void disposedRowIsReleased() {
		PropertyChangeListener shown = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
			}
		};
		new RetrofitRow(shell, SWT.NONE, 1).addPropertyChangeListener(shown);
		row.dispose();
		assertTrue(row.isDisposed());
		assertTrue(Arrays.asList(RetrofitRow.listeners.getPropertyChangeListeners()).contains(shown));
	}
}
