// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library) in this project.
package com.handmark.pulltorefresh.library;

/**
 * The texts shown at one end of a PullToRefreshBase while it is pulled and while it refreshes.
 */
public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
