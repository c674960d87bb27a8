/*
 * Keeps observers and, when notified after a change, hands each of them the fragment getCurrentUI
 * returns. Each delivery clears the flag, so setChanged must come before every notifyObservers
 * meant to reach them.
 */
package com.torlalin.ui.manager;

import com.torlalin.ui.ContentFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 被观察者: Content 切换后通知所有 OnContentChanged 当前的 ContentFragment
 */
public abstract class Observable {

	private final List<OnContentChanged> mObservers = new ArrayList<OnContentChanged>();
	private boolean mChanged;

	/**
	 * 当前显示的 ContentFragment, 通知时传给观察者
	 */
	public abstract ContentFragment getCurrentUI();

	public void addObserver(OnContentChanged observer) {
		// An observer is added once; registering the same one again does nothing.
		if (observer != null && !mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	protected void setChanged() {
		mChanged = true;
	}

	/**
	 * Notifies only after setChanged. The argument is not passed on: observers get the current
	 * ContentFragment.
	 */
	public void notifyObservers(Object arg) {
		if (!mChanged) {
			return;
		}
		mChanged = false;
		ContentFragment currentUI = getCurrentUI();
		// Iterating a copy lets a callback add observers without a
		// ConcurrentModificationException; new ones are reached from the next notification.
		for (OnContentChanged observer : new ArrayList<OnContentChanged>(mObservers)) {
			observer.onContentChanged(currentUI);
		}
	}
}
