/*
 * Shows a web page or an HTML snippet full screen in a dialog, with a progress bar and a close
 * button. newInstance stores the URL in the arguments and shows the dialog at once. onCreateDialog
 * builds the window and copies the URL or embedded HTML out of the arguments. onCreateView, which
 * a DialogFragment runs after that, configures the WebView and loads the content. Link clicks go
 * first to an optional OnOverrideUrlLoadingListener, which can consume them and close the dialog
 * with a true result, and onDestroy tears the WebView down.
 */
package com.zenlano.lib.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenlano.lib.R;

@SuppressLint("SetJavaScriptEnabled")
public class DialogWeb extends BaseDialog {
	
	/** Tag */
	public static final String TAG = DialogWeb.class.getSimpleName();
	/**
	 * Argument keys read back in onCreateDialog. newInstance sets only BUNDLE_URL, so showing
	 * embedded HTML needs arguments built some other way.
	 */
	public static final String BUNDLE_URL = "url";
	public static final String BUNDLE_EMBED = "embed";

	private String mUrl;
	private String mEmbed;
	private WebView mWebview;
	private ProgressBar mProgress;

	/**
	 * Optional. While it is null, every link loads inside the WebView.
	 */
	private OnOverrideUrlLoadingListener mOverrideUrlLoadingListener;
	
	public static DialogWeb newInstance(Activity context, String url) {
		DialogWeb dw = new DialogWeb();
		Bundle b = new Bundle();
		b.putString(BUNDLE_URL, url);
		dw.setArguments(b);
		// The dialog is shown before it is returned, so callers set the listener on the returned
		// instance.
		dw.show(context.getFragmentManager(), "dialogWebUrl");
		return dw;
	}
	
	public void setOverrideUrlLoadingListener(OnOverrideUrlLoadingListener urlLoadingListener) {
		mOverrideUrlLoadingListener = urlLoadingListener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		RelativeLayout rl = new RelativeLayout(mActivity);
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Replaces the base dialog setup entirely rather than calling super: it uses AppTheme and
		// keeps the default dim and soft-input behaviour.
		Dialog dialog = new Dialog(mActivity, R.style.AppTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rl);

		// params
		Window window = dialog.getWindow();

		window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		// getArguments must be non-null here, which newInstance ensures. A missing key leaves the
		// matching field null.
		if (getArguments().containsKey(BUNDLE_URL)) {
			mUrl = getArguments().getString(BUNDLE_URL);
		}
		
		if (getArguments().containsKey(BUNDLE_EMBED)) {
			mEmbed = getArguments().getString(BUNDLE_EMBED);
		}

		return dialog;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_webview, container);

		mProgress = (ProgressBar) rootView.findViewById(R.id.webview_progress);

		mWebview = (WebView) rootView.findViewById(R.id.webview);
		mWebview.setWebViewClient(new MyWebViewClient());
		// JavaScript, DOM storage, plugins and the wide-viewport overview mode let full web pages
		// run and fit the dialog width.
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.getSettings().setDomStorageEnabled(true);
        
		// A URL takes priority over embedded HTML when both are present. With neither, the WebView
		// stays blank.
		if(mUrl != null) {
			mWebview.loadUrl(mUrl);
		} else if(mEmbed != null) {
			mWebview.loadData(mEmbed, "text/html; charset=UTF-8", null);
		}

		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is made visible on every update, so a later navigation shows it again,
				// and it is hidden once progress reaches 100.
				mProgress.setVisibility(View.VISIBLE);
				mProgress.setProgress(progress);
				if (progress == 100 && mProgress.isShown()) {
					mProgress.setVisibility(View.GONE);
				}
			}
		});

		View closeView = rootView.findViewById(R.id.webview_close);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses without passing a result. The base class still reports false when the
				// fragment detaches.
				dismiss();
			}
		});

		return rootView;
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL, and false lets it load
            // normally. A URL the listener consumes also closes the dialog with result true.
            if (mOverrideUrlLoadingListener != null && mOverrideUrlLoadingListener.onOverrideUrlLoading(url)) {
            		close(true);
            		return true;
            }
            return false;
        }
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mWebview != null) {
			// Pausing and loading a blank page stop the current page before destroy releases the
			// WebView. Nulling the field keeps a second call from touching the destroyed view.
			mWebview.onPause();
			mWebview.loadUrl("about:blank");
			mWebview.destroy();
			mWebview = null;
		}
	}
	
	/**
	 * Interface to manage on WebView override url loading
	 */
	public interface OnOverrideUrlLoadingListener {

		/**
		 * Called when you click on url link in Webview
		 * 
		 * @param url
		 * @return true if your listener return true then webview does not manage this url, otherwise false
		 */
		boolean onOverrideUrlLoading(String url);
	}
}
