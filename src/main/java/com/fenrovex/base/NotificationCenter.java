package com.fenrovex.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers notifications by name to registered observers, on the thread that posts them.
 */
public class NotificationCenter {

	public interface NotificationObserver {
		public void observe(Notification notification);
	}

	/**
	 * One registration: a null name or sender matches any.
	 */
	private static final class Registration {
		final NotificationObserver observer;
		final String name;
		final Object sender;

		Registration(NotificationObserver observer, String name, Object sender) {
			this.observer = observer;
			this.name = name;
			this.sender = sender;
		}
	}

	private static NotificationCenter instance_ = null;
	private final List<Registration> registrations_ = new ArrayList<Registration>();

	public static synchronized NotificationCenter getInstance() {
		if (instance_ == null) {
			instance_ = new NotificationCenter();
		}
		return instance_;
	}

	public synchronized void addObserver(NotificationObserver observer, String name, Object sender) {
		registrations_.add(new Registration(observer, name, sender));
	}

	public synchronized void removeObserver(NotificationObserver observer) {
		for (int i = registrations_.size() - 1; i >= 0; i--) {
			if (registrations_.get(i).observer == observer) {
				registrations_.remove(i);
			}
		}
	}

	public void postNotification(String name, Object sender, Object data) {
		Notification notification = new Notification(name, sender, data);
		List<Registration> matches = new ArrayList<Registration>();

		// Observers are called outside the lock, so they may add or remove observers.
		synchronized (this) {
			for (Registration r : registrations_) {
				if ((r.name == null || r.name.equals(name)) && (r.sender == null || r.sender == sender)) {
					matches.add(r);
				}
			}
		}
		for (Registration r : matches) {
			r.observer.observe(notification);
		}
	}
}
