/*
 * Edits the stored defaults of default sets: a tree of every set in DefaultSetManager on the left,
 * and on the right a form for the selected analyses, with a draggable sash between them. Each
 * selection change rebuilds the form. First the values being edited are written back to the set
 * shown before. Then a fresh UseCase gets one AnalysisNode per displayed analysis, filled from the
 * newly selected set and shown through AnalysisDescriptionBuilder. Edits reach the set through the
 * use case's observer, and saveState and dispose write them back once more. Copy and paste move
 * whole sets through the clipboard.
 */
package ncsa.analysis.ui.views;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.actions.DeleteSelectedDefaultSetAction;
import ncsa.analysis.ui.builders.AnalysisDescriptionBuilder;
import ncsa.analysis.ui.providers.DefaultSetProvider;
import ncsa.analysis.ui.providers.nodes.DefaultSetAnalysisNode;
import ncsa.analysis.ui.providers.nodes.DefaultSetCategoryNode;
import ncsa.analysis.ui.providers.nodes.DefaultSetTreeNode;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.utils.FormUtils;
import ncsa.gis.defaults.DefaultSet;
import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.types.AnalysisParameterSerializer;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.dnd.DefaultSetTransfer;
import ncsa.gis.ui.util.ActionUtils;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;

/**
 * View allowing editing of default sets.
 */
public class DefaultSetEditorView extends ViewPart {
	private final Logger logger = Logger.getLogger(getClass());

	private IManagedForm managedForm;

	private TreeViewer treeViewer;

	private Composite formHolder;

	private Composite formComposite;

	private FormToolkit toolkit;

	private DefaultSetProvider provider;

	/**
	 * One Scenario, made in createPartControl, is shared by every use case the view builds.
	 */
	private Scenario fakeScenario;
	/** Use case for wrapping analysis description that's being worked on. */
	private UseCase useCase;

	/**
	 * Set whose values the form currently holds; saveDefaults writes to this set, not to the
	 * current selection, so a selection change saves into the set being left.
	 */
	private DefaultSet lastSelectedDefaultSet;

	public static final String ID = DefaultSetEditorView.class.getName();

	/** Clipboard. */
	private Clipboard clipboard;

