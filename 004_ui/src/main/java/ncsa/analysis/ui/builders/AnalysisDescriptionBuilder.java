/*
 * Builds the detail panel for one analysis node of a use case: a white panel holding a managed
 * form with a cancel link, plus a tab folder that is rebuilt on each selection. build() must run
 * first, because setSelectedNode() uses the link, the form body and the form that build() stores.
 * setSelectedNode() records the node, decides whether the cancel link shows, and calls
 * createTabs(). createTabs() splits the node's inputs into required and optional tabs, each filled
 * by createTabContents() with generated, validated fields bound to the parameter nodes'
 * "actualValue". The cancel link detaches the node from its outputs, removes it from the use case
 * and asks the parent builder to show the first output.
 */
package ncsa.analysis.ui.builders;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.formvalidators.ParamNodeValidatorAdapter;
import ncsa.analysis.ui.osgi.Activator;
import ncsa.analysis.ui.utils.AutoGenUtils;
import ncsa.eclipse.core.controlbuilders.AbstractControlBuilder;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.eclipse.core.forms.fields.InputFormGroup;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.utils.FormUtils;
import ncsa.eclipse.core.utils.HelpHandler;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class AnalysisDescriptionBuilder extends AbstractControlBuilder {

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * listener that responds when the "cancel analysis" link is activated and removes the analysis from the use case
	 */
	private class CancelAnalysisHandler extends HyperlinkAdapter {

		/**
		 * Each non-null output connection drops this node as a value, and the first such output is
		 * remembered. After the node leaves the use case, the parent builder is pointed at that
		 * output. If no output is non-null, or there is no parent builder, the view is not
		 * switched.
		 */
		@Override
		public void linkActivated(HyperlinkEvent e) {
			ParameterNode targetNode = null;
			for (ParameterNode out : node.getOutputConnections()) {
				if (out != null) {
					out.removeValue(node);
					if (targetNode == null) {
						targetNode = out;
					}
				}
			}
			node.getUseCase().removeAnalysisNode(node);
			if (targetNode != null && parentBuilder != null) {
				parentBuilder.updateViewWith(targetNode);
			}
		}
	}

	/**
	 * The analysis being shown. setSelectedNode() sets it, and createTabs(), createTabContents()
	 * and the cancel handler all read it, so it must be set before any of them runs.
	 */
	private AnalysisNode node;
	private Composite container;
	/**
	 * Recreated on every selection; each tab's container is created inside it.
	 */
	private CTabFolder tabs;
	/**
	 * Set by createTabs(). setSelectedNode() sets the form title only when this is true.
	 */
	private boolean valid = false;
	private IManagedForm masterForm;
	private GraphNodeDetailsBuilder parentBuilder;
	private Hyperlink cancelAnalysisLink;
	private FormToolkit toolkit;
	private IManagedForm analysisPanelForm;
	/**
	 * Column count used for the form grid and for every tab container.
	 */
	public static final int	NUM_COLS = 3;

	public AnalysisDescriptionBuilder(GraphNodeDetailsBuilder parentBuilder, FormToolkit toolkit) {
		this.parentBuilder = parentBuilder;
		this.toolkit = toolkit;
	}

	@Override
	public Composite build(Composite parent) {
		// setup the container that spans the whole of the container
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		GridData panelGd = new GridData();
		panelGd.horizontalAlignment = SWT.FILL;
		panelGd.verticalAlignment = SWT.FILL;
		panelGd.grabExcessHorizontalSpace = true;
		panelGd.grabExcessVerticalSpace = true;
		panelGd.horizontalIndent = 0;
		panel.setLayoutData(panelGd);
		panel.setLayout(new GridLayout());

		// setup the master form
		analysisPanelForm = FormUtils.createGriddedCustomManagedForm(toolkit, panel, NUM_COLS, 2);

		Composite mainComposite = analysisPanelForm.getForm().getBody();

		// Add the cancel analysis link
		cancelAnalysisLink = FormUtils.createHyperlink(toolkit, mainComposite, Messages.getString("GraphNodeDetailsBuilder.cancelAnalysis"), Activator.getImage("cancel.png"), new CancelAnalysisHandler(), 1);

		// keep the body and form that the tabs are built into
		this.mainBody = mainComposite;
		// masterForm and analysisPanelForm hold the same form here; clearing its messages drops
		// any validation messages left over from earlier content.
		this.masterForm = analysisPanelForm;
		this.masterForm.getMessageManager().removeAllMessages();

		return panel;
	}

	/**
	 * Clears messages and disposes the previous folder first, so repeated selections don't stack
	 * several folders in the body.
	 */
	protected void createTabs() {
		this.analysisPanelForm.getMessageManager().removeAllMessages();
		if (tabs != null && !tabs.isDisposed())
			tabs.dispose();

		this.tabs = new CTabFolder(mainBody, SWT.TOP | SWT.FLAT);
		toolkit.adapt(tabs, true, true);
		toolkit.paintBordersFor(tabs);
		tabs.setLayout(new GridLayout());
		GridData tabGD = new GridData(GridData.FILL_BOTH);
		tabGD.horizontalSpan = 2;
		tabGD.grabExcessVerticalSpace = true;
		tabs.setLayoutData(tabGD);

		CTabItem requiredTab = null;
		List<ParameterNode> allInputs = this.node.getAllInputs();

		List<ParameterNode> requiredNodes = new LinkedList<ParameterNode>();
		List<ParameterNode> optionalNodes = new LinkedList<ParameterNode>();

		// Splits inputs by isOptional(), keeping the order returned by getAllInputs() inside each
		// list.
		for (ParameterNode input : allInputs) {
			if (input.getDescription().isOptional())
				optionalNodes.add(input);
			else
				requiredNodes.add(input);
		}

		// The required tab is always created, even with no inputs; the optional tab only when at
		// least one optional input exists. For example, 3 required and 0 optional inputs give a
		// single tab.
		CTabItem t = createTab(Messages.getString("AnalysisDescriptionBuilder.Required"), requiredNodes);
		if (requiredTab == null)
			requiredTab = t;
		if (optionalNodes.size() > 0) {
			createTab(Messages.getString("AnalysisDescriptionBuilder.Optional"), optionalNodes);
		}

		// createTab() returns the item it just created, so requiredTab is set by this point, and
		// the required tab becomes the selected one.
		valid = requiredTab != null;
		if (valid)
			tabs.setSelection(requiredTab);

	}

	/**
	 * Call only after build(), since this uses the cancel link, the form body and the master form.
	 */
	public void setSelectedNode(AnalysisNode node) {
		this.node = node;

		// With only one analysis in the use case, the link is hidden, so that analysis cannot be
		// cancelled from here.
		if (node.getUseCase().getAnalysisNodes().size() > 1) {
			cancelAnalysisLink.setVisible(true);
		} else {
			cancelAnalysisLink.setVisible(false);
		}

		HelpHandler.assignHelp(mainBody, node.getAnalysisDescription().getHelpContext());
		createTabs();

		if (isValid()) {
			analysisPanelForm.getForm().setText(node.getAnalysisDescription().getFriendlyName());
		}

		// Lays out and reflows after the tabs are replaced, so the form sizes itself to the new
		// content.
		mainBody.layout();
		masterForm.reflow(true);
	}

	protected CTabItem createTab(String label, List<ParameterNode> children) {
		CTabItem item = new CTabItem(tabs, SWT.NONE);
		item.setText(label);
		item.setControl(createTabContents(item, children));
		return item;
	}

	private Composite createTabContents(CTabItem container, List<ParameterNode> children) {
		// Overwritten for each tab, so after createTabs() this field refers to the last tab's
		// container.
		this.container = EclipseUtils.createFormishContainer(tabs, NUM_COLS, true, SWT.NONE);
		((GridData)this.container.getLayoutData()).verticalAlignment = SWT.FILL;
		toolkit.adapt(this.container, true, true);
		// Each tab gets its own toolkit, disposed with its container, so rebuilding the tabs
		// releases the old ones.
		final FormToolkit localToolkit = new FormToolkit(this.container.getDisplay());
		this.container.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				localToolkit.dispose();
			}
		});


		// Setup the form field group
		String basicSection = Messages.getString("AnalysisDescriptionBuilder.Basic");
		String advancedSection = Messages.getString("AnalysisDescriptionBuilder.Advanced");
	    InputFormGroup group = new InputFormGroup(localToolkit);
		group.addSection(basicSection, true);

		List<String> basicSectionsWithProps = new LinkedList<String>();
		Map<BindableFormField, ParameterNode> fields = new HashMap<BindableFormField, ParameterNode>();
		// Inputs for which createField() returns null get no field and are only logged.
		for (ParameterNode child : children) {
			BindableFormField inputField = AutoGenUtils.createField(child);
			if (inputField != null) {

				if (child.getDescription().getDescription() != null)
					inputField.setTooltip(child.getDescription().getDescription());

				// Advanced inputs always go to the advanced section, whatever their group. A
				// non-advanced input with a group other than the basic name, the advanced name or
				// "Required" gets its own section. For example, group "Output" becomes section
				// "Output", recorded only once however many inputs use it.
				if (child.getDescription().isAdvanced()) {
					inputField.setSection(advancedSection);
				} else {
					inputField.setSection(basicSection);
					String groupName = child.getDescription().getGroup();
					if (groupName != null && !advancedSection.equals(groupName) &&
							!basicSection.equals(groupName) && !"Required".equals(groupName)) {
						if (!basicSectionsWithProps.contains(groupName)) {
							basicSectionsWithProps.add(groupName);
						}
						inputField.setSection(groupName);
					}
				}
				// The rebuilder is not kept here. FieldDependencyRebuilder registers itself as an
				// observer in its constructor.
				if (child.getDependencyNode() != null) {
					new FieldDependencyRebuilder(child, group);
				}
				if (child.getDescription().isSometimesHidden()) {
					new HiddenFieldRebuilder(child, group);
				}
				inputField.addValidator(new ParamNodeValidatorAdapter(child.getValidator()));
				group.addInputField(child.getDescription().getKey(), inputField);
				fields.put(inputField, child);
			} else {
				logger.debug("InputField for: " + child.getDescription().getFriendlyName() + " is null");
			}
		}


		// Custom group sections follow the basic section in first-seen order, and the advanced
		// section comes last. All sections must be added before buildWithScrolledForm().
		for (String groupStr : basicSectionsWithProps) {
			group.addSection(groupStr, true);
		}
		group.addSection(advancedSection, false);

		group.buildWithScrolledForm(this.container, masterForm);

		AnalysisDescription analysisDescription = node.getAnalysisDescription();
		Map<String, Map<String, String>> groupShowWhens = analysisDescription.getGroupShowWhens();
		// Show-when rules apply only to groups that have a section composite. Other groups listed
		// in the description are skipped.
		for (String groupStr : groupShowWhens.keySet()) {
			Composite sectionComposite = group.getSectionComposite(groupStr);
			if (sectionComposite != null) {
				new GroupShowWhenRebuilder(sectionComposite, group, node, groupShowWhens.get(groupStr));
			}
		}

		String helpID = analysisDescription.getHelpContext();
		// Binding happens after the form is built, when the field controls exist. Each parameter
		// is marked as bound.
		for (BindableFormField formField : fields.keySet()) {
			ParameterNode child = fields.get(formField);
			formField.bindTo(child, "actualValue");
			child.setBound(true);
			formField.assignHelp(helpID);
		}

		// The help link is added only when the analysis has a help context, and it spans the
		// group's full column count.
		if (helpID != null) {
			String helpButtonLabel = analysisDescription.getFriendlyName()  + Messages.getString("AnalysisDescriptionBuilder.help");
			FormUtils.createHyperlink(localToolkit, this.container, helpButtonLabel, Activator.getImage("help-browser.png"),
					HelpHandler.createHelpHyperlinkAdapter(helpID), group.getMaxColumns());
		}

		// Runs the validators once, so messages show before any edit.
		group.validate();

		return this.container;
	}

	/**
	 * Disposes the items but keeps the folder. This needs tabs to exist, meaning a node must
	 * already have been selected.
	 */
	public void clearTabs() {
		for (CTabItem item : tabs.getItems()) {
			item.dispose();
		}
	}

	public boolean isValid() {
		return valid;
	}
}
