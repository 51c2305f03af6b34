/*
 * Lists the user's other hotels and, on a tap, fetches that hotel's summary before moving to the
 * counts screen. onResume decides whether the list is shown at all, reading the hotel count, the
 * logoff flag and the login data from LoginObj, and it pops the screen when there is nothing to
 * choose. A tap stores the row position in LoginObj, then a tagged Volley request fetches the
 * summary. A result is saved in HotelAccountResults and the counts fragment takes over, while an
 * empty result clears the selection again. onPause cancels requests that carry the same tag.
 */
package com.pririra.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririra.activity.Common;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestHotelSummary;
import com.pririra.response.HotelSummaryResponse;
import com.pririra.response.LoginResponse;
import com.pririra.singletons.HotelAccountResults;
import com.pririra.singletons.LoginObj;

import java.util.HashMap;
import java.util.Map;

import static com.pririra.data.ConstantsKt.NO_SELECTION;

/**
 * Lets a user with several hotel accounts pick the hotel to work with.
 */
public class HotelChoiceFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Filled by findAllViewsById on each resume that shows the list; it stays null if onResume
	 * popped the screen instead.
	 */
	private ListView hotelList; 
	private ProgressBar mProgressBar;
	
	// Fragment lifecycle methods
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			mFragmentName = FragmentID.HotelChoice.name();
			setHasOptionsMenu(true);
			// Retaining the instance keeps these fields across configuration changes, while the
			// view itself is inflated again in onCreateView.
			setRetainInstance(true);
		} catch (Exception e) {
			e.printStackTrace();
			crashErrorHandling(e, "HotelChoiceFragment onCreate", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		try	{
			mView = inflater.inflate(R.layout.hpotherhotel, parent, false);
		} catch (Exception e) {						
			e.printStackTrace();
			crashErrorHandling(e, "HotelChoiceFragment onCreateView", 0);
		}						
		return mView;
	}

	@Override
	public void onPause() {
		super.onPause();
		try	{
			if( getActivity() != null && getActivity().getApplicationContext() != null ) {
				// Cancelling by the tag set in sendHotelSummaryRequest stops a pending reply from
				// running its listener after the screen has paused.
				VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll("HotelSummary");
			}
			// Hides the spinner so that a cancelled request does not leave it showing when the
			// screen returns.
			mProgressBar.setVisibility(View.INVISIBLE);			
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
	
	@Override	
	public void onResume() {
		try	{
			super.onResume();
					
			glob = Common.getInstance();
			// With one hotel or fewer there is nothing to choose, and after logoff or without
			// login data the list cannot be built, so each of these cases leaves the screen.
			if (LoginObj.getNumberHotels() <= 1 || LoginObj.isLogoffPressed() || LoginObj.getLoginResponse() == null
					|| LoginObj.getLoginResponse().getHotelAccountIDArray() == null) {
				popDelayed();
			} else {
				// Views are looked up again here because onCreateView may have inflated a fresh
				// mView.
				findAllViewsById();				
				mProgressBar.setVisibility(View.INVISIBLE);						
				TextAdapter adapter = new TextAdapter((AppCompatActivity)getActivity());
				hotelList.setAdapter(adapter);
				hotelList.setOnItemClickListener(this);	
				setTitle();																	
			}
		} catch (Exception e) {
			crashErrorHandling(e, "HotelChoiceFragment onResume ", 0);
		}
	}
	
	// Data Functions
    // //////////////////////////////////////////////////////////////////////////////////////////////////	
	private void setTitle() {
		String title = getString("SelectHotel");
		// On tablets the current hotel name from LoginObj replaces the SelectHotel text when one
		// is set.
		if(glob.isTablet(getActivity()) == true) {
			String hotelName =  LoginObj.getHotelName();
			if (hotelName != null){ title = hotelName; }
		}
		mCallbacks.setTitle(title);		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is stored before the request so the summary call is made for that hotel;
		// for example, tapping the third row stores 2.
		LoginObj.setSelectedOtherHotelIndex(position);	
		sendHotelSummaryRequest();
	}
	
    private void sendHotelSummaryRequest() {
        try {
            mProgressBar.setVisibility(View.VISIBLE);
            final HotelAccountResults hotelAccount = HotelAccountResults.getInstance();
			final String locale = Common.getInstance().getLocaleForLanguage();

            Map<String, String> params = new HashMap<String, String>();
			String accountID = LoginObj.getAccountID();
			String accountType = LoginObj.getAccountType();	        
			if(accountID == null) {
				displayToast(getString("PleaseGoBackLogin"));
				return;
			}
			params.put("Account_ID", accountID);
			params.put("Account_Type", accountType);			
			// The version is sent with an "a" prefix, and the locale goes both into this map and
			// into the URL query.
			params.put("Version", "a" + Common.getInstance().appVersion);
			params.put("Locale", locale);

			VolleyRequestHotelSummary volleyRequest =
					new VolleyRequestHotelSummary("https://www.bookingdesk.example/Common/Services/Mobile/AccountServices.cfc?method=GetHotelSummary&Locale=" + locale, HotelSummaryResponse.class,
												  params,
												  new Response.Listener<HotelSummaryResponse>() {
													  @Override
													  public void onResponse(HotelSummaryResponse hotelSummaryResponse) {
														  mProgressBar.setVisibility(View.INVISIBLE);
														  if (hotelSummaryResponse == null) {
															  // An empty reply undoes the stored choice, so no
															  // hotel stays selected.
															  LoginObj.setSelectedOtherHotelIndex(NO_SELECTION);
															  displayToast(getString("NoResultsFound"));
														  } else {
															  getResources().getBoolean(R.bool.isTablet);
															  hotelAccount.setHotelSummaryResponse(hotelSummaryResponse);
															  // The summary must be stored before the switch,
															  // because HotelMainCountsFragment pops itself when
															  // HotelAccountResults holds no summary.
															  mCallbacks.switchFragment(FragmentID.HotelMainCounts.name());
														  }
														  setTitle();
													  }
												  },
												  // Error listener
												  new Response.ErrorListener() {
													  @Override
													  public void onErrorResponse(VolleyError error) {
														  showMessage(getString("Sorry"), "\n\n" + getString("PleaseTryLater"));
														  mProgressBar.setVisibility(View.INVISIBLE);
													  }
												  });
            // Must match the tag cancelled in onPause.
            volleyRequest.setTag("HotelSummary");
            VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(volleyRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Get references to each of the views we need to work with so we only have to do it once.
	 */
	private void findAllViewsById() {
		hotelList = (ListView) mView.findViewById(R.id.OtherHotelList);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.ProgressBarTop);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// We have a listview with 2 types so override the required adapter functions
	// //////////////////////////////////////////////////////////////////////////////////////////////
	class TextAdapter extends ArrayAdapter<Object> {
		final AppCompatActivity context;
		/**
		 * Read once when the adapter is built, so later changes in LoginObj do not reach the rows
		 * drawn from this array.
		 */
		LoginResponse.OtherHotel[] mOtherHotels =  LoginObj.getOtherHotelArray(); 
		TextAdapter(AppCompatActivity context) {
			super(context, R.layout.hpotherhotelrow, LoginObj.getOtherHotelArray());
			this.context = context;
		};

		@Override
		public int getCount() {		
			// The row count comes from getNumberHotels while getView indexes mOtherHotels, so the
			// array must hold at least that many entries.
			return LoginObj.getNumberHotels();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final ViewHolderOtherHotel holder;
			View row = convertView;
			
			// A recycled row reuses the holder kept in its tag, which skips inflation and the view
			// lookups.
			if (row == null) {
				holder = new ViewHolderOtherHotel();				
				LayoutInflater inflater = LayoutInflater.from(context);
				row = inflater.inflate(R.layout.hpotherhotelrow, parent, false);
				holder.hotelName = (TextView) row.findViewById(R.id.HotelName);				
				holder.hotelAddress = (TextView) row.findViewById(R.id.Address);
				row.setTag(holder);
			} else {
				holder = (ViewHolderOtherHotel) row.getTag();
			}
			holder.hotelName.setText(mOtherHotels[position].hotelName);															
			holder.hotelAddress.setText(mOtherHotels[position].hotelAddress);									
			return row;
		}

		private class ViewHolderOtherHotel {
			TextView hotelName;
			TextView hotelAddress;
		}
	}
}