	/**
	 * Create tree viewer and form pane.
	 */
	@Override
	public void createPartControl(Composite parent) {
		final Composite mainContainer = EclipseUtils.createFormishContainer(parent, 1);

		mainContainer.setLayout(new FormLayout());
		final Sash sash = new Sash(mainContainer, SWT.VERTICAL);
		final FormData sashData = new FormData();
		sashData.top = new FormAttachment(0, 0);
		sashData.bottom = new FormAttachment(100, 0);
		sashData.left = new FormAttachment(30, 0);
		sash.setLayoutData(sashData);
		sash.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				((FormData) sash.getLayoutData()).left = new FormAttachment(0, e.x);
				sash.getParent().layout();
			}
		});
		final FormData treeData = new FormData();
		treeData.top = new FormAttachment(0, 0);
		treeData.bottom = new FormAttachment(100, 0);
		treeData.left = new FormAttachment(0, 0);
		treeData.right = new FormAttachment(sash, 0);
		treeViewer = new TreeViewer(mainContainer, SWT.BORDER);
		treeViewer.getControl().setLayoutData(treeData);
		provider = new DefaultSetProvider();
		provider.showEmptyDefaults(false);
		treeViewer.setContentProvider(provider);
		treeViewer.setLabelProvider(provider);
		// The tree's input is the manager singleton, so the provider's children come from every
		// set it holds.
		treeViewer.setInput(DefaultSetManager.getInstance());

		final FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(100, 0);
		formData.left = new FormAttachment(sash, 0);
		formData.right = new FormAttachment(100, 0);
		formHolder = new Composite(mainContainer, SWT.BORDER);
		formHolder.setLayoutData(formData);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		formHolder.setLayout(layout);

		fakeScenario = new Scenario();

		// Hook up menus and actions.
		hookContextMenu();
		hookKeyboardActions();

		// Builds an empty form so managedForm and toolkit exist before the first selection
		// arrives.
		recreateForm();

		getSite().setSelectionProvider(treeViewer);
		treeViewer.addSelectionChangedListener(new MyChangeListener());
	}

	/** Recreate the form. */
	private void recreateForm() {
		if (formComposite != null) {
			// The previous selection's widgets are disposed here; without this each rebuild would
			// stack another composite inside formHolder.
			formComposite.dispose();
		}

		if (toolkit != null) {
			toolkit.dispose();
		}
		// Display.getCurrent returns null off the UI thread, so this must run there.
		toolkit = new FormToolkit(Display.getCurrent());
		formComposite = new Composite(formHolder, SWT.NONE);
		GridData data = FormUtils.newExpandingGridData();
		formComposite.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		formComposite.setLayout(layout);
		managedForm = FormUtils.createGriddedCustomManagedForm(toolkit, formComposite, 1, 1);
	}

	private Object getSelection() {
		// Only the first selected element counts; with an empty selection this is null.
		return ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
	}

	public DefaultSet getSelectedDefaultSet() {
		final Object selectedObject = getSelection();
		if (selectedObject instanceof DefaultSetTreeNode) {
			return ((DefaultSetTreeNode) selectedObject).getDefaultSet();
		} 
		if (selectedObject instanceof DefaultSet) {
			return (DefaultSet) selectedObject;
		}
		return null;
	}
	
	/**
	 * Rebuilds the whole form pane including all of the displayed analysis descriptions.
	 */
	private void rebuildFormPane() {
		// Must run before useCase is replaced and before lastSelectedDefaultSet is updated, so the
		// edits go into the set that was being shown.
		saveDefaults();
		
		useCase = new UseCase();
		useCase.setScenario(fakeScenario);
		
		// Every change the use case reports is written straight into lastSelectedDefaultSet.
		useCase.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				// Need to synch this up.
				saveDefaults();
			}
		});

		// If nothing selected, we're done.
		recreateForm();
		// With no set selected the form is left blank, and lastSelectedDefaultSet keeps pointing
		// at the earlier set.
		if (getSelectedDefaultSet() == null) {
			return;
		}

		managedForm.getForm().setText(getSelectedDefaultSet().getName());
		toolkit.decorateFormHeading(managedForm.getForm().getForm());
		final Composite body = managedForm.getForm().getBody();
		final AnalysisDescription[] toDisplay = getAnalysesToDisplay();
		for (AnalysisDescription description : toDisplay) {
			displayAnalysis(description, body);
		}
		formHolder.layout();
		formHolder.redraw();
		// Recorded last, so later saves go to the set whose analyses were just displayed.
		lastSelectedDefaultSet = getSelectedDefaultSet();
	}


	private void displayAnalysis(AnalysisDescription description, Composite body) {
		AnalysisNode toDisplay = new AnalysisNode(description);
		// Registering the node is what lets saveDefaults find it and serialize its inputs later.
		useCase.addUnconnectedNode(toDisplay);
		final List<ParameterNode> inputs = toDisplay.getAllInputs();
		final DefaultSet defaultSet = getSelectedDefaultSet();
		String id = toDisplay.getAnalysisDescription().getId(); //TODO BM add DefaultSet.getDefaults(AnalysisNode);
		for (ParameterNode parameterNode : inputs) {
			// Looks up the stored default by analysis id and parameter key; when deserialization
			// yields null, the node keeps the value it already had.
			Object value = AnalysisParameterSerializer.deserialize(defaultSet.getDefault(id, parameterNode
					.getDescription().getKey()));
			if (value != null) {
				parameterNode.setActualValue(value);
			}
		}
		
		final AnalysisDescriptionBuilder builder = new AnalysisDescriptionBuilder(null, toolkit);
		builder.build(body);
		builder.setSelectedNode(toDisplay);
		
		// TODO BM versions
	}
	
	private AnalysisDescription[] getAnalysesToDisplay() {
		Object selectedObject = getSelection();
		AnalysisDescription[] toDisplay = null;
		// A single analysis node shows one analysis, a category shows all of its children, and a
		// set itself or anything else shows none.
		if (selectedObject instanceof DefaultSetAnalysisNode) {
			toDisplay = new AnalysisDescription[] { ((DefaultSetAnalysisNode) selectedObject).getAnalysisDescription() };
		} else if (selectedObject instanceof DefaultSet) {
			toDisplay = new AnalysisDescription[] {};
		} else if (selectedObject instanceof DefaultSetCategoryNode) {
			Object[] children = provider.getChildren(selectedObject);
			toDisplay = new AnalysisDescription[children.length];
			for (int i = 0; i < children.length; i++) {
				// Each child of a category is cast to DefaultSetAnalysisNode to read its analysis.
				toDisplay[i] = ((DefaultSetAnalysisNode) children[i]).getAnalysisDescription();
			}
		} else {
			toDisplay = new AnalysisDescription[0];
		}
		return toDisplay;
	}

	/** Does nothing right now. */
	@Override
	public void setFocus() {
		// Do nothing.
	}

	/**
	 * Save defaults before save.
	 */
	private void saveDefaults() {
		// Before the first set has been displayed there is nothing to save.
		if (useCase == null || lastSelectedDefaultSet == null) {
			return;
		}
		Collection<AnalysisNode> nodes = useCase.getAnalysisNodes();
		// The existing map is changed in place. Analyses not shown keep their entries, while each
		// shown analysis gets its parameter map replaced as a whole.
		final Map<String, Map<String, Element>> allDefaults = lastSelectedDefaultSet.getAllDefaults(); //TODO BM rather than using maps, should default set generate Default objects of an opaque type?
		for (AnalysisNode toSave : nodes) {
			String analysisId = toSave.getAnalysisDescription().getId();
			Map<String, Element> defaults = new HashMap<String, Element>();
			for (ParameterNode parameterNode : toSave.getAllInputs()) {
				Element ele = parameterNode.getSerializedValue(true);
				// One entry per input, keyed by parameter key, holding the serialized value
				// element.
				defaults.put(parameterNode.getDescription().getKey(), ele);
			}
			allDefaults.put(analysisId, defaults);
		}
		// The merged map is handed back so the set stores the edited values.
		lastSelectedDefaultSet.setDefaults(allDefaults);
	}

	/**
	 * Save the state. Only use case really matters.
	 */
	@Override
	public void saveState(IMemento mem) {
		saveDefaults();
		super.saveState(mem);
	}

	@Override
	public void dispose() {
		// Writes pending edits into the set before the toolkit that backs the form widgets is
		// disposed.
		saveDefaults();
		if (clipboard != null) {
			clipboard.dispose();
			clipboard = null;
		}
		if (toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
		super.dispose();
	}

	/** Refresh the tree viewer. */
	public void refresh() {
		treeViewer.refresh();
	}

	/** Hook up popup menu. */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time before it is shown, so entries come only from
		// contributions made through the registration below.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
			}
		});
		menuMgr.add(new GroupMarker("additions"));
		Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, treeViewer);
	}

	/**
	 * Hook up keyboard actions.
	 */
	protected void hookKeyboardActions() {
		getSite().setSelectionProvider(treeViewer);
		IActionBars actionBars = getViewSite().getActionBars();
		// Delete is routed to DeleteSelectedDefaultSetAction, delegated with this view.
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
				ActionUtils.newDelegateAction(new DeleteSelectedDefaultSetAction(), this));
	}

	protected Clipboard getClipboard() {
		// Created on first use and disposed in dispose.
		if (clipboard == null) {
			clipboard = new Clipboard(getSite().getShell().getDisplay());
		}
		return clipboard;
	}

	public void copySelectedDefaultSet() {
		List<DefaultSet> selected = getSelectedDefaultSets();
		// Only DefaultSet objects in the selection are copied; tree nodes below a set are skipped.
		if (selected.size() == 0) {
			return;
		}
		// Send list to clipboard.
		Transfer[] transfers = new Transfer[] {DefaultSetTransfer.getInstance()};
		Object[] data = new DefaultSet[selected.size()];
		int i = 0;
		for (Iterator<DefaultSet> iter = selected.iterator(); iter.hasNext();) {
			data[i] = iter.next();
			i++;
		}
		try {
			// setContents takes one data object per transfer, so the whole array goes in as the
			// single entry for DefaultSetTransfer.
			getClipboard().setContents(new Object[] {data}, transfers);
		} catch (SWTError e) {
			// Copy to clipboard failed. This happens when another application
			// is accessing the clipboard while we copy. Ignore the error.
			logger.debug("Copy failed...clipboard probably in use.");
		}
	}

	/** Paste default sets. */
	public void pasteDefaultSet() {
		Transfer transfer = DefaultSetTransfer.getInstance();
		// Read back as the DefaultSet array that copySelectedDefaultSet stored; null or empty
		// means there is nothing to paste.
		DefaultSet[] newItems = (DefaultSet[]) getClipboard().getContents(transfer);
		if (newItems == null || newItems.length == 0) {
			return;
		}
		final DefaultSetManager manager = DefaultSetManager.getInstance();
		for (DefaultSet copy : newItems) {
			String baseName = copy.getName();
			String name = baseName;
			int i = 1;
			// Adds a numbered suffix until the name is free; if "Base" and "Base (1)" both exist,
			// the copy becomes "Base (2)".
			while (manager.getDefaultSet(name) != null) {
				name = baseName + " (" + i + ")";
				i++;
			}
			copy.setName(name);	
			// Add the new item to the manager.
			manager.addDefaultSet(copy);
		}
		// The tree is refreshed so the newly added sets appear.
		refresh();
	}

	/**
	 * Naive get of selection that goes through and gets default sets.
	 * 
	 * @return the selected default sets
	 */
	protected List<DefaultSet> getSelectedDefaultSets() {
		// Walks the whole selection, unlike getSelection, which takes only the first element.
		Iterator<?> iter = ((IStructuredSelection) treeViewer.getSelection()).iterator();
		List<DefaultSet> selection = new LinkedList<DefaultSet>();
		while (iter.hasNext()) {
			Object o = iter.next();
			if (o instanceof DefaultSet) {
				selection.add((DefaultSet) o);
			}
		}
		return selection;
	}

	private class MyChangeListener implements ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {
			// Any change of tree selection saves the current edits and rebuilds the form.
			rebuildFormPane();
		}
	}
}
