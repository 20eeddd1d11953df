package ncsa.eclipse.core.forms.fields;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IMessageManager;

/**
 * <p>
 * This class should be extended by classes that want to be used to validate the
 * a field's user input. Output will be filtered and added to the field given
 * the appropriate message level. Internally, it keeps track of the messages
 * given to properly clean up fields when validation isn't met.
 * <p>
 * This is abstract as it is up to the implementer to decide what "valid" input
 * is. Warnings and errors may be returned and displayed to the user by calling
 * {@link #warn(String, String)} and {@link #error(String, String)} respectively.
 */
public abstract class BaseFormValidator {

	// LOGGER
	private final Logger logger = Logger.getLogger(this.getClass());

	// This denotes if something was deemed invalid
	boolean valid = false;

	// Control to place the messages on
	Control control;

	// This is what we call to display information
	IMessageManager mMgr;

	// This is the field we are validating
	BaseFormField field;

	// This is where we keep track of the current messages associated with this
	// field
	List<MyErrMsg> messages = new LinkedList<MyErrMsg>();

	/**
	 * Construct the validator. If your call this constructor,
	 * {@link #setField(BaseFormField)} must be called later on.
	 */
	public BaseFormValidator() {
	}

	/**
	 * This will construct the validator afforded the BaseFormField more time to
	 * initialize.
	 * 
	 * @param field
	 *            The field this validator will work on
	 */
	public BaseFormValidator(BaseFormField field) {
		setField(field);
	}

	/**
	 * Set the field for this validator. This method must be called if using the
	 * validator with the constructor with no parameters.
	 * 
	 * @param field
	 *            The field to validate
	 */
	public void setField(BaseFormField field) {
		this.field = field;
	}

	/**
	 * This is the method called to actually have validation work done.
	 * 
	 * @return boolean True means validation was met
	 */
	public boolean isValid() {

		// The control and manager are re-read on every call. warn and error use this control, so
		// call them only from checkValid.
		this.control = field.getControl();
		this.mMgr = field.getForm().getMessageManager();

		// This is a flag to default this to true
		this.valid = true;

		// field.getForm() must already be non-null here. This only covers a form without a message
		// manager.
		if (mMgr == null) {
			logger.error("Validator is not initialized with a BaseFormField");
			return false;
		}

		// This keeps track of the previous set of messages
		List<MyErrMsg> oldMessages = new LinkedList<MyErrMsg>();
		// Snapshot taken before clearing, so the old and new message sets can be compared.
		oldMessages.addAll(messages);

		messages.clear();

		checkValid(field.getCurrentValue());

		// Only remove and add the messages that changed; this avoids
		// flashing
		for (MyErrMsg message : oldMessages) {
			// Comparison uses MyErrMsg.equals on key, level, control and text. A message whose
			// text changed is removed and re-added; an unchanged one stays put.
			if (!messages.contains(message)) {
				message.removeFromUI();
			}
		}

		for (MyErrMsg message : messages) {
			if (!oldMessages.contains(message)) {
				message.addToUI();
			}
		}

		return valid;
	}

	/**
	 * This function will remove all messages added by the validator.
	 */
	public void removeMessages() {
		// Removes the messages from the manager and clears the tracked list.
		for (MyErrMsg message : this.messages) {
			message.removeFromUI();
		}
		this.messages.clear();
	}

	/**
	 * This is the method called to actually have validation work done. It must
	 * be overridden by the implementor
	 * 
	 * @param value
	 *            Checks to see if the value passed is a valid one. The schema
	 *            may check this out for you.
	 */
	protected abstract void checkValid(Object value);

	/**
	 * Warn the user of an issue with the form field. This will place a warning
	 * message in the field if the message key with the control does not already
	 * exist.
	 * 
	 * @param key
	 *            A key to uniquely identify the message
	 * @param msg
	 *            The description to display to the user.
	 */
	public void warn(String key, String msg) {
		// A warning does not change the valid flag.
		String theKey = makeKeyUnique(key);

		messages.add(new MyErrMsg(theKey, msg, IMessageProvider.WARNING,
				control));
	}

	/**
	 * Report an error with the form field to the user. This will place an
	 * error message in the field if the message key with the control does not
	 * already exist, and marks the input as invalid.
	 * 
	 * @param key
	 *            A key to uniquely identify the message
	 * @param msg
	 *            The description to display to the user.
	 */
	public void error(String key, String msg) {
		// Whenever an error is called the we've invalidated
		valid = false;

		String theKey = makeKeyUnique(key);

		messages.add(new MyErrMsg(theKey, msg, IMessageProvider.ERROR, control));
	}

	/** Makes a key unique */
	private String makeKeyUnique(String key) {
		// The key is the validator hash, then the field key, ":" and the message key. For example,
		// hash 123, field "port" and key "range" give "123port:range".
		key = field.getKey() + ":" + key;
		return this.hashCode() + key;
	}

	/**
	 * This is a Class that brings together all of the different components that
	 * make up a message that should re removed/added to the UI. This is used to
	 * prevent flickering within the IMessageManager
	 */
	private class MyErrMsg {
		/**
		 * The control is captured when warn or error is called.
		 */
		public MyErrMsg(String key, String msg, int level, Control control) {
			this.key = key;
			this.msg = msg;
			this.level = level;
			this.control = control;
		}

		String key = null;
		String msg = null;
		int level = -1;
		Control control = null;

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof MyErrMsg) {
				MyErrMsg myErrMsg = (MyErrMsg) obj;
				// Compares all four members, consistent with hashCode below.
				if (this.key.equals(myErrMsg.key)
						&& this.level == myErrMsg.level
						&& this.control.equals(myErrMsg.control)
						&& this.msg.equals(myErrMsg.msg))
					return true;
			}

			return false;
		}

		@Override
		public int hashCode() {
			return key.hashCode() + level + control.hashCode() + msg.hashCode();
		}

		public void removeFromUI() {
			// Uses the enclosing validator's manager from its most recent isValid call.
			mMgr.removeMessage(key, control);
		}

		public void addToUI() {
			mMgr.addMessage(key, msg, null, level, control);
		}
	}

}
