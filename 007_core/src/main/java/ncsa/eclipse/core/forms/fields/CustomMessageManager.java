/*
 * Implements IMessageManager for a ScrolledForm. A message belongs either to the form itself (the
 * messages list) or to a control, in which case that control's ControlDecorator keeps it and shows
 * an icon and hover text beside the control. Each add or remove updates the affected decoration
 * and, while autoUpdate is on, rebuilds the header through updateForm. updateForm merges both
 * kinds of messages, keeps only those of the highest type and writes a summary to the header.
 * Messages are keyed, so adding with a key already in the same list updates that message in place;
 * switching autoUpdate back on runs a full update.
 */
package ncsa.eclipse.core.forms.fields;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IMessage;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.IMessagePrefixProvider;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * CustomMessageManager changes the original MessageManager of
 * the Eclipse IManagedForm to have a little more popups or decoration
 * capability.
 * 
 */
public class CustomMessageManager implements IMessageManager {
	private static final DefaultPrefixProvider DEFAULT_PREFIX_PROVIDER = new DefaultPrefixProvider();
	/**
	 * Form-level messages, not tied to any control.
	 */
	private ArrayList messages = new ArrayList();
	/**
	 * Maps each control to its ControlDecorator; entries whose control is gone are pruned on each
	 * header update.
	 */
	private Hashtable decorators = new Hashtable();
	private boolean autoUpdate = true;
	private ScrolledForm scrolledForm;
	private IMessagePrefixProvider prefixProvider = DEFAULT_PREFIX_PROVIDER;
	/**
	 * Used for every new decoration; changing it rebuilds all existing ones.
	 */
	private int decorationPosition = SWT.LEFT | SWT.BOTTOM;
	
