package com.garnovan.taxi.android.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's panels (not an Android fragment). setHost gives the parent view group; the
 * first showView builds the view from the layout (createView), adds it to the host when it has no
 * parent and makes it visible. teardown hides it; a later showView shows the same view again.
 */
public abstract class BaseFragment implements IFragment {

	protected final Context ctx;
	private final int layoutId;

	protected ViewGroup host;
	protected View view;

	/**
	 * States (e.g. order states) in which the panel is to be shown, see isVisible(String).
	 */
	protected final List<String> visibleStates = new ArrayList<String>();

	private boolean isVisible;

	public BaseFragment(Activity ctx, int layoutId) {
		this.ctx = ctx;
		this.layoutId = layoutId;
	}

	@Override
	public void setHost(ViewGroup host) {
		this.host = host;
	}

	/**
	 * Inflates the layout (with the host's layout params) and wraps it with wrapWithTemplate.
	 */
	protected void createView() {
		View mainView = LayoutInflater.from(ctx).inflate(layoutId, host, false);
		view = wrapWithTemplate(mainView);
	}

	protected View wrapWithTemplate(View mainView) {
		return mainView;
	}

	@Override
	public void showView() {
		if (view == null) {
			createView();
		}
		if (view.getParent() == null && host != null) {
			host.addView(view);
		}
		view.setVisibility(View.VISIBLE);
		isVisible = true;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void teardown() {
		isVisible = false;
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isVisible() {
		return isVisible;
	}

	@Override
	public boolean isVisible(String stateId) {
		return visibleStates.contains(stateId);
	}

	protected View findViewById(int id) {
		return view != null ? view.findViewById(id) : null;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findById(int id) {
		return (T) findViewById(id);
	}

	protected void showToastMessage(int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}
}
