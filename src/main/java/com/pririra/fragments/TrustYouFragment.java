/*
 * Shows a hotel's review page inside a WebView. On resume the fragment configures the WebView and
 * calls updateUI. updateUI either renders the page from an ID already held in CheckRatesResults,
 * or fetches that ID with a Volley request whose response stores it and calls loadTrustYouData.
 * loadTrustYouData wraps the review URL in an iframe sized to the WebView in density-independent
 * pixels and loads it as inline HTML. A LoadingView overlay appears when a navigation starts and
 * is hidden 500 ms after a page finishes or fails, through one shared Handler and Runnable that
 * onPause and onStop cancel.
 */
package com.pririra.fragments;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.data.TrustYouIDResponse;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestTrustYou;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.Global;
import com.pririra.singletons.SelectedHotelHandler;

public class TrustYouFragment extends BaseFragment {
    
    /**
     * Bound in setupWebClient from mView, so it stays null until onResume has run with an activity
     * attached; onConfigurationChanged and loadTrustYouData dereference it directly.
     */
    private WebView mWebView;
    /**
     * Hotel code whose review ID was last received: the hpid used in the request, or the eanid
     * when no hpid was sent.
     */
    private String mHotelCodeDisplayed = null;
    /**
     * Shared by every stopActivityIndicator call; the Runnable below is created once, so each
     * repost schedules the same hide task and a single removeCallbacks clears them all.
     */
    private Handler mHideActivityHandler = new Handler();
    private Runnable mHideActivityRunnable;

    /**
     * Tag of the outstanding ID request, built as eanid + "|" + hpid, or null when none is
     * pending; it is used both to skip a duplicate request and to cancel a superseded one in the
     * Volley queue.
     */
    private String mRequestTagInProgress = null;


    public TrustYouFragment() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The name differs by mode, and the same accountServices flag makes sendGetTrustYouID
            // take the hotel ID from the hotel profile instead of the selection.
            if (glob.accountServices) {
                mFragmentName = FragmentID.TrustYouGroup.name();
            } else {
                mFragmentName = FragmentID.TrustYou.name();
            }