	static private FieldDecoration standardError = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
	static private FieldDecoration standardWarning = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING);

	/**
	 * Indexed by message type: IMessageProvider NONE, INFORMATION, WARNING and ERROR are 0 to 3,
	 * so NONE and INFORMATION share a text.
	 */
	private static final String[] SINGLE_MESSAGE_SUMMARY_KEYS = {
		Messages.getString("CustomMessageManager.1msgDetected"), //$NON-NLS-1$
		Messages.getString("CustomMessageManager.1msgDetected"), //$NON-NLS-1$
		Messages.getString("CustomMessageManager.1warningDetected"), //$NON-NLS-1$
		Messages.getString("CustomMessageManager.1errorDetected")}; //$NON-NLS-1$

	/**
	 * Same indexing as above; the chosen pattern is bound with the message count.
	 */
	private static final String[] MULTIPLE_MESSAGE_SUMMARY_KEYS =    {
		Messages.getString("CustomMessageManager.xMsgs"), //$NON-NLS-1$
		Messages.getString("CustomMessageManager.xMsgs"), //$NON-NLS-1$
		Messages.getString("CustomMessageManager.xWarnings"), //$NON-NLS-1$
		Messages.getString("CustomMessageManager.xErrors"),}; //$NON-NLS-1$
	
	/**
	 * A message with exactly this text counts as the required-fields notice, which the header
	 * shows once instead of as a count.
	 */
	public static final String REQUIRED_FIELDS =    Messages.getString("CustomMessageManager.allRequired");
	
	static class DefaultPrefixProvider implements IMessagePrefixProvider {

	/**
	 * Builds a prefix from the nearest earlier sibling with text, e.g. a Label "Name" before a
	 * Text gives "Name: ", and "Name:" gives "Name: "; returns null if there is no such sibling or
	 * the control is not among its parent's children.
	 */
	public String getPrefix(Control control) {
		Composite parent = control.getParent();
		Control children[] = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] == control) {
				// Walks backwards, skipping siblings that are not a Label, Hyperlink or CLabel.
				for (int j = i - 1; j >= 0; j--) {
					Control sibling = children[j];
					String text = null;
					if (sibling instanceof Label)
						text = ((Label) sibling).getText();
					else if (sibling instanceof Hyperlink)
						text = ((Hyperlink) sibling).getText();
					else if (sibling instanceof CLabel)
						text = ((CLabel) sibling).getText();
					if (text != null)
						return text.endsWith(":") //$NON-NLS-1$
								? text + " " //$NON-NLS-1$
								: text + ": "; //$NON-NLS-1$
				}
				return null;
			}
		}

		return null;
	}
	}
	
	public CustomMessageManager(ScrolledForm scrolledForm) {
		this.scrolledForm = scrolledForm;
	}

	public void addMessage(Object key, String messageText, Object data, int type) {
		// Form-level messages get a null prefix, so getFullMessage shows only their text.
		addMessage(null, key, messageText, data, type, messages);
		if (isAutoUpdate())
			updateForm();
	}

	public void addMessage(Object key, String messageText, Object data, int type, Control control) {
		// Each control gets one decorator, created with its first message and reused afterwards.
		ControlDecorator decorator = (ControlDecorator) decorators.get(control);
		if (decorator == null) {
			decorator = new ControlDecorator(control);
			decorators.put(control, decorator);
		}
		decorator.addMessage(key, messageText, data, type);
		if (isAutoUpdate())
			updateForm();
	}

	public void removeMessage(Object key) {
		Message message = findMessage(key, messages);
		if (message != null) {
			messages.remove(message);
			if (isAutoUpdate())
				updateForm();
		}
	}

	public void removeMessages() {
		if (!messages.isEmpty()) {
			messages.clear();
			if (isAutoUpdate())
				updateForm();
		}
	}

	public void removeMessage(Object key, Control control) {
		ControlDecorator decorator = (ControlDecorator) decorators.get(control);
		if (decorator == null)
			return;
		// Returns true only if a message with that key existed, so the header is refreshed only on
		// a real change.
		if (decorator.removeMessage(key))
			if (isAutoUpdate())
				updateForm();
	}

	public void removeMessages(Control control) {
		ControlDecorator decorator = (ControlDecorator) decorators.get(control);
		if (decorator != null)
			if (decorator.removeMessages())
				if (isAutoUpdate())
					updateForm();
	}

	public void removeAllMessages() {
		boolean update = false;
		// Clears every decorator, not stopping at the first that changed, then the form-level
		// list.
		for (Enumeration e = decorators.elements(); e.hasMoreElements();)
			if (((ControlDecorator) e.nextElement()).removeMessages())
				update = true;
		if (!messages.isEmpty()) {
			messages.clear();
			update = true;
		}
		if (update)
			if (isAutoUpdate())
				updateForm();
	}

	/**
	 * Shared by form-level and control lists. A new key becomes a message with the given prefix;
	 * an existing key gets new text, type and data but keeps its first prefix.
	 */
	private Message addMessage(String prefix, Object key, String messageText, Object data, int type,
			ArrayList messages) {
		Message message = findMessage(key, messages);
		if (message == null) {
			message = new Message(key, messageText, type, data);
			message.prefix = prefix;
			messages.add(message);
		} else {
			message.message = messageText;
			message.type = type;
			message.data = data;
		}
		return message;
	}

	private Message findMessage(Object key, ArrayList messages) {
		for (int i = 0; i < messages.size(); i++) {
			Message existing = (Message) messages.get(i);
			// Linear scan using equals on the stored key; the first match is returned.
			if (existing.getKey().equals(key))
				return existing;
		}
		return null;
	}

	/**
	 * Redraws every decoration and the header whether or not autoUpdate is on.
	 */
	public void update() {
		for (Iterator iter = decorators.values().iterator(); iter.hasNext();)
			((ControlDecorator) iter.next()).update();
		updateForm();
	}

	private void updateForm() {
		// Collects form-level messages first, then each decorator's messages in hashtable order.
		ArrayList allMessages = new ArrayList();
		allMessages.addAll(messages);
		for (Enumeration e = decorators.elements(); e.hasMoreElements();)
			((ControlDecorator) e.nextElement()).addAll(allMessages);
		update(allMessages);
	}

	private void update(ArrayList messages) {
		// Drops decorators whose control is gone before the header is written.
		pruneControlDecorators();
		if (messages.isEmpty() || messages == null) {
			scrolledForm.setMessage(null, IMessageProvider.NONE);
			return;
		}
		// Only messages of the highest type remain, so the first peer's type is that highest type.
		ArrayList peers = createPeers(messages);
		int type = ((IMessage) peers.get(0)).getMessageType();
		IMessage allMessages[] = (IMessage[]) peers.toArray(new IMessage[peers.size()]);
		if (peers.size() != 1) {
			boolean allRequired = true;
			String text;
			for (Iterator iter = peers.iterator(); iter.hasNext();)
				if (!((IMessage) iter.next()).getMessage().equals(REQUIRED_FIELDS))
					allRequired = false;

			// When every peer is the required-fields notice, the header is left alone if it
			// already shows it, or set to it; otherwise the count is bound into the pattern, e.g.
			// three errors use the xErrors text with "3".
			if (allRequired && peers.size() > 0)
				if(REQUIRED_FIELDS.equals(scrolledForm.getMessage())){
					return;
				} else {
					text = REQUIRED_FIELDS;
				}		
			else if (peers.size() > 1)
				text = NLS.bind(MULTIPLE_MESSAGE_SUMMARY_KEYS[type], new String[]{String.valueOf(peers.size())}); 
			else
				text = SINGLE_MESSAGE_SUMMARY_KEYS[type];
			scrolledForm.setMessage(text, type, allMessages);
		} else {
			// A single message goes to the header as is, unless it is the required-fields notice
			// and the header already shows it.
			IMessage message = (IMessage) peers.get(0);
			String text = ((IMessage)peers.get(0)).getMessage();
			if(REQUIRED_FIELDS.equals(scrolledForm.getMessage()) && REQUIRED_FIELDS.equals(text)){
				return;
			}
			scrolledForm.setMessage(message.getMessage(), type, allMessages);
		}
	}

	private static String getFullMessage(IMessage message) {
		// A null prefix marks a form-level message; control messages carry a prefix, possibly the
		// empty string.
		if(message.getPrefix()==null){
			return message.getMessage();
		} else {
			return message.getPrefix() + message.getMessage();
		}
	}

	/**
	 * One pass that keeps only the highest type seen so far: a higher type clears earlier results.
	 * E.g. types INFORMATION, ERROR, WARNING, ERROR give both ERROR messages; if all are NONE, all
	 * are kept.
	 */
	private ArrayList createPeers(ArrayList messages) {
		ArrayList result = new ArrayList();
		int type = IMessageProvider.NONE;
		for (int i = 0; i < messages.size(); i++) {
			Message message = (Message) messages.get(i);
			if (message.type > type) {
				result.clear();
				type = message.type;
			}
			if (message.type == type)
				result.add(message);
		}

		return result;
	}


	private String createDetails(ArrayList messages, boolean includePrefices) {
		StringWriter swriter = new StringWriter();
		PrintWriter writer = new PrintWriter(swriter);
		for (int i = 0; i < messages.size(); i++) {
			if (i > 0)
				writer.println();
			IMessage message = (IMessage) messages.get(i);
			writer.print(includePrefices ? message.getMessage() : getFullMessage(message));
		}
		writer.flush();
		return swriter.toString();
	}

	/**
	 * Returns the joined messages text.
	 * Returns <code>null</code> if there are no messages.
	 */
	public static String createDetails(IMessage messages[]) {
		// Null or empty input gives null; otherwise each message, with its prefix when it has one,
		// goes on its own line.
		if (messages == null || messages.length == 0) {
			return null;
		} else {
			StringWriter swriter = new StringWriter();
			PrintWriter writer = new PrintWriter(swriter);
			for (int i = 0; i < messages.length; i++) {
				if (i > 0)
					writer.println();
				writer.print(getFullMessage(messages[i]));
			}

			writer.flush();
			return swriter.toString();
		}
	}

	/**
	 * Returns the joined messages text. 
	 */
	public String createSummary(IMessage messages[]) {
		// The summary is the same joined text as the details.
		return createDetails(messages);
	}

	private void pruneControlDecorators() {
		// Removes through the iterator so entries can be dropped while looping.
		for (Iterator iter = decorators.values().iterator(); iter.hasNext();)
			if (((ControlDecorator) iter.next()).isDisposed())
				iter.remove();
	}

	public IMessagePrefixProvider getMessagePrefixProvider() {
		return prefixProvider;
	}

	public void setMessagePrefixProvider(IMessagePrefixProvider prefixProvider) {
		// Clears each decorator's cached prefix so its next message asks the new provider; stored
		// messages keep the prefix they had.
		this.prefixProvider = prefixProvider;
		for (Iterator iter = decorators.values().iterator(); iter.hasNext(); ) {
			ControlDecorator decorator = (ControlDecorator)iter.next();
			decorator.updatePrefix();
		}
	}
	
	public int getDecorationPosition() {
		return decorationPosition;
	}
	
	public void setDecorationPosition(int position) {
		this.decorationPosition = position;
		// Each decoration is rebuilt at the new position and redrawn.
		for (Iterator iter = decorators.values().iterator(); iter.hasNext(); ) {
			ControlDecorator decorator = (ControlDecorator)iter.next();
			decorator.updatePosition();
		}
	}


	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		// Only a change from off to on triggers update(), which shows everything that changed
		// while updates were off.
		boolean update = !this.autoUpdate && autoUpdate ? true : false;
		this.autoUpdate = autoUpdate;
		if (update)
			update();
	}
	
	/**
	 * Holds one control's messages and the ControlDecoration showing them on the form body; the
	 * prefix is worked out once and cached.
	 */
	class ControlDecorator {

		private ControlDecoration decoration;
		private ArrayList controlMessages = new ArrayList();
		private String prefix;

		ControlDecorator(Control control) {
			decoration = new ControlDecoration(control, decorationPosition, scrolledForm.getBody());
		}

		public boolean isDisposed() {
			// Reports disposed once the decoration no longer has a control, which lets the manager
			// prune it.
			if (decoration.getControl() == null)
				return true;
			return false;
		}

		void updatePrefix() {
			prefix = null;
		}

		void updatePosition() {
			// The control is read before dispose so the new decoration attaches to the same
			// control.
			Control control = decoration.getControl();
			decoration.dispose();
			decoration = new ControlDecoration(control, decorationPosition, scrolledForm.getBody());
			update();
		}

		String getPrefix() {
			if (prefix == null)
				createPrefix();
			return prefix;
		}

		private void createPrefix() {
			// Without a provider, or when it returns null, the prefix becomes the empty string, so
			// the cache is never left null after this.
			if (prefixProvider == null) {
				prefix = ""; //$NON-NLS-1$
				return;
			}
			prefix = prefixProvider.getPrefix(decoration.getControl());
			if (prefix == null)
				prefix = ""; //$NON-NLS-1$
		}

		void addAll(ArrayList allMessages) {
			allMessages.addAll(controlMessages);
		}

		void addMessage(Object key, String messageText, Object data, int type) {
			// Stores the message in this control's list with the control's prefix, then records
			// the control on it.
			Message message = CustomMessageManager.this.addMessage(getPrefix(), key, messageText, data, type, controlMessages);
			message.control = decoration.getControl();
			if (isAutoUpdate())
				update();
		}

		boolean removeMessage(Object key) {
			Message message = findMessage(key, controlMessages);
			if (message != null) {
				controlMessages.remove(message);
				if (isAutoUpdate())
					update();
			}
			if (message != null)
				return true;
			else
				return false;
		}

		boolean removeMessages() {
			if (controlMessages.isEmpty())
				return false;
			controlMessages.clear();
			if (isAutoUpdate())
				update();
			return true;
		}

		public void update() {
			// With no messages, the hover text is cleared and the icon hidden.
			if (controlMessages.isEmpty()) {
				decoration.setDescriptionText(null);
				decoration.hide();
			} else {
				// Only the highest-type messages are shown; their type picks the icon and their
				// texts are joined one per line for the hover.
				ArrayList messages = createPeers(controlMessages);
				int type = ((IMessage) messages.get(0)).getMessageType();
				messages = createPeers(messages);
				String text = createDetails(messages, true);
				// The image follows the highest type: error, warning or information; other types
				// show no image.
				if (type == IMessageProvider.ERROR)
					decoration.setImage(standardError.getImage());
				else if (type == IMessageProvider.WARNING)
					decoration.setImage(standardWarning.getImage());
				else if (type == IMessageProvider.INFORMATION)
					decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
				else
					decoration.setImage(null);
				decoration.setDescriptionText(text);
				decoration.show();
			}
		}
	}
	
	static class Message implements IMessage {
		
		/**
		 * Fields are package-visible because addMessage updates them in place when a key is
		 * reused.
		 */
		Object key;
		String message;
		int type;
		Object data;
		/**
		 * Set only for control messages; stays null for form-level ones.
		 */
		Control control;
		String prefix;
		
		Message(Object key, String message, int type, Object data) {
			this.key = key;
			this.message = message;
			this.type = type;
			this.data = data;
		}
		
		public Object getKey() {
			return key;
		}
		
		public String getMessage() {
			return message;
		}
		
		public int getMessageType() {
			return type;
		}
		
		public Control getControl() {
			return control;
		}
		
		public Object getData() {
			return data;
		}
		  
		public String getPrefix(){
			return prefix;
		}
		
	}	
}
