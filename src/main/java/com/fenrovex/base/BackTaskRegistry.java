package com.fenrovex.base;

import android.util.SparseArray;

/**
 * Back tasks by id. A back stack entry names its task by this id.
 */
public final class BackTaskRegistry {

	private static final SparseArray<BackTask> tasks_ = new SparseArray<BackTask>();
	private static int nextId_ = 1;

	private BackTaskRegistry() {
	}

	/**
	 * Registers the task and returns its id.
	 */
	public static synchronized int register(BackTask task) {
		int id = nextId_++;
		tasks_.put(id, task);
		return id;
	}

	public static synchronized BackTask getTask(int id) {
		return tasks_.get(id);
	}
}