            setHasOptionsMenu(true);

        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "TrustYouFragment onCreate", 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) { 
        super.onActivityCreated(savedInstanceState);
        // The instance is not retained, so after recreation the delayed refresh in onCreateView is
        // what reloads the content.
        setRetainInstance(false);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mView = inflater.inflate(R.layout.hpwebview, container, false);

            // A saved state means the fragment is being rebuilt; the refresh is posted 500 ms
            // later rather than run here, because updateUI returns at once unless the fragment is
            // visible with an activity.
            if (savedInstanceState != null) {//came back to frag after some recreation
                updateUIAfterDelay();
            }

        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "TrustYouFragment onCreateView", 0);
        }
        return mView;
    }
    
    private void updateUIAfterDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                updateUI();
            }
        }, 500);
    }
        
    @Override
    public void onResume() {

        try {
            super.onResume();
            // Records the plain TrustYou name as the source even when mFragmentName is the group
            // variant.
            Global.setFromFragmentName(FragmentID.TrustYou.name());
            // The WebView is rebound and its client reinstalled on every resume, before updateUI
            // reads mWebView.
            setupWebClient();
            updateUI();

        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "TrustYouFragment onResume ", 1);
        }
   

    }

    @Override
    public void onStop() {
        // Dropping the pending hide task keeps it from touching the view after the fragment stops.
        if (mHideActivityHandler != null && mHideActivityRunnable != null) {
            mHideActivityHandler.removeCallbacks(mHideActivityRunnable);
        }
        super.onStop();
    }
    
    
    
    @Override
    public void onPause() {
        super.onPause();
        
        try {
            if (mHideActivityHandler != null && mHideActivityRunnable != null) {
                mHideActivityHandler.removeCallbacks(mHideActivityRunnable);
            }

        } catch (Exception e) {
            crashErrorHandling(e, "TrustYou onPause ", 1);
        }
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Width and height are final only after the new layout pass, so the reload waits for the
        // next global layout and then unregisters itself, running once per configuration change.
        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {

                displayWebViewSize();
                loadTrustYouData();
                mWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            
        });
        

    }

    
    /**
     * Finds and configures the WebView; when no activity is attached it returns early and mWebView
     * keeps whatever value it had before.
     */
    private void setupWebClient() {
        try {
            if (getActivity() == null) {
                return;
            }
            mWebView = (WebView) mView.findViewById(R.id.webview);

            mWebView.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.white));
            mWebView.setPadding(0, 0, 0, 0);
            mWebView.requestFocus(View.FOCUS_DOWN);

            // render the web view in software
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            WebSettings webSettings = mWebView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            // With the wide viewport off, the page's layout width follows the WebView's own width,
            // which is the width given to the iframe in loadTrustYouData.
            webSettings.setUseWideViewPort(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // handleUrlLoading always returns false, so every navigation shows the loading
                    // overlay, and returning false lets the WebView load the URL itself.
                    boolean handled = handleUrlLoading(view, url);
                    if (!handled) {
                        startActivityIndicator();
                    }
                    
                    return handled;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                    super.onPageStarted(view, url, facIcon);

                }
                
                // Request-based callback used from API 24; it takes the same path as the string
                // overload above.
                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    
                    boolean handled = handleUrlLoading(view, url);
                    if (!handled) {
                        startActivityIndicator();
                    }

                    return handled;
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse){
                    try {
                        stopActivityIndicator();   
                        // Only a 404 shows a message; any other HTTP error just hides the overlay.
                        if (errorResponse != null && errorResponse.getStatusCode() == 404) {
                            String errMsg = getString("NotAvailable");
                            displayToast(errMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        stopActivityIndicator();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onLoadResource (WebView view, String url) {
                    super.onLoadResource(view, url);

                    if (view.getProgress() == 100) {
                        Log.d("TrustYouFragment", "onLoadResource progress=100");
                    }
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    try {
                        stopActivityIndicator();

                        String baseStr = "";
                        // Below M the description stays empty but is still reported.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            baseStr = "onReceivedError Code = " + error.getErrorCode() + ", Desc=" + error.getDescription().toString() + ", url=" + request.getUrl().toString();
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

                private boolean handleUrlLoading(WebView view, String url) {
                    return false;
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    private void startActivityIndicator() {
        LinearLayout view = (LinearLayout)mView.findViewById(R.id.LoadingView);    
        view.setVisibility(View.VISIBLE); 
    }
    
    /**
     * Creates the handler and hide task only when they are absent, so repeated calls reuse one
     * Runnable.
     */
    private void initHideActivityRunnable() {
        if (mHideActivityHandler == null) {
            mHideActivityHandler = new Handler();
        }

        if (mHideActivityRunnable == null) {
            mHideActivityRunnable = new Runnable() {
                public void run() {

                    // The hide runs only while the fragment is visible and attached, since mView
                    // may belong to a detached fragment by the time the delay ends.
                    if (isVisible() && getActivity() != null) {
                        View view = mView.findViewById(R.id.LoadingView);
                        view.setVisibility(View.GONE);
                    }
                }
            };
        }
        
    }
    
    private void stopActivityIndicator() {
        initHideActivityRunnable();
        // The overlay stays up 500 ms after a load ends or fails.
        mHideActivityHandler.postDelayed(mHideActivityRunnable, 500);        
    }

    private void sendGetTrustYouID() {
        try {
            String hpid = SelectedHotelHandler.getInstance().getSelectedHpId();
            String eanid = SelectedHotelHandler.getInstance().getSelectedTnid();

            // Under accountServices the hpid comes from the hotel profile's request ID and
            // overrides the selected one; the eanid always comes from the selection.
            if (glob.accountServices) {
                hpid = CheckRatesResults.getInstance().getHotelProfile().getRequestHotelId();
            }

            // A request needs only one of the two IDs, and nothing is sent when both are null.
            if (eanid == null && hpid == null) {
                return;
            }
            
            // Example: eanid "123" and hpid null give the tag "123|null". A second call for the
            // same hotel while that request is pending returns early, while a call for another
            // hotel first cancels everything queued under the old tag.
            final String requestTag = eanid + "|" + hpid;

            if (mRequestTagInProgress != null) {
                if (mRequestTagInProgress.equalsIgnoreCase(requestTag)) {
                    return; //same request already in progress
                }
                //request for another hotel, cancel the previous one
                VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll(mRequestTagInProgress);
            }
            
            // Each parameter is left out when its ID is null; eanid "123" and hpid "45" make the
            // query end in "&eanid=123&hpid=45".
            String eanidParam = (eanid == null) ? "" : "&eanid=" + eanid;
            String hpidParam = (hpid != null)? "&hpid=" + hpid : "";
            final String requestHpid = hpid;


            final String url = "https://www.pririra.com/common/services/mobile/individual.cfc?method=GetTrustYouID" + eanidParam + hpidParam;
            VolleyRequestTrustYou trustYouIdRequest = new VolleyRequestTrustYou(url, TrustYouIDResponse.class, new Response.Listener<TrustYouIDResponse>() {
                @Override
                public void onResponse(TrustYouIDResponse mTrustYouIDResponse) {
                    // Clearing the tag on both success and error lets a later updateUI send a
                    // fresh request.
                    mRequestTagInProgress = null; //reset so new request can be done once done loading

                    if (mTrustYouIDResponse == null) {
                        return;
                    }

                    // Stores the response in the shared CheckRatesResults, where
                    // alreadyRetrievedTrustYou and getTYID read it afterwards.
                    CheckRatesResults.getInstance().setTrustYouResponse(mTrustYouIDResponse);
                    mHotelCodeDisplayed = (requestHpid!=null) ? requestHpid : eanid;
                    loadTrustYouData();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mRequestTagInProgress = null; //reset so new request can be done once done loading
                    error.printStackTrace();
                    System.out.println("onErrorResponse sendGetTrustYouID Error:  for url=" + url + error.getMessage());

                    String msg = glob.getString("ConnectionFailed") + " - " + glob.getString("PleaseTryLater");
                    displayToast(msg);

                    crashErrorHandling(null, error.getMessage(), 1);
                }
            });

            // The tag is recorded before queuing, so a call arriving before the response finds the
            // request in progress.
            mRequestTagInProgress = requestTag;
            trustYouIdRequest.setTag(mRequestTagInProgress);

            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(trustYouIdRequest);

        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "loadTrustYouData", 1);
        }
    }
    
    private void displayWebViewSize() {
    }
    
    /**
     * Asks the shared results whether an ID was already fetched for the currently selected eanid
     * and hpid.
     */
    private boolean alreadyRetrievedTrustYou() {
        
        String eanid = SelectedHotelHandler.getInstance().getSelectedTnid(); 
        String hpid = SelectedHotelHandler.getInstance().getSelectedHpId();
        return CheckRatesResults.getInstance().hasRetrievedTYID(eanid, hpid);
    }
    
    /**
     * Maps the app locale to the page's lang value: "pt_BR" becomes "pt-BR", "zh_TW" becomes
     * "zht", and any other locale keeps its first two letters, so "fr_FR" gives "fr". Any
     * exception, such as a null locale or one shorter than two characters, yields an empty code.
     */
    private String getTrustYouLanguageCode() {
        
        String mLangCode = "";
        try {
            mLangCode = glob.getLocaleForLanguage();
            if (mLangCode.equalsIgnoreCase("pt_BR")) {
                mLangCode = "pt-BR";
            } else if (mLangCode.equalsIgnoreCase("zh_TW")) {
                mLangCode = "zht";
            } else {
                mLangCode = mLangCode.substring(0, 2);
            }

        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "getTrustYouLanguageCode", 1);
            mLangCode = "";
        }
        
        return mLangCode;
    }
    
    private void loadTrustYouData() {
        try {
            //if visible and tyid is null or blank return error
            if (!isVisible() || getActivity() == null) {
                return;
            }

            String trustYouIDStr = CheckRatesResults.getInstance().getTYID();
            // A missing or blank ID clears the WebView and tells the user the reviews are
            // unavailable.
            if (trustYouIDStr == null || trustYouIDStr.isEmpty()) {

                mWebView.loadUrl("about:blank");  //clear screen
                String errMsg = getString("Sorry") + ", " + getString("NotAvailable");
                displayToast(errMsg);
                return;
            }

            
            String languageCode = getTrustYouLanguageCode();


            float webViewWidth = mWebView.getWidth();
            float webViewHeight = mWebView.getHeight();

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            // Pixel sizes become density-independent pixels for the iframe: a 1080 x 1500 px
            // WebView at density 3.0 gives 360 x 500. A width of 0, meaning no layout yet, selects
            // the 320 x 400 fallback for both sizes, even if the height is nonzero.
            if (webViewWidth == 0) {
                webViewHeight = 400;
            } else {
                webViewHeight = Math.round(webViewHeight/metrics.density);
            }

            if (webViewWidth == 0) {
                webViewWidth = 320;
            } else {
                webViewWidth = Math.round(webViewWidth/metrics.density);
            }


            
            String trustURL = "https://api.trustyou.com/hotels/" + trustYouIDStr + "/meta_review.html?lang=";
  
                  
            // The review page is embedded in an iframe sized like the WebView, with the language
            // code appended to the lang query.
            String urlString  = "<iframe src=\"" +  trustURL + languageCode + "\" allowtransparency=\"true\" frameborder=\"0\" height=\"" + Math.round(webViewHeight)  + "\" width=\"" + Math.round(webViewWidth) + "\"></iframe>";
            urlString = "<!DOCTYPE html><html><head><title>reviews</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0 \" /></head> <body><p>" + urlString + "</body></html>";

            System.out.print(urlString);
            if (mWebView != null) {
                mWebView.loadData(urlString, "text/html", "UTF-8");
            }

        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "loadTrustYouData", 1);
        }
    }
    
    @Override
    public void updateUI() {
        
        try {
            if (!isVisible() || getActivity() == null) {
                return;
            }

            // Three outcomes. If an ID was fetched and nothing is loaded yet, the page is
            // rendered. If an ID was fetched and content is already loaded, the unavailable
            // message is shown again only when the ID is blank. If no ID was fetched, the ID
            // request is sent and its response renders the page.
            if (alreadyRetrievedTrustYou()) {
                if (mWebView.getUrl() == null) {
                    loadTrustYouData();
                } else {
                    String trustYouIDStr = CheckRatesResults.getInstance().getTYID();
                    if (trustYouIDStr == null || trustYouIDStr.isEmpty()) {
                        String errMsg = getString("Sorry") + ", " + getString("NotAvailable");
                        displayToast(errMsg);
                    }
                }

            } else {
                sendGetTrustYouID();
            }

            displayWebViewSize();



        } catch (Exception e) {
            e.printStackTrace();
            crashErrorHandling(e, "TrustYouFragment updateUI ", 1);
        }


    }

}
