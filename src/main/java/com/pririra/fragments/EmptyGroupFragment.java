/*
 * Summary screen shown when there are no group requests. On each resume it sets the screen title,
 * finds its two views, fills in localized text, sets fonts and wires the button. The button puts a
 * request-posting URL into the shared Common object, then asks the host to switch to the WebView
 * screen.
 */
package com.pririra.fragments;

import android.content.ActivityNotFoundException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pririra.activity.R;
import com.pririra.data.FragmentID;

public class EmptyGroupFragment extends BaseFragment{
	
	private Button newRequestButton;
	private TextView noRequestsText;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		try
		{
			super.onCreate( savedInstanceState );
			mFragmentName = FragmentID.EmptyGroup.name();
			setHasOptionsMenu( true );
			// Keeps the instance across configuration changes; the view fields are looked up again
			// on each resume.
			setRetainInstance(true);
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			crashErrorHandling( ex, "EmptyGroupFragment onCreate", 0 );
		}
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		try
		{	
			mView = inflater.inflate( R.layout.hpemptygroupsummary, container, false );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			crashErrorHandling( ex, "EmptyGroupFragment onCreateView", 0 );
		}
		return mView;
	}
	
	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			
			// Set activity bar title
			String summaryTitle = getString( "Summary" );
			// mCallbacks is used here without a null check, so a missing host callback throws and
			// is reported by the catch below.
			mCallbacks.setTitle( summaryTitle );
			// Must run first, because initLocalizedStrings, setupFonts and setupListeners all use
			// the view fields it sets.
			findAllViewsById();
			initLocalizedStrings();
			setupFonts();
			setupListeners();
		}
		catch( Exception ex )
		{
			crashErrorHandling( ex, "EmptyGroupFragment onResume ", 1 );
		}
	}
	
	private void setupListeners()
	{
		newRequestButton.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick( View v ) 
			{
				try
				{
					// The URL adds a locale taken from glob.getLocaleForLanguage(). It is stored
					// before the switch, so it is already set when the WebView fragment is
					// requested.
					glob.webViewUrlStr = "https://www.bookingsite.example/Group/Post.htm?sc=androidApp&isMobile&locale="+glob.getLocaleForLanguage();
					mCallbacks.switchFragment(FragmentID.WebView.name());
				} 
				catch( ActivityNotFoundException e )
				{
					Log.e( mFragmentName, "newrequestpage failed.. no ativity found" );
				} 		
			}
		}); 
	}
		
	private void initLocalizedStrings()
	{
		String noGroupRequests = getString( "NoGroupRequests" );
	    noRequestsText.setText( noGroupRequests );

	    String newGroupRequest = getString( "NewGroupRequest" );
	    newRequestButton.setText( newGroupRequest );
	}
	
	private void findAllViewsById()
	{
		// Both lookups use mView from onCreateView; if inflation failed, mView is null and this
		// throws into onResume's catch.
		newRequestButton =(Button) mView.findViewById( R.id.submitNewButton );
	    
	    noRequestsText =(TextView) mView.findViewById( R.id.NoRequestsText ); 	
	}
	
	private void setupFonts()
	{
		// Both views share the semibold font from glob.
		Typeface tfSemiBold = glob.getFontSemibold();  
	    
	    newRequestButton.setTypeface( tfSemiBold );
	    noRequestsText.setTypeface( tfSemiBold );
	}	
}
