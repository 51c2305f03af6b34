/*
 * Holds a group's summary with its requests as a raw GroupRequestsWrapper.
 * parseGroupRequestsWrapper must run before the request getters return anything, as they read only
 * the parsed mGroupRequests array. The selected request is picked by the index kept in the
 * GroupAccountResults singleton.
 */
package com.pririra.response;

import com.pririra.singletons.GroupAccountResults;

public class GroupSummaryResponse {
		String GroupName;
		String GroupLeaderName;
		String GroupLeaderPhone;
		
		GroupRequestsWrapper GroupRequests;
		
		GroupRequest[] mGroupRequests;
		
		public GroupRequest[] getGroupRequests() { return mGroupRequests; }
		
		public String getGroupName() { return GroupName; }
		public String getGroupLeaderName() { return GroupLeaderName; }
		public String getGroupLeaderPhone() { return GroupLeaderPhone; }
		
		public GroupRequest getSelectedGroupRequest() { 
			int selectedRequestIndex = GroupAccountResults.getInstance().getSelectedRequestIndex();
			
			if (mGroupRequests == null || selectedRequestIndex >= mGroupRequests.length)
				return null;
			else
				return mGroupRequests[selectedRequestIndex];
		}
		
		public int getNumberGroupRequests() { return (mGroupRequests != null) ? mGroupRequests.length : 0; }
		public GroupRequest getGroupRequest(int iRequestNumber) { 
			
			// This checks GroupRequests and mGroupRequests; if the wrapper is set but parsing has
			// not run, mGroupRequests is null and null is returned.
			if (GroupRequests == null || mGroupRequests == null || iRequestNumber >= mGroupRequests.length)
				return null;
			else
				return mGroupRequests[iRequestNumber];
		}
		
		/**
		 * Each call replaces mGroupRequests with freshly built objects; with no wrapper the
		 * previous array is kept.
		 */
		public void parseGroupRequestsWrapper () {
			if (GroupRequests != null)
				mGroupRequests = GroupRequests.parseGroupRequestsFromDATA();
			
		}
}
