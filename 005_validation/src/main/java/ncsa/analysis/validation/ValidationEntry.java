/*
 * Tracks one analysis's validation status for display. ValidationManager creates an entry per
 * analysis descriptor and may attach a use case built from default inputs. Once attached, the
 * entry observes that use case and turns its "current" and "currentState" notifications into
 * progress and status text. Each setter except setUseCase notifies the entry's own observers, so
 * anything watching the entry sees every change of name, flags or message.
 */
package ncsa.analysis.validation;

import java.net.URI;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ncsa.analysis.ExecutableListener;
import ncsa.analysis.State;
import ncsa.analysis.types.UseCase;

/**
 * Observes a use case and is itself observed; update relays use-case events into setters that fire
 * notifications.
 */
public class ValidationEntry extends Observable implements Observer {

    private String name;

    private boolean hasDefaultSet = false;

    private boolean isValid = false;

    private boolean executed = false;

    private boolean validated = false;

    private String message = "";

    private UseCase useCase;

    private ExecutableListener listener = new MyExecutableListener();

    public ValidationEntry() {

    }

    public void update(Observable o, Object arg) {

        if (arg instanceof String) {
            String str = (String) arg;

            if ("current".equals(str)) {
                // A progress notification sets the message to the rounded percentage of current
                // over maximum.
                long percent = Math.round(useCase.getCurrent() / useCase.getMaximum() * 100.0);
                setMessage("Executing (" + percent + "%)");
            } else if ("currentState".equals(str)) {
                // Only states 2 and 4 change the entry; any other state leaves executed and
                // message as they were.
                if (useCase.getCurrentState() == 2) {
                    setExecuted(true);
                    setMessage("Status: " + State.toString(useCase.getCurrentState()));
                } else if (useCase.getCurrentState() == 4) {
                    setExecuted(false);
                    // This branch reads the use case's throwable, so a state-4 notification relies
                    // on getThrowable returning one.
                    setMessage("Failed: " + useCase.getThrowable().getMessage());
                }
            }
        }
    }

    /**
     * Maps executable callbacks onto the entry's message. Only the total-progress and total-state
     * callbacks act; the per-analysis and done callbacks are empty.
     */
    private class MyExecutableListener implements ExecutableListener {

        public void analysisDone(String identifier, List<URI> uris) {
        }

        public void analysisMaximum(String identifier, int maximum) {
        }

        public void analysisProgress(String identifier, double progress) {
        }

        public void analysisStateChange(String identifier, int state) {
        }

        public void totalDone(Throwable t) {
        }

        public void totalMaximum(int maximum) {
        }

        public void totalProgress(double progress) {
            // Ignores the progress argument and recomputes the percentage from the use case.
            long percent = Math.round(useCase.getCurrent() / useCase.getMaximum() * 100.0);
            setMessage(percent + "%");
        }

        public void totalStateChange(int state) {
            setMessage(State.toString(state));
        }
    }

    public boolean isExecuted() {
        return executed;
    }

    public void setExecuted(boolean executed) {
        this.executed = executed;
        // setChanged must come before notifyObservers, because Observable notifies only when its
        // changed flag is set; the other setters repeat this pair.
        setChanged();
        notifyObservers();
    }

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
        setChanged();
        notifyObservers();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
        setChanged();
        notifyObservers();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        setChanged();
        notifyObservers();
    }

    public boolean isHasDefaultSet() {
        return hasDefaultSet;
    }

    public void setHasDefaultSet(boolean hasDefaultSet) {
        this.hasDefaultSet = hasDefaultSet;
        setChanged();
        notifyObservers();
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
        setChanged();
        notifyObservers();
    }

    public UseCase getUseCase() {
        return useCase;
    }

    public void setUseCase(UseCase useCase) {
        this.useCase = useCase;
        // Registers this entry so update receives the use case's events; unlike the other setters,
        // this one does not notify the entry's own observers.
        useCase.addObserver(this);
    }
}
