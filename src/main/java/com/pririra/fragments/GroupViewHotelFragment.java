/*
 * Shows the details of the group hotel held in GroupAccountResults: name, address, star rating,
 * text rows built from the GroupHotel and the selected GroupBid, a large photo in a WebView and
 * four thumbnails. Each resume binds the views, fills localized labels and row texts, and wires
 * listeners. It then either shows thumbnails from photos already retrieved or requests the photo
 * list through Volley. Thumbnails load one at a time: GetPhotoTask downloads the image for
 * nextThumbnailToLoad in the background, and didFetchPhoto places it and starts the next task.
 * Tapping a row either opens the description screen with the row's long text, or stores a
 * HotelProfile in CheckRatesResults and opens the photo, map or review screen.
 */
package com.pririra.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririra.activity.Common;
import com.pririra.activity.MyApplication;
import com.pririra.activity.R;
import com.pririra.data.FragmentID;
import com.pririra.data.HotelData;
import com.pririra.data.HotelIdTypeID;
import com.pririra.data.HotelProfile;
import com.pririra.messaging.VolleyHandler;
import com.pririra.request.VolleyRequestGroupHotelPhotos;
import com.pririra.response.GroupBid;
import com.pririra.response.GroupHotel;
import com.pririra.response.GroupHotelPhoto;
import com.pririra.response.GroupHotelPhotosResponse;
import com.pririra.response.LoginResponse;
import com.pririra.singletons.CheckRatesResults;
import com.pririra.singletons.Global;
import com.pririra.singletons.GroupAccountResults;
import com.pririra.singletons.LoginObj;
import com.pririra.singletons.SelectedHotelHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GroupViewHotelFragment extends BaseFragment {
	private TextView         hotelName,hotelAddress,hotelCityState, hotelArea;
	private TextView         starsLabel, attractionsLabel, descriptionLabel,attractions, description;
	private TextView		 amenitiesLabel, addInfoLabel,policiesLabel,airport,agree, expenses,amenities,additional,pets;
	private TextView		mapHeader,	petFriendlyHeader, reviewHeader;
	private ImageView        stars1,stars2,stars3,stars4,stars5;
	private WebView           bigImage;
	private ImageView         thumbNail1,thumbNail2,thumbNail3,thumbNail4;
	private LinearLayout      photoRow,nameRow, descRow,attractionsRow,ammenitiesRow, reviewRow, mapRow, petRow,addInfoRow, airportRow, policyExpensesRow, agreementRow;
	/**
	 * Index, 0 to 3, of the thumbnail being fetched; GetPhotoTask reads it and didFetchPhoto
	 * advances it, and showFourPhotos resets it to 0 to start a new chain.
	 */
	private int               nextThumbnailToLoad = 0;
	private ProgressBar		  mProgressBar;
	/**
	 * Tag of the last photo request sent, used by onPause to cancel it through the shared queue;
	 * null until the first request goes out.
	 */
	private String 			  mRequestTagInProgress;

	@Override
	public void onCreate( Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			mFragmentName = FragmentID.GroupViewHotel.name();
			setHasOptionsMenu(true);
			// Keeps this fragment object when the activity is re-created, so fields such as the
			// thumbnail index survive a configuration change.
			setRetainInstance(true);
		} catch (Exception e) {
			e.printStackTrace();
			this.crashErrorHandling(e, "GroupViewHotelFragment onCreate", 0);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// If inflation throws, the error is reported and mView is returned unchanged; onResume
			// returns early when it is still null.
			mView = inflater.inflate(R.layout.hpgroupviewhotelinfo,container,false);
		} catch (Exception e) {
			e.printStackTrace();
			this.crashErrorHandling(e, "GroupViewHotelFragment onCreateView", 0);
		}
		return(mView);
	}
	
    
	public void onResume() {
		try {
			super.onResume();
			glob= Common.getInstance();
			// Without a selected group hotel there is nothing to display, so the screen leaves
			// through popDelayed instead of filling views.
			if (GroupAccountResults.getInstance().getGroupHotel() == null) {
					System.out.println("GroupViewHotel groupAccount groupHotel is null! Not Persisting");
					popDelayed();
			} else {
					if (mView == null) {
						return;
					}
					// Views must be bound before the label, view, listener and background steps
					// below, because each of them dereferences these fields.
					findAllViewsById();
					initLocalizedStrings();
					// When the mini map is already on the back stack the map row is hidden, so
					// this screen does not offer to open the map again.
					if (isScreenOnBackStack(FragmentID.MiniMap.name())) {
						 mapRow.setVisibility(View.GONE);
					} 
					else {
						 mapRow.setVisibility(View.VISIBLE);
					}
					setupView();
					String hotelId = GroupAccountResults.getInstance().getGroupHotel().getHotelId();
					mProgressBar.setVisibility(View.GONE);
					setupListeners();
					resetRowBackgrounds();
					// Photos already cached for this hotel id are shown at once; otherwise the
					// request below fetches them and its listener shows them.
					if (GroupAccountResults.getInstance().hasRetrievedHotelPhotos(hotelId)) {
						showFourPhotos();
					} else {
						sendHotelPhotosRequest();
					}
			}

		} catch (Exception e) {
			this.crashErrorHandling(e, "GroupViewHotelFragment onResume ", 0);
		}
	}

	/**
	 * Refreshes the texts and photos of the current group hotel without rebinding views, so it
	 * relies on onResume having run findAllViewsById; sendHotelPhotosRequest returns early when
	 * this hotel's photos were already retrieved.
	 */
	public void updateUI() {
		setupView();
		sendHotelPhotosRequest();
		resetRowBackgrounds();

	}
	
	@Override	
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Cancelling the pending photo request keeps its listener from touching this screen's
			// views after it is left.
			if (mRequestTagInProgress != null) {  
				VolleyHandler.getInstance(MyApplication.getAppContext()).getRequestQueue().cancelAll(mRequestTagInProgress);
				mProgressBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the logged-in user's name, account type and id, and the group hotel's name, city and
	 * state, to the method name before the base handler reports it; the finally block sends the
	 * report even if gathering that context throws.
	 */
	@Override
	protected void crashErrorHandling(Exception error, String methodName,
									  int severity) {
		try {
			LoginResponse loginResponse = LoginObj.getLoginResponse();
			if (loginResponse != null) {
				methodName  += "\n user="+loginResponse.getUserName()+" type="+loginResponse.getAccountType()+" id="+loginResponse.getAccountID();
			}
			GroupHotel groupHotel = GroupAccountResults.getInstance().getGroupHotel();
			if (groupHotel != null) {
				methodName += ", hotel=" + groupHotel.getHotelName() +", city="+groupHotel.getCity()+", state="+groupHotel.getState();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			super.crashErrorHandling(error, methodName, severity);
		}
	}
	private void findAllViewsById() {
		hotelName  =  (TextView) mView.findViewById(R.id.HotelName);
		hotelAddress =  (TextView) mView.findViewById(R.id.Address);
		hotelCityState =  (TextView) mView.findViewById(R.id.CityState);
		hotelArea =  (TextView) mView.findViewById(R.id.Area);
		starsLabel = (TextView) mView.findViewById(R.id.StarsLabel);
		// The *Label fields hold the header views (ids Attractions, Description, Amenities), while
		// attractions, description and amenities hold the body text (ids ending in Label).
		attractionsLabel = (TextView) mView.findViewById(R.id.Attractions);
		descriptionLabel = (TextView) mView.findViewById(R.id.Description);
		amenitiesLabel = (TextView) mView.findViewById(R.id.Amenities);
		addInfoLabel = (TextView) mView.findViewById(R.id.AddlHeader);
		policiesLabel = (TextView) mView.findViewById(R.id.PoliciesHeader);

		thumbNail1    =  (ImageView) mView.findViewById(R.id.thumbnail1);
		thumbNail2    =  (ImageView) mView.findViewById(R.id.thumbnail2);
		thumbNail3    =  (ImageView) mView.findViewById(R.id.thumbnail3);
		thumbNail4    =  (ImageView) mView.findViewById(R.id.thumbnail4);
		photoRow = (LinearLayout) mView.findViewById(R.id.PhotoRow);
		description = (TextView) mView.findViewById(R.id.DescriptionLabel);
		stars1 = (ImageView) mView.findViewById(R.id.stars1image);
		stars2 = (ImageView) mView.findViewById(R.id.stars2image);
		stars3 = (ImageView) mView.findViewById(R.id.stars3image);
		stars4 = (ImageView) mView.findViewById(R.id.stars4image);
		stars5 = (ImageView) mView.findViewById(R.id.stars5image);
		nameRow = (LinearLayout) mView.findViewById(R.id.NameAddressRow);
		attractionsRow = (LinearLayout) mView.findViewById(R.id.StarsAttractionsRow);
		attractions = (TextView) mView.findViewById(R.id.AttractionsLabel);
		descRow = (LinearLayout) mView.findViewById(R.id.DescriptionRow);
		amenities = (TextView) mView.findViewById(R.id.AmenitiesLabel);
		ammenitiesRow = (LinearLayout) mView.findViewById(R.id.AmenitiesRow);
		reviewRow = (LinearLayout) mView.findViewById(R.id.ReviewRow);
		policyExpensesRow = (LinearLayout) mView.findViewById(R.id.PoliciesExpensesRow);
		additional = (TextView) mView.findViewById(R.id.AddInfo);
		pets = (TextView) mView.findViewById(R.id.PetLabel);
		petRow = (LinearLayout) mView.findViewById(R.id.PetRow);
		addInfoRow = (LinearLayout) mView.findViewById(R.id.AddInfoRow);
		expenses = (TextView) mView.findViewById(R.id.PoliciesExpensesLabel);
		airport = (TextView) mView.findViewById(R.id.AirportLabel);
		airportRow = (LinearLayout) mView.findViewById(R.id.AirportRow);
		agree = (TextView) mView.findViewById(R.id.AgreementLabel);
		mapRow = (LinearLayout) mView.findViewById(R.id.MapRow);
		agreementRow = (LinearLayout) mView.findViewById(R.id.AgreementRow);
		reviewHeader = (TextView) mView.findViewById(R.id.ReviewHeader);
		petFriendlyHeader = (TextView) mView.findViewById(R.id.PetFriendlyHeader);
		mapHeader = (TextView) mView.findViewById(R.id.MapHeader);

		bigImage = (WebView) mView.findViewById(R.id.BigImage);
		mProgressBar =  (ProgressBar) mView.findViewById(R.id.ProgressBarTop);
	}
	
	/**
	 * Builds a newline-separated list of facts about the group hotel. Optional items are added
	 * only when non-null, while the window line, banquet space, meeting rooms and the three
	 * distances always add a line. If anything throws, such as with no group hotel, the text
	 * gathered so far is returned, so the result is never null.
	 */
	private String getAdditionalDetails()	{
		String text = "";
		try {
			GroupHotel groupHotel = GroupAccountResults.getInstance().getGroupHotel();
			if (groupHotel.getCheckin() != null) {
				 text = getString("CheckIn") + ": " + groupHotel.getCheckin() +"\n"; 
			}
			if (groupHotel.getCheckOut() != null) {
				text += getString("CheckOut") + ": " + groupHotel.getCheckOut() +"\n";
			}
			if (groupHotel.getLastRenovation() != null) {
				text += getString("LastRenovation") +": " + groupHotel.getLastRenovation()+"\n";
			}
			if (groupHotel.getNumFloors() != null) {
				text += getString("Floors") + ": " + groupHotel.getNumFloors()+"\n";
			}

			if ( groupHotel.getNumRooms() != null) {
				 text += getString("Rooms") +": " + groupHotel.getNumRooms()  + "\n";
			}
			
			if (groupHotel.getNumNonSmoking() != null) {
				 text += getString("NonSmokingRooms") + ": " + groupHotel.getNumNonSmoking() + "\n";
			}
				
			if (groupHotel.getNumHandi() != null) {
				 text += getString("HandicapRooms") + ": " + groupHotel.getNumHandi() + "\n";
			}
			
			if (groupHotel.getNumSuites() != null) {
				 text += getString("Suites") + ": " + groupHotel.getNumSuites() + "\n"; 
			}
				
			// Exactly one of the two window lines is always added.
			if (groupHotel.doWindowsOpen() == false) { 
				 text += getString("WindowsDoNotOpen") + "\n"; 
			} else {
				 text += getString("WindowsOpen") + " \n";
			}
				
			if (groupHotel.getCleaningFrequency() != null) { 
				 text += getString("CleaningFrequency") + ": " + groupHotel.getCleaningFrequency() + "\n";
			}
			
			// Without meeting space a fixed None line is written; with it, both the number of
			// rooms and the area in square feet are listed.
			if (groupHotel.doesHaveMeetingSpace() ==  false)  {
				 text += getString("MeetingRooms") + ": None\n";
			}  else {
				 text += getString("MeetingRooms") + ": " + groupHotel.getNumMeetingRooms()+ "\n";
				 text += getString("MeetingSpace") + ": " + groupHotel.getSquareFeet() + " " + getString("SquareFeet") + "\n";
			}
			
			text += getString("BanquetSpace") + ": " + groupHotel.getBanquetPeople() + " " + getString("People") + "\n";
			
			// A distance of 0 means the place is on site; otherwise the number and the hotel's
			// distance unit follow, e.g. a gym distance of 2 with unit mi gives the NearestGym
			// label, then ": 2 mi".
			if (groupHotel.getDistanceToBars() == 0) { 
				 text += getString("FoodBars") + " " + getString("Onsite") + ".\n";
			} else {
 				 text += getString("FoodBars") + " " + groupHotel.getDistanceToBars() + groupHotel.getDistanceMetric() + ".\n";
			}
			
			if (groupHotel.getDistanceToRestaurant() == 0) {
				 text += getString("Restaurant24Hour") + " " + getString("Onsite") + ".\n";
			} else {
				 text += getString("Restaurant24Hour") + ": " + groupHotel.getDistanceToRestaurant() + " " + groupHotel.getDistanceMetric() +"\n";
			}
			
			if (groupHotel.getDistanceToGym() == 0) {
				 text += getString("NearestGym") + ": " + getString("Onsite") + ".\n";
			} else {
				 text += getString("NearestGym") + ": " + groupHotel.getDistanceToGym() + " " + groupHotel.getDistanceMetric() + "\n";
			}
			
			// An empty bar hours string adds no line, the same as null.
			if (groupHotel.getBarHours() != null) {
				if (groupHotel.getBarHours().length() != 0) {
					 text += getString("LoungeBarHours") + ": " + groupHotel.getBarHours() + "\n";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.crashErrorHandling(e, "GroupViewHotel getAddl", 1); 
		}
		return (text);
	}

	/**
	 * Combines cancellation, parking, deposit, taxes and fees into one text, preferring the
	 * hotel's own cancellation and deposit values over those of the selected bid. Returns null if
	 * any step throws, for example when the hotel has no cancellation and no bid is selected;
	 * setupView hides the row on null.
	 */
	private  String getPoliciesExpenses() { 
	  String text = "";
	  try {
		  GroupHotel groupHotel = GroupAccountResults.getInstance().getGroupHotel();
		  GroupBid selectedGroupBid = GroupAccountResults.getInstance().getSelectedGroupBid();

		  if (groupHotel.getCancellation() != null) {
				  text = "Cancellation: " + groupHotel.getCancellation() + "\n";
		  } 	else {
			  if (selectedGroupBid.getCancellation() != null) {
				  // A bid cancellation text containing "No cancell" is shown on its own; any other
				  // text gets the localized Cancellation prefix.
				  if (selectedGroupBid.getCancellation().indexOf("No cancell") != -1) {
					  text =  selectedGroupBid.getCancellation() + "\n";
				  } else {
					  text  =  getString("Cancellation") + ": " + selectedGroupBid.getCancellation() + "\n";
				  }
			  }
		  }
		  text += getString("NightlyParking")+ ": "+groupHotel.getParking();
		  // Deposit sources in order: the hotel's deposit amount, then an empty bid deposit
		  // meaning none is required, then the bid deposit with its type. A USD type gets a
		  // leading dollar sign, e.g. deposit 500 shows as $500 USD. A bid deposit with an empty
		  // type adds no deposit line.
		  if (groupHotel.getDepositAmount() != null) {
			  text += getString("GroupDeposit") + ": "+groupHotel.getDepositAmount() + "\n";
		  } else if (selectedGroupBid.getDeposit().isEmpty())  {
			  text += getString("NoDepositRequired")+"."+" \n";
		  } else if (!selectedGroupBid.getDepositType().isEmpty()) {
			  if (selectedGroupBid.getDepositType().equals("USD")) {
				  text += "$" +selectedGroupBid.getDeposit() + " " + selectedGroupBid.getDepositType()+"is required as a deposit.\n";
			  } else {
				  text += selectedGroupBid.getDeposit() + " " + selectedGroupBid.getDepositType() + getString("isRequiredAsDeposit")+".\n";
			  }
		  }
		  text += getString("TotalTaxes")+ ": " +Common.getLocalCurrency(groupHotel.getTotalTaxes(),null) + "\n";
		  text += getString("TotalFees") + ": " +Common.getLocalCurrency(groupHotel.getTotalFees(),null) + "\n";

	  } catch (Exception e) {
		  e.printStackTrace();
		  text = null;
	  }
	  return text;
   }
	
   /**
    * Maps an expense code to its localized label followed by ": ", e.g. 510 gives the ParkingFee
    * string plus ": ". Codes 10 to 99 name taxes, and codes from 500 up name fees, service
    * charges, meal averages and banquet items. An unknown code leaves the text empty and gets no
    * separator, because only text longer than one character is given the colon.
    */
   private String getDisplayTextForExpenseCode(int code) {
		String text = "";
		switch (code) {
			case 10: text =  getString("StateTax"); break;
			case 20: text =  getString("OccupancyTax"); break;
			case 30: text =  getString("CityTax"); break;
			case 40: text =  getString("CountryTax"); break;
			case 50: text =  "VAT"; break;
			case 60: text =  "GST"; break;
			case 70: text =  "PST"; break;
			case 80: text =  getString("FoodBevTax"); break;
			case 85: text =  getString("AudioVisualTax"); break;
			case 99: text =  getString("OtherTaxes"); break;
			case 500: text =  getString("ResortFee"); break;
			case 510: text =  getString("ParkingFee"); break;
			case 520: text =  getString("CleaningFee"); break;
			case 540: text =  getString("PorterageFee"); break;
			case 560: text =  getString("GymFee"); break;
			case 580: text =  getString("SpaFee"); break;
			case 585: text =  getString("ShippingHandlingFee"); break;
			case 590: text =  getString("AdditionalPersonFee"); break;
			case 600: text =  getString("RoomsWirelessInternet"); break;
			case 610: text =  getString("RoomsWiredInternet"); break;
			case 620: text =  getString("MeetingWirelessInternet"); break;
			case 630: text =  getString("MeetingWiredInternet"); break;
			case 635: text =  getString("MeetingPowerSurcharge"); break;
			case 640: text =  getString("AdditionalRoomFee"); break;
			case 660: text =  getString("FoodBeverageSvcCharge"); break;
			case 665: text =  getString("AudioVisualSvcCharge"); break;
			case 700: text =  getString("BanquetLabor"); break;
			case 720: text =  getString("BanquetBartender"); break;
			case 740: text =  getString("ChefAttendantFees"); break;
			case 800: text =  getString("AvgContBrkfast"); break;
			case 805: text =  getString("AvgPlatedBrkfast"); break;
			case 810: text =  getString("AvgBuffetBrkfast"); break;
			case 820: text =  getString("AvgPlatedLunch"); break;
			case 825: text =  getString("AvgBuffetLunch"); break;
			case 827: text =  getString("AvgBoxedLunch"); break;
			case 830: text =  getString("AvgBuffetDinner"); break;
			case 835: text =  getString("AvgPlateDinner"); break;
			case 840: text =  getString("MorningBreak"); break;
			case 850: text =  getString("AfternoonBreak"); break;
			case 905: text =  getString("BanquetGallonCoffee"); break;
			case 910: text =  getString("BanquetSoda"); break;
			case 920: text =  getString("BanquetBottledWater"); break;
		}
		if (text.length() > 1) {
			text += ": ";
		}
		return  text;
		}

	/**
	 * Builds the booking agreement from the selected bid under a localized heading, in the order
	 * cutoff, attrition, cancellation, deposit, expiration. Returns an empty string when no bid is
	 * selected, so setupView hides the row. The bid's string fields are dereferenced directly
	 * here, so a null field throws out to setupView's catch.
	 */
	private String getBookingAgreement() {
			GroupBid selectedGroupBid =	GroupAccountResults.getInstance().getSelectedGroupBid();
				if (selectedGroupBid == null) {
					return "";
				}
		String text = getString("GroupBookingAgreement")+":\n";
  	    String expirationText = "";
		// The expiration sentence is built only when both the expiration and the posted date are
		// non-empty.
		if (!selectedGroupBid.getExpiration().isEmpty() && !selectedGroupBid.getDatePosted().isEmpty()) {
	 			expirationText = getString("OfferGoodFor") +" " + selectedGroupBid.getExpiration().trim() +" "+ getString("after") + " " + selectedGroupBid.getDatePosted();
  		}
	    String cutoffText = "";
		// A cutoff of "0" allows booking at any time; otherwise, e.g. 14, the text reads MustBook,
		// 14, DaysBeforeCheckin.
		if (selectedGroupBid.getCutoffDays().equalsIgnoreCase("0")) {
				cutoffText = getString("MayBookAnytime")+".\n";
		} else {
				cutoffText =  getString("MustBook") + " " + selectedGroupBid.getCutoffDays() + " " + getString("DaysBeforeCheckin")+".\n";
		}

		String attritionText = "";
	    // Attrition is a percentage of the room block: "0" means no liability for unbooked rooms,
	    // while e.g. 80 gives ResponsibleForAtLeast, "80%", OfRoomBlock.
	    if (selectedGroupBid.getAttrition().equalsIgnoreCase("0")) {
		    attritionText = getString("NotResponsibleUnbooked")+".\n";	
	    } else {
	        attritionText = getString("ResponsibleForAtLeast")+" " + selectedGroupBid.getAttrition()+"% " + getString("OfRoomBlock")+".\n";
	    }

		String cancellationText = "";
	  	if (!selectedGroupBid.getCancellation().isEmpty()) {
		   // A text longer than ten characters that contains "No cancell" is used alone; any other
		   // non-empty text is prefixed with MayCancel.
		   if (selectedGroupBid.getCancellation().length() > 10 && selectedGroupBid.getCancellation().indexOf("No cancell") != -1) {
		   	cancellationText = selectedGroupBid.getCancellation()+".\n";
		   } else if (selectedGroupBid.getCancellation().length() > 0) {
		   	cancellationText = getString("MayCancel") + " " + selectedGroupBid.getCancellation()+".\n";
		   }
	   }

	   String depositText = "";
	   // Only the exact string "0" counts as no deposit; any other value, empty included, goes to
	   // the currency branches.
	   if (selectedGroupBid.getDeposit().equalsIgnoreCase("0")) {
		   depositText = getString("NoDepositRequired")+".\n";
	   } else	if (selectedGroupBid.getDepositType().equals("USD")) {
		   depositText = "$"+selectedGroupBid.getDeposit() + " " + selectedGroupBid.getDepositType() + " " + getString("isRequiredAsDeposit")+".\n";
	   } else {
	     depositText = selectedGroupBid.getDeposit() + " " + selectedGroupBid.getDepositType() + " " + getString("isRequiredAsDeposit")+".\n";
	   }

		// The cutoff, attrition and deposit texts are always set above, so only cancellation and
		// expiration can actually be skipped here.
		if (cutoffText.length() > 0) {
			text += cutoffText;
		}
		if (attritionText.length() > 0) {
			text += attritionText;
		}
		if (cancellationText.length() > 0) {
			text += cancellationText;
		}
		if (depositText.length() > 0) {
			text += depositText;
		}
		if (expirationText.length() > 0) {
			text += expirationText;
		}

 		return text;
	}


	/**
	 * Prepares the shared hotel profile with startPage as its initial photo index, then switches
	 * to the BigPhotoGroup screen.
	 */
	private void gotoPhotoScrollScreen(int startPage ) {
		setupHotelProfile(startPage);
		mCallbacks.switchFragment(FragmentID.BigPhotoGroup.name());
	}

	/**
	 * The section labels get a trailing colon; the review, pet and map headers do not.
	 */
	private void initLocalizedStrings() {
		starsLabel.setText(getString("StarRating")+":");
		attractionsLabel.setText(getString("Attractions")+":");
		descriptionLabel.setText(getString("Description") + ":");
		amenitiesLabel.setText(getString("Amenities") + ":");
		addInfoLabel.setText(getString("AdditionalInfo") +":");
		policiesLabel.setText(getString("PoliciesExpenses") +":");
		reviewHeader.setText(getString("CustomerReviews"));
		petFriendlyHeader.setText(getString("PetFriendly"));
		mapHeader.setText(getString("SeeOnMap"));
	}
	/**
	 * True only when a bid is selected, a profile exists and the profile's requested hotel id
	 * equals the bid's hotel id ignoring case; the bid id is concatenated onto an empty string so
	 * it is compared as text.
	 */
	private boolean isCurrentHotelProfile() {
	  String newHotelId = null;
	  GroupBid selectedGroupBid = GroupAccountResults.getInstance().getSelectedGroupBid();
	  if (selectedGroupBid != null) {
	  	  newHotelId = "" + selectedGroupBid.getHotelId();
	  }
	  String currentHotelId = null;
	  if (CheckRatesResults.getInstance().getHotelProfile() != null) {
		  currentHotelId = CheckRatesResults.getInstance().getHotelProfile().getRequestHotelId();
	  }
	  return (newHotelId != null && currentHotelId != null && newHotelId.equalsIgnoreCase(currentHotelId));
   }
   
	/**
	 * Clears the highlight that each row's click handler sets; the photo row goes transparent and
	 * the map row gets its own drawable.
	 */
	private void resetRowBackgrounds() {
		 photoRow.setBackgroundResource(R.color.transparent);
		 attractionsRow.setBackgroundResource(R.color.white);
		 descRow.setBackgroundResource(R.color.white);
		 ammenitiesRow.setBackgroundResource( R.color.white);
		 addInfoRow.setBackgroundResource(R.color.white);
		 petRow.setBackgroundResource(R.color.white);
		 policyExpensesRow.setBackgroundResource(R.color.white);
		 airportRow.setBackgroundResource(R.color.white);
		 agreementRow.setBackgroundResource(R.color.white);
		 mapRow.setBackgroundResource(R.drawable.maprow2);
		 reviewRow.setBackgroundResource(R.color.white);
	 }

	/**
	 * Makes CheckRatesResults hold a HotelProfile for the selected bid's hotel, reusing the stored
	 * one when its id already matches. A new profile gets the bid's coordinates, name, and id
	 * tagged as a group hotel id. When the profile changed and a bid exists, it is stored again
	 * and a HotelData built from it becomes the selected hotel of group type. Errors are printed
	 * and swallowed, so the caller still switches screens.
	 */
	private void setupHotelProfile(int startPage ) {
		try {
		  Boolean needPush = false;
		  GroupBid selectedGroupBid = GroupAccountResults.getInstance().getSelectedGroupBid();
		  if (!isCurrentHotelProfile()) {
			HotelProfile prof = new HotelProfile();
			if (selectedGroupBid != null) {
				// A coordinate that is empty or not a number leaves the coordinates unset.
				try {
					prof.setLatitude( Double.parseDouble(selectedGroupBid.getLatitude()));
					prof.setLongitude(Double.parseDouble(selectedGroupBid.getLongitude()));  
				} catch (NumberFormatException e) { e.printStackTrace(); }
				prof.setHotelName(selectedGroupBid.getHotelName());
				prof.setRequestHotelId("" + selectedGroupBid.getHotelId(), HotelIdTypeID.PririRaGroups);
			}
			CheckRatesResults.getInstance().setHotelProfile(prof);
			needPush = true;
		  }           
		  HotelProfile hotelProfile = CheckRatesResults.getInstance().getHotelProfile();
		  int count = GroupAccountResults.getInstance().getNumberPhotos();

		   // Photo URLs are added only while the profile has none and group photos exist, so a
		   // profile that already holds photos is left as it is.
		   if (hotelProfile != null && hotelProfile.getNumberPhotos() == 0 && count > 0) {   
			   GroupHotelPhoto photos [] = GroupAccountResults.getInstance().getGroupHotelPhotosResponse().getGroupHotelPhotos();
			   for (int i=0; i < photos.length; i++) {
				   // getPhotoUrl prefers the full photo URL and falls back to the thumbnail; the
				   // total count goes along with each index.
				   hotelProfile.addPhotoUrl(getPhotoUrl(i),i,count);
			   }
			   needPush = true;
		   } 
		   if (needPush == true && hotelProfile != null && selectedGroupBid != null) {
			CheckRatesResults.getInstance().setHotelProfile(hotelProfile);
			HotelData selectedHotel = new HotelData(hotelProfile);
			selectedHotel.setHpid(selectedGroupBid.getHotelId());
			SelectedHotelHandler.getInstance().setSelectedHotel(selectedHotel, SelectedHotelHandler.SelectedHotelTypeGroup, 0);
		   } else {
			   System.out.println("GroupViewHotel setupHotelProfile normal leg now that we fetch HotelProfile in GroupViewBids");
		   }
		  if (hotelProfile != null) {
		  	// Set on every call, even when nothing else changed, so the next screen gets the photo
		  	// the user tapped.
		  	hotelProfile.setInitialPhotoIndex(startPage);
		  }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String formatImageUrl(String urlString) {
		if (urlString == null || urlString.length() == 0) {
			urlString = "file:///android_res/drawable/hoteldrawing.png";
		} else {
			if (urlString.startsWith("/Common")) {
				urlString = "https://cdn.bookingsite.example" + urlString;
			} else if (urlString.startsWith("//")) {
				urlString = "https:" + urlString;
			} else if (urlString.startsWith("http://")) {
				urlString = "https://" + urlString.substring(7);
			}
		}
		return(urlString);
	}

	/**
	 * Prefers the group photo URL at index i and falls back to the group thumbnail URL at the same
	 * index.
	 */
	private String getPhotoUrl(int i) {
		String photoUrl = GroupAccountResults.getInstance().getGroupHotelPhotoUrl(i);
		if (photoUrl == null) {
			photoUrl = GroupAccountResults.getInstance().getGroupHotelThumbnailUrl(i);
		}
		return(formatImageUrl(photoUrl));
	}
	
	/**
	 * Looks for the i-th image in three places in order: the rate-check photo list for the
	 * selected bid's hotel, the group thumbnail URL, then the group full photo URL. A miss in all
	 * three becomes the bundled drawing's file URL, which getDrawableImage loads as a local
	 * resource.
	 */
	private String getThumbnailUrl(int i) {
		GroupBid selectedGroupBid = GroupAccountResults.getInstance().getSelectedGroupBid();
		String hotelId = null;
		if (selectedGroupBid != null) {
			hotelId =  selectedGroupBid.getHotelId();
		}
		String urlString = CheckRatesResults.getInstance().getPhotoUrl(hotelId,i);
		if (urlString == null) {
			urlString = GroupAccountResults.getInstance().getGroupHotelThumbnailUrl(i);
		}
		if (urlString == null) {
			urlString = GroupAccountResults.getInstance().getGroupHotelPhotoUrl(i);
		}
		return(formatImageUrl(urlString));
	}
	
	private void showFourPhotos() {
		try {
			// Restarts the chain at the first thumbnail; each finished task starts the next one
			// from didFetchPhoto.
			nextThumbnailToLoad = 0;
			new GetPhotoTask(this).execute(new Void[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * Places a fetched image into the thumbnail at index which (0 to 3; other values match no
     * case) and then starts the next task. Trace: after index 2 is placed, 2 < 3, so the index
     * becomes 3 and one more task runs; after index 3 is placed, nothing more starts. Any
     * exception ends the chain early.
     */
    private void didFetchPhoto(int which, final Drawable image) {
    	try {
			System.out.println("didFetchPhoto "+which);
			if (image != null) {
				switch (which) {
					case 0:
						thumbNail1.setImageDrawable(image);
						break;
					case 1:
						thumbNail2.setImageDrawable(image);
						break;
					case 2:
						thumbNail3.setImageDrawable(image);
						break;
					case 3:
						thumbNail4.setImageDrawable(image);
						break;
				}

			} else {
				String filePath = "\"file:///android_res/drawable/hoteldrawing.png\"";
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				switch (which) {
					case 0: thumbNail1.setImageBitmap(bitmap); break;
					case 1: thumbNail2.setImageBitmap(bitmap); break;
					case 2: thumbNail3.setImageBitmap(bitmap); break;
					case 3: thumbNail4.setImageBitmap(bitmap); break;
				}
			}
			// thumbnails are loaded one after another, up to four
			if (nextThumbnailToLoad < 3) {
				nextThumbnailToLoad++;
				new GetPhotoTask(this).execute(new Void[0]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the photo list for the current group hotel unless the stored response already
	 * belongs to it. The stored response is cleared first, so photos of a previously shown hotel
	 * are not reused while waiting. On success the response is tagged with the requested hotel id,
	 * stored, and the thumbnails are shown; a null, unsuccessful or failed response hides the
	 * photo row.
	 */
	private void sendHotelPhotosRequest() {
		try {
			// Final, so both response listeners see the hotel id that was requested even if the
			// selected hotel changes meanwhile.
			final String hotelId = GroupAccountResults.getInstance().getGroupHotel().getHotelId();
			if (hotelId == null) {
				return;
			}
			// skip the request if the photos of this hotel were already retrieved
			String retrievedHotelId = GroupAccountResults.getInstance().getHotelIdForRetrievedPhotos();
			if (retrievedHotelId != null && retrievedHotelId.equalsIgnoreCase(hotelId)) {
				return;
			}
			GroupAccountResults.getInstance().setGroupHotelPhotosResponse(null);
			mProgressBar.setVisibility(View.VISIBLE);
			String locale = Common.getInstance().getLocaleForLanguage();
			Map params = new HashMap<>();
			params.put("Hotel_ID", hotelId);
			params.put("Version", "a" + Common.getInstance().appVersion);
			params.put("Locale", locale);
			// The locale is sent both in the query string and in the params map.
			String url = "https://www.bookingsite.example/Common/Services/Mobile/AccountServices.cfc?method=GetHotelPhotos&Locale=" + locale;
			VolleyRequestGroupHotelPhotos request = new VolleyRequestGroupHotelPhotos(url, GroupHotelPhotosResponse.class, params,
					new Response.Listener<GroupHotelPhotosResponse>() {
				@Override
				public void onResponse(GroupHotelPhotosResponse response) {
					mProgressBar.setVisibility(View.GONE);
					if (response == null) {
						photoRow.setVisibility(View.GONE);
					} else if (response.wasSuccessful()) {
						response.setHotelIdRequested(hotelId);
						GroupAccountResults.getInstance().setGroupHotelPhotosResponse(response);
						showFourPhotos();
					} else {
						photoRow.setVisibility(View.GONE);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mProgressBar.setVisibility(View.GONE);
					System.out.println("GroupViewBids getHotelDetails error = " + error.getLocalizedMessage());
					photoRow.setVisibility(View.GONE);
				}
			});
			// The tag lets onPause cancel this request through the shared queue.
			mRequestTagInProgress = "GroupHotelPhotos";
			request.setTag(mRequestTagInProgress);
			VolleyHandler.getInstance(MyApplication.getAppContext()).addToRequestQueue(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one thumbnail off the main thread. It holds the fragment weakly so a running
	 * download does not keep a destroyed fragment reachable. doInBackground and onPostExecute both
	 * read nextThumbnailToLoad, which agree because only didFetchPhoto changes it, after the task
	 * has finished.
	 */
	private static class GetPhotoTask extends AsyncTask<Void, Void, Drawable> {
		private final WeakReference<GroupViewHotelFragment> myFragmentWeakReference;

		GetPhotoTask(GroupViewHotelFragment fragment) {
			myFragmentWeakReference = new WeakReference<>(fragment);
		}

		@Override
		protected Drawable doInBackground(Void... params) {
          // Any exception, including a failed download, yields a null drawable, which
          // didFetchPhoto handles as a missing image.
          Drawable image = null;
		  try {
			  GroupViewHotelFragment fragment = myFragmentWeakReference.get();
			  image = fragment.getDrawableImage(fragment.getThumbnailUrl(fragment.nextThumbnailToLoad));
		  } catch (Exception e) {
			  e.printStackTrace();
	      }
		  return image;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			try {
				GroupViewHotelFragment fragment = myFragmentWeakReference.get();
				// A result that arrives after the fragment is detached is dropped, which also
				// stops the chain of thumbnail tasks.
				if (fragment.getActivity() == null || !fragment.isAdded()) {
					return;
				}
				fragment.didFetchPhoto(fragment.nextThumbnailToLoad, result);
	        } catch (Exception e) {
				e.printStackTrace();
                Global.crashErrorHandling(e, "GroupViewHotel onPost ",1);
			}
		}
	}
	
    
    /**
     * Configures the large-photo WebView, using the "BigImage" tag as a marker so repeated calls
     * do nothing; setupView clears the tag first so each view setup reconfigures it. The photo
     * HTML is loaded from a pre-draw listener that removes itself in both branches, so it runs
     * once per setup. Without a selected bid nothing is loaded.
     */
    private void setupBigImage() {
        try {
              Object obj = bigImage.getTag();
              if (obj != null && obj.toString().equalsIgnoreCase("BigImage")) {
		      return;
              }
              bigImage.setFocusable(false);
              bigImage.setFocusableInTouchMode(false);
              bigImage.setClickable(false);
              bigImage.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
              bigImage.setScrollbarFadingEnabled(true);
              if (getActivity() != null) {
				  bigImage.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.darkenbackground));
			  }
              bigImage.setTag("BigImage");
              bigImage.getSettings().setUseWideViewPort(true);
              bigImage.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
       
	    
              bigImage.setPadding(0, 0, 0, 0);
              bigImage.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
              bigImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                  public boolean onPreDraw() {
                      GroupBid selectedBid = GroupAccountResults.getInstance().getSelectedGroupBid();
                      if (selectedBid != null) {
                          String photoUrl = "https://cdn.bookingsite.example" + selectedBid.getPhoto();
                          String text = "<html><body style='margin:0 padding:0'><center><img width='100%' height='100%' display='block' src='" +
                                  photoUrl + "' style='padding:0;margin:0;;overflow:hidden'></center></body></html>";
                          // A photo path ending in t.jpg is drawn at full height with automatic
                          // width, keeping its proportions; other photos are stretched to fill
                          // both dimensions.
                          if (photoUrl.endsWith("t.jpg")) {
                              String left = "<html><body style='margin:0; padding:0'><center><img width='auto' height='100%' display='block' src='";
                              text = left + photoUrl + "' style='padding:0;margin:0;;overflow:hidden'></center></body></html>";
                          }
                          // The photo URL also serves as the base URL, so relative references in
                          // the page resolve against it.
                          bigImage.loadDataWithBaseURL(photoUrl, text, "text/html", "utf-8", null);
                          bigImage.getViewTreeObserver().removeOnPreDrawListener(this);
                          return true;
                      } else {
                          System.out.println("GroupViewHotel no selected Bid for photo.");
                          bigImage.getViewTreeObserver().removeOnPreDrawListener(this);
                          return true;
                      }
                  }
              });
       } catch (Exception e) {
           e.printStackTrace();
       }
   }

	/**
	 * Fills every row from the group hotel and hides rows whose text is too short. Returns early
	 * without a group hotel, and an exception silently stops the remaining steps, leaving later
	 * rows as they were.
	 */
	private void setupView() {
		try {
			if (glob == null) {
				glob = Common.getInstance();
			}
			GroupHotel groupHotel = GroupAccountResults.getInstance().getGroupHotel();
			if (groupHotel == null) {
				return;
			}
			mCallbacks.setTitle(groupHotel.getHotelName());
			hotelName.setText(groupHotel.getHotelName());
			hotelAddress.setText(groupHotel.getAddress());
			// The city line is built up in the TextView, e.g. city Springfield, state IL and zip
			// 62701 give "Springfield, IL 62701"; with no city the field keeps its previous text.
			if (groupHotel.getCity() != null) {
					hotelCityState.setText(groupHotel.getCity());
					if (groupHotel.getState() != null)  {
						hotelCityState.setText(groupHotel.getCity() + ", " + groupHotel.getState());
					}
					if (groupHotel.getZip() != null) {
						hotelCityState.setText(hotelCityState.getText()+" "+groupHotel.getZip());
					}
			}
			String area = groupHotel.getArea();
			if (area != null && !groupHotel.getArea().isEmpty())  {
				// A non-empty area is shown in square brackets; otherwise the field is cleared so
				// an earlier hotel's area does not remain.
				hotelArea.setText("["+groupHotel.getArea()+"]");
			} else {
				hotelArea.setText("");
			}
			// Clearing the tag makes setupBigImage reconfigure the WebView and load the current
			// bid's photo.
			bigImage.setTag(null);
			setupBigImage();


			if (getActivity() != null) {
				thumbNail1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
				thumbNail2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
				thumbNail3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
				thumbNail4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
			}
			// Star n is yellow when the rating is at least n, so 3.5 shows three yellow and two
			// gray stars; fractions are never drawn.
			double rating = groupHotel.getRating();

			if (rating >= 1.0) {
				stars1.setImageResource(R.drawable.yellowstar10);
			} else {
				stars1.setImageResource(R.drawable.graystar10);
			}
			if (rating >= 2.0) {
				stars2.setImageResource(R.drawable.yellowstar10);
			} else {
				stars2.setImageResource(R.drawable.graystar10);
			}
			if (rating >= 3.0) {
				stars3.setImageResource(R.drawable.yellowstar10);
			} else {
				stars3.setImageResource(R.drawable.graystar10);
			}
			if (rating >= 4.0) {
				stars4.setImageResource(R.drawable.yellowstar10);
			} else {
				stars4.setImageResource(R.drawable.graystar10);
			}
			if (rating >= 5.0) {
				stars5.setImageResource(R.drawable.yellowstar10);
			} else {
				stars5.setImageResource(R.drawable.graystar10);
			}
			// Only the header is hidden when there are no attractions; the row and its body text
			// stay as they were.
			if (groupHotel.getAttractions() != null && !groupHotel.getAttractions().isEmpty()) {
				attractions.setText(groupHotel.getAttractions());
				attractionsLabel.setVisibility(View.VISIBLE);
			} else {
				attractionsLabel.setVisibility(View.GONE);
			}
			if (groupHotel.getDescription() != null) {
				description.setText(groupHotel.getDescription());
				descRow.setVisibility(View.VISIBLE);
			} else {
				descRow.setVisibility(View.GONE);
			}

			String amenities1 = Common.convertArrayToString(groupHotel.getAmmenities(),"\n");
			// The length checks below treat texts of ten characters or fewer as empty, e.g. an
			// 8-character amenities string hides the row.
			if (amenities1.length() > 10) {
				amenities.setText(amenities1);
				ammenitiesRow.setVisibility(View.VISIBLE);
			} else {
				ammenitiesRow.setVisibility(View.GONE);
			}
			String addl = getAdditionalDetails();
			if (addl.length() > 10) {
				additional.setText(addl);
				additional.setVisibility(View.VISIBLE);
			}  else {
				addInfoRow.setVisibility(View.GONE);
			}
			String petPolicy;
			// An explicit pet policy takes precedence; otherwise the pet-friendly flag picks one
			// of two localized texts.
			if (groupHotel.getPetPolicy() != null) {
				petPolicy =groupHotel.getPetPolicy();
			} else if (!groupHotel.isPetFriendly()) {
				petPolicy = getString("PetsNotAllowed");
			} else {
				petPolicy = getString("Yes") + "! " + getString("PetsAllowed");
			}
			pets.setText(petPolicy);

			String extra = getPoliciesExpenses();
			// Null means building the text failed, and it hides the row like short text does.
			if (extra != null && extra.length() > 10) {
				expenses.setText(extra);
				policyExpensesRow.setVisibility(View.VISIBLE);
			}	else {
				policyExpensesRow.setVisibility(View.GONE);
			}
			String airportInfo = "";
			// Airport and shuttle lines are joined; if neither is present the text is empty and
			// the row is hidden.
			if (groupHotel.getAirport() != null) {
				airportInfo =  getString("Airport")+": " + groupHotel.getAirport() + "\n";
			}
			if (groupHotel.getLocalShuttle() != null) {
				airportInfo =  airportInfo+getString("Shuttle")+": " + groupHotel.getLocalShuttle() + "\n";
			}
			if (airportInfo.length() > 10) {
				airport.setText(airportInfo);
				airportRow.setVisibility(View.VISIBLE);
			} else {
				airportRow.setVisibility(View.GONE);
			}
			// An empty agreement, with no bid selected, hides the row.
			String bookingAgrmt = getBookingAgreement();
			if (bookingAgrmt.length() > 10) {
				agree.setText(bookingAgrmt);
				agreementRow.setVisibility(View.VISIBLE);
			} else {
				agreementRow.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Thumbnails and the name row get OnSwipeTouchListener subclasses whose onTouch opens the
	 * photo screen on finger-up at that photo's index, with the name row opening photo 0. The text
	 * rows highlight themselves and open the Description screen only when their text exceeds 50
	 * characters, passing it through glob.descriptionText. The review and map rows prepare the
	 * hotel profile before switching.
	 */
	private void setupListeners() {
		try {
			thumbNail1.setOnTouchListener( new OnSwipeTouchListener(getActivity()) {
				// This override replaces OnSwipeTouchListener.onTouch, so these events never reach
				// the gesture detector.
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						System.out.println("onTouch actionup");
						gotoPhotoScrollScreen(0);
					}
					// Returning true for the down event is what makes the view receive the later
					// up event.
					return true;
				}
			});
			thumbNail2.setOnTouchListener( new OnSwipeTouchListener(getActivity()) {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						gotoPhotoScrollScreen(1);
					}
					return true;
				}
			});
			thumbNail3.setOnTouchListener( new OnSwipeTouchListener(getActivity()) {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						gotoPhotoScrollScreen(2);
					}
					return true;
				}
			});
			thumbNail4.setOnTouchListener( new OnSwipeTouchListener(getActivity()) {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						gotoPhotoScrollScreen(3);
					}
					return true;
				}
			});
			nameRow.setOnTouchListener( new OnSwipeTouchListener(getActivity()) {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						gotoPhotoScrollScreen(0);
					}
					return true;
				}
			});
			

			attractionsRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetRowBackgrounds();
					attractionsRow.setBackgroundResource(R.color.blackalpha);  
					CharSequence text = attractions.getText();
					// Text of 50 characters or fewer only gets the highlight; nothing else
					// happens.
					if (text != null && text.length() > 50) {
						glob.descriptionText = text.toString();
                        mCallbacks.switchFragment(FragmentID.Description.name());
					}
				}
			});
			descRow.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetRowBackgrounds();
					descRow.setBackgroundResource(R.color.blackalpha);  
					CharSequence text = description.getText();
					if (text != null && text.length() > 50) {
						glob.descriptionText = text.toString();
                        mCallbacks.switchFragment(FragmentID.Description.name());
					}
				}
			});
			ammenitiesRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetRowBackgrounds();
					ammenitiesRow.setBackgroundResource(R.color.blackalpha);  
					CharSequence text = amenities.getText();
					if (text != null && text.length() > 50) {
						glob.descriptionText = text.toString();
                        mCallbacks.switchFragment(FragmentID.Description.name());
					}
				}
			});
			reviewRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public synchronized void onClick(View v) {
					// This row highlights itself without calling resetRowBackgrounds first, so an
					// earlier row's highlight stays.
					reviewRow.setBackgroundResource(R.color.blackalpha);
					setupHotelProfile(0);
					mCallbacks.switchFragment(FragmentID.TrustYouGroup.name());
				}
			});
			petRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetRowBackgrounds();
					petRow.setBackgroundResource(R.color.blackalpha);  
					CharSequence text = pets.getText();
					if (text != null && text.length() > 50) {
						glob.descriptionText = text.toString();
                        mCallbacks.switchFragment(FragmentID.Description.name());
					}
				}
			});
			agreementRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resetRowBackgrounds();
					agreementRow.setBackgroundResource(R.color.blackalpha);  
					CharSequence text = agree.getText();
					if (text != null && text.length() > 50) {
						glob.descriptionText = text.toString();
                        mCallbacks.switchFragment(FragmentID.Description.name());
					}
				}
			});

			mapRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resetRowBackgrounds();
					mapRow.setBackgroundResource(R.color.blackalpha);  
					// The map screen needs the profile's coordinates, so the profile is prepared
					// before switching.
					setupHotelProfile(0);
					mCallbacks.switchFragment(FragmentID.MiniMap.name());
				}
			});
			addInfoRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resetRowBackgrounds();
					addInfoRow.setBackgroundResource(R.color.blackalpha);  
					CharSequence text = additional.getText();
					if (text != null && text.length() > 50) {
						glob.descriptionText = text.toString();
                        mCallbacks.switchFragment(FragmentID.Description.name());
					}
				}
			});
			policyExpensesRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resetRowBackgrounds();
					policyExpensesRow.setBackgroundResource(R.color.blackalpha);  
					CharSequence text = expenses.getText();
					if (text != null && text.length() > 50) {
						glob.descriptionText = text.toString();
                        mCallbacks.switchFragment(FragmentID.Description.name());
					}
				}
			});
			airportRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resetRowBackgrounds();
					airportRow.setBackgroundResource(R.color.blackalpha);  
					CharSequence text = airport.getText();
					if (text != null && text.length() > 50) {
						glob.descriptionText = text.toString();
                        mCallbacks.switchFragment(FragmentID.Description.name());
					}
				}
			});


		} catch (Exception e) {
			e.printStackTrace();
			this.crashErrorHandling(e, "GroupViewBids refreshButton",0);
		}
	}

	/**
	 * Scans every back stack entry of the activity's fragment manager for a name equal to
	 * screenName ignoring case; returns false without an activity, for a null name, or on error.
	 */
	private boolean isScreenOnBackStack(String screenName) {
		boolean result = false;
		try {
			if (getActivity() == null) {
				return false;
			}
			FragmentManager fragManager = getActivity().getSupportFragmentManager();
			for (int i = 0; i < fragManager.getBackStackEntryCount(); i++) {
				FragmentManager.BackStackEntry entry = fragManager.getBackStackEntryAt(i);
				String name = entry.getName();
				if (name != null && screenName != null  && name.equalsIgnoreCase(screenName)) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.crashErrorHandling(e, "GroupViewHotel isScreenOnBackStack",1);
		}
		return(result);
	}



	/**
	 * Opens the URL and returns URL.getContent(), which getDrawableImage casts to an InputStream.
	 * A null address or any failure is printed and gives null, so no exception leaves this method
	 * despite the throws clause.
	 */
	private Object fetch(String urlAddress) throws IOException {
		Object content = null;
		try {
			if (urlAddress == null) {
				return null;
			}
			URL url = new URL(urlAddress);
			content = url.getContent();
		} catch (Exception e) {
		   		System.out.println("fetch failed urlAddress="+urlAddress);
		   		e.printStackTrace();
		}
        return(content);
	}

	/**
	 * Runs on GetPhotoTask's background thread. Null and local file URLs, the ones containing
	 * "file:/", map to the bundled hotel drawing resource; other URLs are downloaded and decoded.
	 * Any failure returns null.
	 */
	private Drawable getDrawableImage(String urlAddress) {
		try {
			if (urlAddress != null && !urlAddress.contains("file:/")) {
				Object content = fetch(urlAddress);
				return Drawable.createFromStream((InputStream) content, "src");
			} else {
				return this.getResources().getDrawable(R.drawable.hoteldrawing);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Forwards every touch to a GestureDetector and consumes it. A mostly horizontal fling that
	 * travels more than 100 pixels at more than 100 pixels per second calls one of the swipe
	 * hooks, which here only log.
	 */
	private class OnSwipeTouchListener implements View.OnTouchListener {
		private final GestureDetector gestureDetector;

		public OnSwipeTouchListener(Context ctx) {
			gestureDetector = new GestureDetector(ctx, new GestureListener());
		}

		private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

			private final int SWIPE_DISTANCE_THRESHOLD = 100;
			private final int SWIPE_VELOCITY_THRESHOLD = 100;

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean result = false;
				float xOffset = e2.getX() - e1.getX();
				float yOffset = e2.getY() - e1.getY();
				getResources().getDisplayMetrics();
				// Only mostly horizontal flings count: dx 150, dy 40 at 300 px/s qualifies, while
				// dx 150, dy 200 does not.
				if (Math.abs(xOffset) > Math.abs(yOffset)) {
					if (Math.abs(xOffset) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (xOffset > 0) {
							onSwipeLeft();
						} else {
							onSwipeRight();
						}
						result = true;
					}
				}
				return result;
			}
		}

		public void onSwipeRight() {
			System.out.println("onSwipeRight");
		}

		public void onSwipeLeft() {
			System.out.println("onSwipeLeft");
		}

		public void onClick() {
			System.out.println("onClick");
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			gestureDetector.onTouchEvent(event);
			// Always consuming the event keeps the whole gesture flowing to this listener.
			return true;
		}
	}
}
