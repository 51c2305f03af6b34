/*
 * Holds a status code, its description and a wrapped bid table. parseGroupBidsWrapper turns the
 * table into GroupBid objects and must run before any count or lookup, which otherwise see no
 * bids. Counts apply only when the caller's request id matches the stored one, ignoring case.
 */
package com.pririra.response;

import com.pririra.singletons.GroupAccountResults;

public class GroupBidsResponse 
{
		GroupBid[] mGroupBids;
		String mRequestID;
		
		GroupBidsWrapper BIDS;
		
		public void parseGroupBidsWrapper()
		{
			if (BIDS != null)
				mGroupBids = BIDS.parseGroupBidsFromDATA();
		}

		int STATUSCODE;
		String STATUSDESCRIPTION;
	    
		public boolean wasSuccessful()
		{
			return (STATUSCODE == 0);
		}

		public int getStatusCode()
		{
			return STATUSCODE;
		}

		public String getStatusDescription()
		{
			return STATUSDESCRIPTION;
		}
		

		public GroupBid[] getGroupBids()
		{
			return mGroupBids;
		}
		
		/**
		 * requestId must not be null, since equalsIgnoreCase is called on it whenever a stored id
		 * exists.
		 */
		public int getNumberGroupBids(String requestId)
		{
			if (mRequestID != null && requestId.equalsIgnoreCase(mRequestID) && mGroupBids != null)
			{
				return mGroupBids.length;
			}
			else
				return 0;
		}
		
		public int getNumberActiveOrContactedGroupBids(String requestId)
		{
			int numValidBids = 0;
			
			int numBids = getNumberGroupBids(requestId);
			for (int i=0; i < numBids; i++)
			{
				GroupBid groupBid = mGroupBids[i];
				// bids of 1.0E8 and above are not counted
				if (groupBid.BID_BID < 9.9999999E7)
					numValidBids++;
			}
			
			System.out.println("getNumberActiveOrContactedGroupBids returning " + numValidBids + " for requestId=" + requestId);
			return numValidBids;
		}
		
		/**
		 * Only the upper bound is checked, so the index must not be negative; an index past the
		 * end gives null.
		 */
		public GroupBid getGroupBid(int arrayIndex)
		{
			if (mGroupBids != null && arrayIndex < mGroupBids.length)
			{
				return mGroupBids[arrayIndex];
			}
			else
			{
				return null;
			}
		}
		
		public GroupBid getSelectedGroupBid()
		{
			GroupAccountResults groupAccountResults = GroupAccountResults.getInstance();
			// The selected request index from the shared singleton is used directly as the bid
			// index.
			int selectedRequestIndex = groupAccountResults.getSelectedRequestIndex();
			return getGroupBid(selectedRequestIndex);
		}
		
		public void setRequestID(String mrequestID)
		{
			this.mRequestID = mrequestID;
		}
}
