/*
 * Contract for a pull-to-refresh loading view: it reports and accepts a State, is told a pull
 * amount through onPull, and reports its content size.
 */
package com.torlalin.ui.view.pullrefreshview;

public interface ILoadingLayout {

	public enum State {

		/**
		 * Initial state
		 */
		NONE,

		/**
		 * When the UI is in a state which means that is resetting to
		 * {@link #NONE}.
		 */
		RESET,

		/**
		 * When the UI is in a state where the user is moving the header
		 * downward (or right-to-left) to release for a refresh.
		 */
		PULL_TO_REFRESH,

		/**
		 * When the UI is in a state where the user has moved the header far
		 * enough downward (or right-to-left) where releasing it will result in
		 * the onRefresh() being called.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * When the UI is currently refreshing, caused by a pull gesture.
		 */
		REFRESHING,

		/**
		 * When the UI is currently loading, caused by a scroll gesture.
		 */
		@Deprecated
		LOADING,

		NO_MORE_DATA

	}

	public State getState();

	public void setState(State state);

	/**
	 * Receives a scroll amount as a float; the interface leaves its units and range to
	 * implementers.
	 */
	public void onPull(float scrollValue);

	public int getContentSize();
}
