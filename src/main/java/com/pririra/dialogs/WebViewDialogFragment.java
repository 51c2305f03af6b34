/*
 * Shows a web page in a frameless dialog, with a loading overlay that covers the page while it
 * loads. newInstance puts the URL into the fragment arguments and onCreate reads it back.
 * onCreateDialog inflates the layout, sets up the WebView client, then loads the URL and shows the
 * overlay. Page-finished, error and SSL-error callbacks all schedule the overlay to hide half a
 * second later through one shared Handler and Runnable. onPause and onStop remove any hide that is
 * still pending.
 */
package com.pririra.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pririra.activity.R;

public class WebViewDialogFragment extends BaseDialogFragment
{
	/**
	 * Read from the arguments in onCreate. If no URL was given it stays null; updateUI then
	 * reports this but still passes it to loadUrl.
	 */
	private String mUrlStr;
	private WebView mWebView;
	private View mView;
	/**
	 * Created along with the fragment, so it posts to the looper of the thread that constructs the
	 * fragment. A null check in initHideActivityIndicatorRunnable recreates it if it is ever
	 * cleared.
	 */
	private Handler mHideActivityIndicatorHandler = new Handler();
	/**
	 * Built once and then reused, so removeCallbacks in onPause and onStop cancels the same
	 * instance that stopActivityIndicator posted.
	 */
	private Runnable mHideActivityIndicatorRunnable;

	public static WebViewDialogFragment newInstance( String url )
	{
		WebViewDialogFragment fragment = new WebViewDialogFragment();
		Bundle args = new Bundle();
		// The key "url" must match the one that onCreate reads back.
		args.putSerializable( "url", url );
		fragment.setArguments( args );
		return fragment;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		if( getArguments() != null )
		{
			mUrlStr = (String) getArguments().getSerializable( "url" );
		}

		// Asks for no frame and the device default theme, so the dialog adds no border of its own
		// around the web content.
		setStyle( STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault );
	}

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		// Build the dialog
		LayoutInflater m_inflater = getActivity().getLayoutInflater();
		// Inflated with no parent, because the AlertDialog becomes its container through setView.
		mView = m_inflater.inflate( R.layout.hpwebview, null, false );
		mWebView = (WebView) mView.findViewById( R.id.webview );

		// The client must be set up before updateUI calls loadUrl; otherwise onPageFinished for
		// the first page would not reach stopActivityIndicator and the overlay would stay visible.
		setupWebClient();
		updateUI();

		// Build the view in the dialog
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder( getActivity() );
		alertDialog.setView( mView );

