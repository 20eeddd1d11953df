/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.elf.core.internal;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.tools.events.LocalEventListener;
import ncsa.tools.events.exceptions.EventHandlingException;
import ncsa.tools.events.exceptions.EventSupportException;
import ncsa.tools.events.types.events.LocalEvent;
import ncsa.tools.events.types.filters.LocalEventFilter;

import org.apache.log4j.Logger;

/**
 * The event manager of the ELF platform. An event handed to handleEvent is published when its
 * topic is one of the topics (or no topics are set) and a producer agent accepts it; it then
 * reaches every consumer whose filter accepts it.
 */
public class ElfEventSupport {

	private static final Logger logger = Logger.getLogger(ElfEventSupport.class);

	private static final ElfEventSupport support = new ElfEventSupport();

	private List<LocalEventFilter> producerAgents = new LinkedList<LocalEventFilter>();

	private List<String> topics = new LinkedList<String>();

	private List<Consumer> consumers = new LinkedList<Consumer>();

	/**
	 * @return the process-wide event support
	 */
	public static ElfEventSupport getSupport() {
		return support;
	}

	public synchronized void addProducerAgent(LocalEventFilter filter) throws EventSupportException {
		if (filter == null) {
			throw new EventSupportException("A producer agent needs a filter");
		}
		producerAgents.add(filter);
	}

	public synchronized void setTopics(List<String> topics) {
		this.topics = new LinkedList<String>(topics);
	}

	/**
	 * @param filter the events the listener gets; null for all published events
	 */
	public synchronized void addConsumer(LocalEventFilter filter, LocalEventListener listener) {
		consumers.add(new Consumer(filter, listener));
	}

	public synchronized void removeConsumer(LocalEventListener listener) {
		for (Iterator<Consumer> i = consumers.iterator(); i.hasNext();) {
			if (i.next().listener == listener) {
				i.remove();
			}
		}
	}

	/**
	 * Publishes the event to the consumers. A listener that throws stops the delivery, and the
	 * failure reaches the caller as an EventHandlingException.
	 */
	public void handleEvent(LocalEvent event) throws EventHandlingException {
		List<Consumer> targets;
		synchronized (this) {
			if (!isPublished(event)) {
				logger.debug("Not published: " + event);
				return;
			}
			targets = new LinkedList<Consumer>(consumers);
		}
		for (Consumer consumer : targets) {
			if (consumer.filter == null || consumer.filter.accepts(event)) {
				try {
					consumer.listener.eventOccurred(event);
				} catch (RuntimeException e) {
					throw new EventHandlingException("Listener failed on " + event, e);
				}
			}
		}
	}

	private boolean isPublished(LocalEvent event) {
		if (!topics.isEmpty() && !topics.contains(event.getTopic())) {
			return false;
		}
		for (LocalEventFilter agent : producerAgents) {
			if (agent.accepts(event)) {
				return true;
			}
		}
		return false;
	}

	private static class Consumer {
		private LocalEventFilter filter;
		private LocalEventListener listener;

		private Consumer(LocalEventFilter filter, LocalEventListener listener) {
			this.filter = filter;
			this.listener = listener;
		}
	}
}
