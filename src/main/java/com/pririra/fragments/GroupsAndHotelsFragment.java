/*
 * Account home screen shared by group and hotel accounts. onCreate picks the fragment name from
 * the login's account type, and onResume sets the large label to the localized My Account text in
 * the medium font.
 */
package com.pririra.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.singletons.LoginObj;

public class GroupsAndHotelsFragment extends BaseFragment
{
	public GroupsAndHotelsFragment()
	{}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Group accounts register as AccountsGroup and all others as AccountsHotel.
			if(LoginObj.isGroupAccountType() == true)
				mFragmentName = FragmentID.AccountsGroup.name();
			else
				mFragmentName = FragmentID.AccountsHotel.name();

			setHasOptionsMenu(true);
			setRetainInstance(true);
		}
		catch(Exception e){e.printStackTrace();crashErrorHandling(e,"GroupsAndHotels onCreate", 0);}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		try
		{
		mView = inflater.inflate(R.layout.hpgroupsandhotels, container, false);
		}
		catch(Exception e){e.printStackTrace();crashErrorHandling(e,"GroupsAndHotels onCreateView", 0);}
		return mView;
	}
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// If inflation failed, mView is null and the exception goes to crashErrorHandling.
			TextView textView = (TextView)mView.findViewById(R.id.BigLabel);
			textView.setTypeface(glob.getFontMedium());
		
			textView.setText(getString("MyAccount"));
		}
		catch(Exception e){crashErrorHandling(e,"GroupsAndHotels onResume", 1);}
	}
}
