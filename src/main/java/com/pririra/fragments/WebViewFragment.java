/*
 * Loads the URL held in glob.webViewUrlStr into a WebView with a loading overlay. onCreateView
 * copies the URL into mUrl, and onResume configures the WebView client before updateUI starts the
 * load and shows the overlay. The client hides the overlay 500 ms after the page finishes or
 * fails, using one shared Handler and Runnable that onPause and onStop cancel.
 */
package com.pririra.fragments;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pririra.activity.R;
import com.pririra.data.FragmentID;

public class WebViewFragment extends BaseFragment {

	private WebView mWebView;
	private Handler mHideActivityIndicatorHandler = new Handler();
	private Runnable mHideActivityIndicatorRunnable;
	private String mUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        try {
            super.onCreateView(inflater, parent, savedInstanceState);
            mView = inflater.inflate(R.layout.hpwebview, parent,false);
            setHasOptionsMenu(true);
            setRetainInstance(true);

            mFragmentName = FragmentID.WebView.name();

            // The URL is read each time the view is created, so a recreated view picks up the
            // current glob.webViewUrlStr.
            mUrl = glob.webViewUrlStr;

        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "WebViewFragment onCreateView", 1);
        }

        return mView;
    }
	
	
	@Override
	public void onResume() {
		
		try {
			super.onResume();
			// Client setup must come first, because updateUI uses the mWebView that setupWebClient
			// binds.
			setupWebClient();
            updateUI();

		} catch (Exception e) {
			e.printStackTrace();
            crashErrorHandling(e, "WebViewFragment onResume ", 0);
		}

	}
	

	@Override
	public void onPause() {
        super.onPause();
        
        try {
            // Cancels a pending hide so it does not run against the view while the fragment is
            // paused.
            if (mHideActivityIndicatorHandler != null && mHideActivityIndicatorRunnable != null) {
                mHideActivityIndicatorHandler.removeCallbacks(mHideActivityIndicatorRunnable);
            }
        } catch (Exception e) {
            crashErrorHandling(e, "WebViewFragment onPause ", 1);
        }
	}
	
	
	@Override
	public void onStop()
	{
		try {
			
			if (mHideActivityIndicatorHandler != null && mHideActivityIndicatorRunnable != null) {
				mHideActivityIndicatorHandler.removeCallbacks(mHideActivityIndicatorRunnable);
			}

			super.onStop();

			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}
	

	private void setupWebClient() {

		try {



			mWebView = (WebView) mView.findViewById(R.id.webview);
            if (getActivity() != null) {
                mWebView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            mWebView.getSettings().setLoadWithOverviewMode(true);
            // A wide viewport together with overview mode lets pages that declare their own
            // viewport width be zoomed out to fit the screen.
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


            mWebView.setPadding(0, 0, 0, 0);
            // render the web view in software
	        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false lets the WebView follow every link itself; unlike the review
					// fragment, these navigations do not show the overlay again.
					super.shouldOverrideUrlLoading(view, url);
					return false;
				}
				
				@TargetApi(Build.VERSION_CODES.N)
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    super.shouldOverrideUrlLoading(view, request);
                    return false;
				}
	
				@Override
				public void onPageFinished(WebView view, String url) {
                    stopActivityIndicator();
				}

				@TargetApi(Build.VERSION_CODES.M)
				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    try {
                        stopActivityIndicator();

                        // The default report names mUrl. From M on, an ERR_UNKNOWN_URL_SCHEME
                        // error shows a toast and keeps that default, while any other error
                        // replaces it with the code, description and failing URL; either way the
                        // error is reported.
                        String baseStr = "WebView onReceivedError globUrl=" + mUrl;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String errorDescription = error.getDescription().toString();
                            if (errorDescription.contains("ERR_UNKNOWN_URL_SCHEME")) {
                                displayToast("Cannot open app from here");
                            } else {
                                baseStr = "webview onReceivedError Code = " + error.getErrorCode() + ", Desc=" + error.getDescription().toString() + ", url=" + request.getUrl().toString();
                            }

                        }

                        crashErrorHandling(null, baseStr, 1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    stopActivityIndicator();
                    // Cancelling refuses to load a page with a certificate error instead of
                    // proceeding.
                    handler.cancel(); //don't bother displaying bad ssl page
                }
				
				
			});
			
		} catch (Exception e) {
			e.printStackTrace();
            crashErrorHandling(e, "WebView setupWebClient ", 1);
		}	
	}
	
	
	private void startActivityIndicator() {
		LinearLayout view = (LinearLayout) mView.findViewById(R.id.LoadingView);    
		view.setVisibility(View.VISIBLE); 	
	}
	
	
	/**
	 * Creates the handler and hide task only when they are absent, so every stopActivityIndicator
	 * posts the same Runnable and removeCallbacks clears them all.
	 */
	private void initHideActivityIndicatorRunnable() {
		if (mHideActivityIndicatorHandler == null) {
			mHideActivityIndicatorHandler = new Handler();
		}

		if (mHideActivityIndicatorRunnable == null) {
			mHideActivityIndicatorRunnable = new Runnable() {
				public void run() {

					// The overlay is hidden only while the fragment is visible.
					if (isVisible()) {
						mView.findViewById(R.id.LoadingView).setVisibility(View.GONE);
					}
				}
			};
		}

	}
	
	private void stopActivityIndicator() {
				
		try {
			initHideActivityIndicatorRunnable();
			// The overlay stays up 500 ms after the page finishes or fails.
			mHideActivityIndicatorHandler.postDelayed(mHideActivityIndicatorRunnable, 500);
		
		} catch (Exception e) {
			e.printStackTrace();
		}		

	}

	@Override
	public void updateUI() {

		try {
		
			// Without a URL the fragment asks to be popped after a delay.
			if (mUrl == null) {
				System.out.println("webViewFrag url is null in updateUI so pop");
				popDelayed();
			}

			mWebView.loadUrl(mUrl);
		
			// The overlay appears once the load has started and is hidden by onPageFinished or one
			// of the error callbacks.
			startActivityIndicator();

		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "WebViewFragment updateUI ", 0);
		}
	}
	
	
}
