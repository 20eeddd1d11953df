/*
 * Edits a point symbol's shape and size through a shape combo and a size spinner, registered under
 * FIELD_SYMBOL and FIELD_SIZE. handleStyleUpdate copies the mark's well-known name and the
 * graphic's size into those controls, and handleControlUpdate writes the controls back as literal
 * expressions. Both handlers dereference mark and graphic, so setMark and setGraphic must come
 * first.
 */
package ncsa.gis.ui.style.builders;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.geotools.styling.Graphic;
import org.geotools.styling.Mark;

public class SymbolEditor extends AbstractStyleEditor
{
	public static final String FIELD_SYMBOL = (Messages.getString("SymbolEditor.SymbolLabel")); //$NON-NLS-1$
	public static final String FIELD_SIZE = (Messages.getString("SymbolEditor.SizeLabel1")); //$NON-NLS-1$

	private String symbolName;
	private double size;
	private Mark mark;
	private Graphic graphic;

	@Override
	protected void initialize(String editorType)
	{
		this.name = FIELD_SYMBOL;
		this.editorType = editorType;
		// Matches the four widgets internalBuild adds in order: label, combo, label, spinner.
		this.numColumns = 4;
	}

	public Graphic getGraphic()
	{
		return graphic;
	}

	public void setGraphic(Graphic graphic)
	{
		this.graphic = graphic;
	}

	public Mark getMark()
	{
		return mark;
	}

	public void setMark(Mark mark)
	{
		this.mark = mark;
	}

	@Override
	protected void internalBuild(Group group)
	{
		Label label = new Label(group, SWT.RIGHT);
		label.setText(Messages.getString("SymbolEditor.ShapeLabel")); //$NON-NLS-1$

		Combo combo = new Combo(group, SWT.NONE);
		// SWT.NONE leaves the combo editable, so typed text outside this list is written to the
		// mark unchanged.
		combo.setItems(new String[] { "arrow", "circle", "cross", "square", "star", "triangle", "x" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setToolTipText(FIELD_SYMBOL);
		this.registerControl(FIELD_SYMBOL, combo);

		label = new Label(group, SWT.RIGHT);
		label.setText(Messages.getString("SymbolEditor.SizeLabel2")); //$NON-NLS-1$

		Spinner spinner = new Spinner(group, SWT.NONE);
		// An SWT Spinner keeps its default range of 0 to 100, and values set outside it are
		// adjusted into it.
		spinner.setSelection(1);
		spinner.setToolTipText(FIELD_SIZE);
		spinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.registerControl(FIELD_SIZE, spinner);
	}

	protected void handle()
	{
		symbolName = mark.getWellKnownName().toString();
		// The size expression is read through its string form and rounded, so "6.4" gives 6.0;
		// non-numeric text throws NumberFormatException.
		size = Math.round(Double.parseDouble(graphic.getSize().toString()));
	}

	@Override
	protected void handleStyleUpdate()
	{
		handle();
		((Combo) this.getControl(FIELD_SYMBOL)).setText(symbolName);
		((Spinner) this.getControl(FIELD_SIZE)).setSelection((int) Math.round(size));
	}

	@Override
	protected void handleControlUpdate()
	{
		Combo combo = (Combo) this.getControl(FIELD_SYMBOL);
		mark.setWellKnownName(ff.createLiteralExpression(combo.getText()));

		Spinner spinner = (Spinner) this.getControl(FIELD_SIZE);
		// The spinner holds whole numbers only, so any fractional size is lost here.
		graphic.setSize(ff.createLiteralExpression(spinner.getSelection()));
	}
}