		return alertDialog.create();
	}

	public void onPause()
	{
		super.onPause();

		try
		{
			// The runnable stays null until the first page finish or error, so there may be
			// nothing to cancel yet.
			if( mHideActivityIndicatorHandler != null && mHideActivityIndicatorRunnable != null )
			{
				mHideActivityIndicatorHandler.removeCallbacks( mHideActivityIndicatorRunnable );
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			crashErrorHandling( ex, "WebViewFragment onPause ", 1 );
		}
	}

	@Override
	public void onStop()
	{
		try
		{
			if( mHideActivityIndicatorHandler != null && mHideActivityIndicatorRunnable != null )
			{
				// Cancelling here stops a posted hide from running mView.findViewById after the
				// fragment has stopped.
				mHideActivityIndicatorHandler.removeCallbacks( mHideActivityIndicatorRunnable );
			}

			super.onStop();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	private void sendResult( int resultCode )
	{
		if( getTargetFragment() != null )
		{
			getTargetFragment().onActivityResult( getTargetRequestCode(),
							0, new Intent() );
		}
	}

	private void setupWebClient()
	{
		try
		{
			if( mWebView != null )
			{
				// Set the background to white
				if( getActivity() != null )
				{
					mWebView.setBackgroundColor( ContextCompat.getColor( getActivity(), R.color.white ) );
				}

				// Show the entire (horizontal) width when loading a page
				mWebView.getSettings().setLoadWithOverviewMode( true );
				// Together with overview mode and single-column layout, this fits the page to the
				// dialog's width instead of a wide desktop viewport.
				mWebView.getSettings().setUseWideViewPort( false );
				mWebView.getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.SINGLE_COLUMN );

				// Remove any padding from the scroll view
				mWebView.setPadding( 0, 0, 0, 0 );

				// Use software rendering for the web view
				mWebView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
				mWebView.getSettings().setJavaScriptEnabled( true );
				mWebView.setWebViewClient( new WebViewClient()
				{

					@SuppressWarnings("deprecation")
					@Override
					public boolean shouldOverrideUrlLoading( WebView view, String url )
					{
						super.shouldOverrideUrlLoading( view, url );
						// Returning false lets each navigation load inside this same WebView
						// instead of being passed out to another app.
						return false; // Always let the WebView handle the URL
					}

					@TargetApi(24)
					@Override
					public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request )
					{
						super.shouldOverrideUrlLoading( view, request );
						return false; // Always let the WebView handle the URL
					}

					@Override
					public void onPageFinished( WebView view, String url )
					{
						// Only schedules the hide; the overlay disappears 500 ms later.
						stopActivityIndicator();
					}

					@TargetApi(23)
					@Override
					public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error )
					{
						try
						{
							stopActivityIndicator();
							String errInfo = "";

							// Below API 23 this callback is not used, so errInfo stays empty and
							// an empty message is passed on.
							if( Build.VERSION.SDK_INT >= 23 )
							{
								errInfo = "webviewDialog onReceivedError " +
												"Code = " + error.getErrorCode() + ", " +
												"Desc=" + error.getDescription().toString() + ", " +
												"url=" + request.getUrl().toString();
							}

							// No exception object exists here, so null is passed with only the
							// descriptive text.
							crashErrorHandling( null, errInfo, 1 );
						}
						catch( Exception ex )
						{
							ex.printStackTrace();
						}
					}

					@Override
					public void onReceivedSslError( WebView view, SslErrorHandler handler, SslError error )
					{
						stopActivityIndicator();
						// Cancelling the handler abandons the load of the page that failed SSL
						// checks, and the overlay is hidden as well.
						handler.cancel();
						return;
					}
				} );
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			crashErrorHandling( ex, "WebViewDialog setupWebClient ", 1 );
		}
	}

	private void updateUI()
	{
		try
		{
			if( mUrlStr == null )
			{
				crashErrorHandling( null, "WebViewDialog has no URL input", 0 );
			}

			// loadUrl returns before the page loads, so the overlay is shown first and
			// onPageFinished hides it afterwards.
			mWebView.loadUrl( mUrlStr );
			startActivityIndicator();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			crashErrorHandling( ex, "WebViewDialog updateUI ", 0 );
		}
	}

	private void startActivityIndicator()
	{
		try
		{
			// Looks up the overlay view fresh on each call. If the id is missing, the cast or
			// setVisibility throws and the catch reports it.
			LinearLayout loadingLayout = (LinearLayout) mView.findViewById( R.id.LoadingView );
			loadingLayout.setVisibility( View.VISIBLE );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			crashErrorHandling( ex, "WebViewDialogFrag startActivityInd", 1 );
		}
	}

	private void initHideActivityIndicatorRunnable()
	{
		try
		{
			if( mHideActivityIndicatorHandler == null )
			{
				mHideActivityIndicatorHandler = new Handler();
			}

			if( mHideActivityIndicatorRunnable == null )
			{
				mHideActivityIndicatorRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						// GONE removes the overlay from layout entirely, so the WebView takes its
						// space.
						View loadingLayout = mView.findViewById( R.id.LoadingView );
						loadingLayout.setVisibility( View.GONE );
					}
				};
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	private void stopActivityIndicator()
	{
		try
		{
			initHideActivityIndicatorRunnable();
			// Both onReceivedError and onPageFinished can fire for one load, so the same runnable
			// may be posted twice; each run only sets GONE, so the second run changes nothing.
			mHideActivityIndicatorHandler.postDelayed( mHideActivityIndicatorRunnable, 500 );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
}
