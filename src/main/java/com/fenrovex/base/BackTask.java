package com.fenrovex.base;

/**
 * Work done when Back pops the back stack entry the task is registered for.
 */
public interface BackTask {
	public boolean isEnabled();
	public void execute();
}
