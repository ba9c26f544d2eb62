/*
 * A custom toolbar view that inflates webview_control_layout into itself and exposes its back,
 * forward, refresh, stop and close controls. The host activity attaches click listeners and drives
 * enable and visibility state through setters. Refresh and stop share one slot, and
 * setRefreshImageViewState keeps exactly one of them visible. Every constructor calls initView, so
 * the child views exist before any setter is used.
 */
package com.tortatix.wulin.webview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotec.twwl.R;

public class WebViewControlLayout extends RelativeLayout {
	private Context mContext;
	private View mRefreshLayout;
	private View mStopLayout;
	private View mGoBackLayout;
	private View mGoForwardLayout;
	private View mDeleteLayout;
	private TextView mDeleteTextView;
	private View mControlBackwardOrForwardLayout;
	private ImageView mRefreshImageView;
	private ImageView mStopImageView;
	private ImageView mGoBackImageView;
	private ImageView mGoForwardImageView;

	public WebViewControlLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	public WebViewControlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public WebViewControlLayout(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children join this layout and the returned view is
		// this layout itself.
		View view = inflater.inflate(R.layout.webview_control_layout, this, true);
		
		initViews(view);
		setBackgroundColor(Color.parseColor("#242424"));
		
		// Converts 15dp to pixels, rounding to nearest: a density of 2.0 gives 30.5, which becomes
		// 30.
		int d = (int) (getResources().getDisplayMetrics().density * 15 + 0.5f);
		setPadding(d, 0, d, 0);
		
		// Starts in the loading state, with stop shown and refresh hidden.
		mRefreshLayout.setVisibility(View.GONE);
		mStopLayout.setVisibility(View.VISIBLE);
	}

	private void initViews(View view) {
		mRefreshLayout = view.findViewById(R.id.refresh_layout);
		mStopLayout = view.findViewById(R.id.stop_layout);
		mDeleteLayout = view.findViewById(R.id.top_delete_layout);
		mDeleteTextView = (TextView) view.findViewById(R.id.top_delete);
		mGoBackImageView = (ImageView) view.findViewById(R.id.go_back);
		mGoBackLayout = view.findViewById(R.id.go_back_layout);
		mGoForwardImageView = (ImageView) view.findViewById(R.id.go_forward);
		mGoForwardLayout = view.findViewById(R.id.go_forward_layout);
		mRefreshImageView = (ImageView) view.findViewById(R.id.refresh);
		mStopImageView = (ImageView) view.findViewById(R.id.stop);
		mControlBackwardOrForwardLayout = view.findViewById(R.id.control_layout);
	}

	public void setDeleteListener(OnClickListener listener){
		// Listeners go on the container layouts rather than the inner icons, so the whole slot
		// area is clickable.
		mDeleteLayout.setOnClickListener(listener);		
	}
	public void setGoBackEnableState(boolean state) {
		// Only the container's enabled flag changes; its click listener stays attached.
		mGoBackLayout.setEnabled(state);
	}

	public void setGoBackListener(OnClickListener listener) {
		mGoBackLayout.setOnClickListener(listener);
	}

	public void setGoForwardEnableState(boolean state) {
		mGoForwardLayout.setEnabled(state);
	}

	public void setGoForwardListener(OnClickListener listener) {
		mGoForwardLayout.setOnClickListener(listener);
	}

	public void setNextPreviousButtonGone() {
		mGoBackLayout.setVisibility(View.GONE);
		mGoForwardLayout.setVisibility(View.GONE);
	}

	/**
	 * Hides only the two icons, while the refresh and stop container layouts keep their own
	 * visibility.
	 */
	public void setRefreshButtonGone() {
		mRefreshImageView.setVisibility(View.GONE);
		mStopImageView.setVisibility(View.GONE);
	}

	public void setRefreshImageViewState(boolean isRefreshing) {
		// true means a page is loading, so stop is offered; false offers refresh.
		if (isRefreshing) {
			mRefreshLayout.setVisibility(View.GONE);
			mStopLayout.setVisibility(View.VISIBLE);
		} else {
			mRefreshLayout.setVisibility(View.VISIBLE);
			mStopLayout.setVisibility(View.GONE);
		}
	}

	public void setRefreshListener(OnClickListener listener) {
		mRefreshLayout.setOnClickListener(listener);
	}

	public void setStopListener(OnClickListener listener) {
		mStopLayout.setOnClickListener(listener);
	}
}
