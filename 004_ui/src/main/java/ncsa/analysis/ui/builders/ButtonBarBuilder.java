/*
 * Execute and Cancel buttons for one use case, whose enabled state follows the use case's state.
 * build() creates the buttons, and setUseCase() then attaches an observer. On any notification
 * other than "current", that observer re-evaluates the buttons on the display thread. Execute
 * resets the use case and hands it to AnalysisManager; Cancel resets it and asks the manager to
 * cancel it. dispose() detaches the observer.
 */
package ncsa.analysis.ui.builders;

import java.util.Observable;
import java.util.Observer;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.State;
import ncsa.analysis.exceptions.CompilationException;
import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.osgi.Activator;
import ncsa.eclipse.core.controlbuilders.AbstractControlBuilder;
import ncsa.eclipse.core.utils.EclipseUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ButtonBarBuilder extends AbstractControlBuilder {

	private class CancelButtonListener implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			try {
				// The buttons are flipped right away, before the manager call. Later state
				// notifications then set them through setButtonEnabledState().
				useCase.reset(false);
				goButton.setEnabled(true);
				cancelButton.setEnabled(false);
				AnalysisManager.getInstance().cancel(useCase);
			} catch (RuntimeException ex) {
				logger.error("Failed to execute script", ex);
			}
		}

	}

	private class ExecuteButtonListener implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			try {
				useCase.reset(false);
				goButton.setEnabled(false);
				cancelButton.setEnabled(true);
				// Runtime and compilation failures are both logged, leaving Execute disabled and
				// Cancel enabled until a state notification changes them.
				AnalysisManager.getInstance().executeUseCase(useCase);
			} catch (RuntimeException ex) {
				logger.error("Failed to execute script", ex);
			} catch (CompilationException e1) {
				logger.error("Failed to execute script", e1);
			}
		}
	}

	private class MyObserver implements Observer {

		@Override
		public void update(Observable o, Object arg) {
			// Notifications whose argument is "current" never change the buttons.
			if ("current".equals(arg))
				return;
			// asyncExec makes the button update run on the display thread, whatever thread sent
			// the notification.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					setButtonEnabledState();
				}
			});
		}

	}

	private final Logger logger = Logger.getLogger(getClass());

	private UseCase useCase;

	private Button goButton;

	private Button cancelButton;

	/**
	 * A single instance is kept, so it can be removed from the old use case when the use case
	 * changes or on dispose.
	 */
	private Observer observer = new MyObserver();

	@Override
	public Composite build(Composite parent) {
		// setup a container for the buttons
		Composite bottomPanel = EclipseUtils.createButtonRow(parent, 2, 1, SWT.NONE);
		bottomPanel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		((GridLayout)bottomPanel.getLayout()).marginHeight = 3;

		goButton = new Button(bottomPanel, SWT.FLAT);
		goButton.setText("Execute");
		goButton.setImage(Activator.getImage("lrun_obj.gif"));
		goButton.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		goButton.addSelectionListener(new ExecuteButtonListener());

		cancelButton = new Button(bottomPanel, SWT.FLAT);
		cancelButton.setText("Cancel");
		cancelButton.setImage(Activator.getImage("cancel.png"));
		cancelButton.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		cancelButton.addSelectionListener(new CancelButtonListener());


		return bottomPanel;

	}

	/**
	 * Needs a non-null useCase, and the buttons from build().
	 */
	protected void setButtonEnabledState() {

		// An invalid use case disables both buttons. New and cancelled allow only Execute, and done
		// and failed allow neither. Any other state allows only Cancel.
		if(useCase.isValid()) {
			// Decide whether the buttons are enabled
			switch (useCase.getCurrentState()) {
				case State.NEW:
					goButton.setEnabled(true);
					cancelButton.setEnabled(false);
					break;
				case State.CANCELLED:
					goButton.setEnabled(true);
					cancelButton.setEnabled(false);
					break;
				case State.DONE:
					goButton.setEnabled(false);
					cancelButton.setEnabled(false);
					break;
				case State.FAILED:
					goButton.setEnabled(false);
					cancelButton.setEnabled(false);
					break;
				default:
					goButton.setEnabled(false);
					cancelButton.setEnabled(true);
					break;
			}
		} else {
			goButton.setEnabled(false);
			cancelButton.setEnabled(false);
		}

	}

	/**
	 * Call only after build(), because this touches the buttons.
	 */
	public void setUseCase(UseCase useCase) {
		// Detaches from the previous use case so that its notifications no longer drive these
		// buttons.
		if (this.useCase != null)
			this.useCase.deleteObserver(observer);
		this.useCase = useCase;
		setButtonEnabledState();
		// The observer is added after the initial state is applied. Only later changes arrive
		// through it.
		useCase.addObserver(observer);
	}

	@Override
	public void dispose() {
		// Detaches before disposal, so notifications don't reach buttons that no longer exist.
		if (useCase != null)
			useCase.deleteObserver(observer);
		super.dispose();
	}

}
