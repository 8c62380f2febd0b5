// Stand-in for ActionBar-PullToRefresh's ActionBarSherlock extra
// (uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher): the
// versions with this API are not served on Maven Central. Same behaviour as the library one.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.app.Activity;

public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {

	protected PullToRefreshAttacher(Activity activity) {
		super(activity);
	}

	public static PullToRefreshAttacher get(Activity activity) {
		return new PullToRefreshAttacher(activity);
	}
}
