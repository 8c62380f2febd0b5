// Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh.library
// .PullToRefreshAttacher): the versions with this API are not served on Maven Central. No header
// is drawn. A pull is read from the touch events of each registered view: a downward drag of
// more than 100 dp that starts while the view is scrolled to its top calls the view's
// onRefreshStarted once; setRefreshComplete ends the refresh.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.util.WeakHashMap;

public class PullToRefreshAttacher implements View.OnTouchListener {

	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	private final WeakHashMap<View, OnRefreshListener> refreshableViews = new WeakHashMap<View, OnRefreshListener>();
	private final float pullDistance;
	private float downY = Float.NaN;
	private boolean refreshing;

	protected PullToRefreshAttacher(Activity activity) {
		pullDistance = 100 * activity.getResources().getDisplayMetrics().density;
	}

	public void addRefreshableView(View view, OnRefreshListener refreshListener) {
		refreshableViews.put(view, refreshListener);
		view.setOnTouchListener(this);
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = view.canScrollVertically(-1) ? Float.NaN : event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && !Float.isNaN(downY) && event.getY() - downY > pullDistance) {
				refreshing = true;
				downY = Float.NaN;
				refreshableViews.get(view).onRefreshStarted(view);
			}
			break;
		default:
			downY = Float.NaN;
		}
		// the view keeps its own scrolling
		return false;
	}
}
