package com.fenrovex.base;

/**
 * A named notification, with the object that posted it and optional data.
 */
public class Notification {

	protected final String name_;
	protected final Object sender_;
	protected final Object data_;

	public Notification(String name, Object sender, Object data) {
		name_ = name;
		sender_ = sender;
		data_ = data;
	}

	public String getName() {
		return name_;
	}

	public Object getSender() {
		return sender_;
	}

	public Object getData() {
		return data_;
	}
}
