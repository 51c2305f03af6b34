/*
 * Acts as the application object: on startup it publishes itself statically, links itself into
 * Common, caches the shared result and login singletons, and creates the DatabaseAdapter. It also
 * reads and upserts the single stored login row, and checks connectivity, recording the result in
 * global.crashData. In onCreate, global must be assigned before showConnection runs, because
 * showConnection writes through it.
 */
package com.pririra.activity;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.pririra.data.AccountInfo;
import com.pririra.data.SearchCriteria;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.GroupAccountResults;
import com.pririra.singletons.HotelAccountResults;
import com.pririra.singletons.HotelSearchResults;
import com.pririra.singletons.LoginObj;
import com.pririra.singletons.SelectedHotelHandler;
import com.pririra.utils.DatabaseAdapter;
import com.pririra.utils.LoggingExceptionHandler;
import com.squareup.leakcanary.LeakCanary;

public class MyApplication extends MultiDexApplication { 

	/**
	 * Assigned in onCreate, so getInstance returns null until the application has been created.
	 */
	private static MyApplication instance;
	private SearchCriteria mSearchCriteria ;

	private CheckRatesResults mCheckRatesResults = null;
	private HotelSearchResults mHotelSearchResults = null;
	private SelectedHotelHandler mSelectedHotelHandler = null;
	private GroupAccountResults mGroupAccountResults = null;
	private LoginObj mLoginObject = null;
	private HotelAccountResults mHotelAccountResults = null;
	private DatabaseAdapter db;
	/**
	 * Set in onCreate; getAppContext returns null before that point.
	 */
	private static Context context;
	public Common global;
	private boolean doUseLeakCanary = false;

	public static MyApplication getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {	
		super.onCreate();
		try{
	        instance = this;
	        
	        // When enabled and running inside the LeakCanary analysis process, every setup step
	        // below is skipped, including global and db.
	        if (doUseLeakCanary) {
	            if (LeakCanary.isInAnalyzerProcess(this)) {
	                // This process is dedicated to LeakCanary for heap analysis.
	                // You should not init your app in this process.
	                return;
	            }
	            LeakCanary.install(this);
	            System.out.println("IS USING LEAK CANARY");

	        }
	        System.out.println("MyApplication onCreate");
	    	if (global==null)
	    		global = Common.initInstance();
			else
				System.out.println("global already existed!!!!!!!!");

			// Runs before showConnection so that global is non-null when the connection state is
			// written into global.crashData.
			global.myApp=this;
	        context = getApplicationContext();
	        mSearchCriteria = SearchCriteria.getInstance();
	        db = new DatabaseAdapter(this);
	        
			showConnection();
			
		    mHotelSearchResults = HotelSearchResults.getInstance();
		    mCheckRatesResults = CheckRatesResults.getInstance();
	    	mSelectedHotelHandler = SelectedHotelHandler.getInstance();
	    	mGroupAccountResults = GroupAccountResults.getInstance();
	    	mLoginObject = LoginObj.INSTANCE;
	    	mHotelAccountResults = HotelAccountResults.getInstance();
	    	 
	    	new LoggingExceptionHandler(this);
			
			
		} catch(Exception ex ){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Lazily creates the adapter when onCreate did not get as far as assigning it.
	 */
	public DatabaseAdapter getDatabaseAdapter() {
		if (db == null)
			db = new DatabaseAdapter(this);
		return db;
	}
	
	public static Context getAppContext() {
		return MyApplication.context;
	}

	
	/**
	 * Copies columns 1 through 8 of the first login row into an AccountInfo by position; column 0
	 * is never read. With no rows, the string fields are set to empty and the int fields keep
	 * AccountInfo's defaults. On an exception, the partly filled account is still returned.
	 */
	public AccountInfo getLoginFromDb( ) {
		AccountInfo account = new AccountInfo();
		Cursor c = null;
		try {
			if (db==null)
				db = new DatabaseAdapter(this);

			db.open();
			c = db.getLogin();
			if (c.getCount() != 0) {
				c.moveToFirst();
				account.setUserName(c.getString(1));
				account.setPassword(c.getString(2));
				account.setAccountId(c.getString(3));
				account.setAccountType(c.getString(4));
				account.setHotelPushRequested(c.getInt(5));
				account.setAccountInfoSpare1(c.getInt(6));
				account.setAccountInfoSpare2(c.getInt(7));
				account.setAccountInfoSpare3(c.getString(8));
			} else {
				account.setUserName("");
				account.setPassword("");
				account.setAccountId("");
				account.setAccountType("");
				account.setAccountInfoSpare3("");
			}
			// The cursor and database are closed on success here, and in the catch block on
			// failure.
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (c!=null)
				c.close();
			if (db!=null)
				db.close();
		}
		return account;
	}


	/**
	 * Works as an upsert: it inserts the account when the login table has no rows and otherwise
	 * updates the existing row. It relies on db having already been created by onCreate or
	 * getDatabaseAdapter.
	 */
	public void saveAccountInfoToDb(AccountInfo account) {
   		System.out.println(" saveLogin");
   		Cursor c = null;
		try {
				db.open();
				c = db.getLogin();
				if (c.getCount() == 0)
					db.addLogin(account);
				else
					db.updateLogin(account);
				c.close();
				db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (c!=null)
				c.close();
			if (db!=null)
				db.close();
		
		}
	}
	
	
	/**
	 * Returns whether the active network is connected, while the wifi and mobile flags come from
	 * the network's type. A connected network of another type still triggers the toast: an active
	 * ethernet link gives isConnected true and both flags false, so the toast shows and true is
	 * returned.
	 */
	public boolean showConnection() {
		boolean is3g = false;
		boolean isWifi = false;
		boolean isConnected = false;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returning here leaves global.crashData untouched.
			if (connMgr == null) return false; 
			
			NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
			if (activeInfo != null && activeInfo.isConnected()) {
				isConnected = true;
			} else {
				isConnected = false;
			}
			
			
			NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
			if (netInfo != null) {
				if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					isWifi = true;
				} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					is3g = true;
				}
			}
	
			String msg = "is3g=" + is3g + "  and wifi=" + isWifi;
	
			if (!is3g && !isWifi) {
				Toast.makeText(getApplicationContext(), "Please make sure your Network Connection is ON ", Toast.LENGTH_LONG).show();
			}
			
			// Also runs after the toast, so the crash data reflects the latest check even when no
			// network is up.
			global.crashData.is3G=is3g;
			global.crashData.isWifi = isWifi;
			global.crashData.isConnected = isConnected;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isConnected;
	}
	 
	
}
