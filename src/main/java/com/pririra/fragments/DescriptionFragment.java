/*
 * Shows the description text kept in the Common singleton, in a single TextView set in the regular
 * font. The text is read again and redrawn on each resume, so changes made elsewhere appear the
 * next time the screen returns to the front.
 */
package com.pririra.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririra.activity.Common;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;

public class DescriptionFragment extends BaseFragment{
	
	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		try
		{		
			mFragmentName = FragmentID.Description.name();
			setHasOptionsMenu( true );
			// The fragment instance survives configuration changes, but onCreateView still
			// inflates a new view each time.
			setRetainInstance(true);
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			crashErrorHandling( ex, "DescriptionFragment onCreate", 0 );
		}
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		super.onCreateView( inflater, container, savedInstanceState );	
		try
		{	
			mView = inflater.inflate( R.layout.hpdescription, container, false);	
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			crashErrorHandling( ex, "DescriptionFragment onCreateView", 0 );
		}
		return mView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// Runs after onCreateView has set mView, which updateUI needs in order to find the
			// TextView.
			updateUI();
		}
		catch( Exception ex )
		{
			crashErrorHandling( ex, "DescriptionScreen onCreate", 0 );
		}
	}
		
	public void updateUI()
	{
		// glob is fetched again on each call, so the text always comes from the current singleton.
		glob = Common.getInstance();
		String descriptionStr = glob.descriptionText;
				
		TextView descriptionTV = (TextView) mView.findViewById( R.id. description );
		descriptionTV.setTypeface(glob.getFontRegular());
		descriptionTV.setText( descriptionStr );
	}
	
}
