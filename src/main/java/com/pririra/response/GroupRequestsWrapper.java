/*
 * Builds GroupRequest objects from the rows in DATA, where each row is a list whose values sit at
 * fixed positions 0 to 11. Each position is read in its own try block, so a missing or mistyped
 * value leaves only that setter uncalled and the rest of the row is still filled. Whole-number
 * columns arrive as Double and are floored to an int string, so 42.0 becomes "42".
 */
package com.pririra.response;

import java.util.ArrayList;

public class GroupRequestsWrapper {
	String[] COLUMNS;
	Object[] DATA;
	
	/**
	 * Returns null when DATA is null and an empty array for zero rows; each row must be an
	 * ArrayList, because that cast sits outside every try block.
	 */
	public GroupRequest[] parseGroupRequestsFromDATA() {
		if (DATA == null)
			return null;
		
		int numberRows = DATA.length;
		GroupRequest[] groupRequests = new GroupRequest[numberRows];
		
		for (int i=0; i < numberRows; i++) {
			GroupRequest oGroupRequest = new GroupRequest();
			ArrayList oArrayListData =  (ArrayList) DATA[i];
				
			try { oGroupRequest.setReservationId("" + (int) Math.floor( (Double) oArrayListData.get(0))); } catch (Exception e) {e.printStackTrace();}
			try { oGroupRequest.setCity( (String) oArrayListData.get(1));} catch (Exception e) {e.printStackTrace();}
			try { oGroupRequest.setCheckin( ( (String) oArrayListData.get(2)).replaceAll("\r", "")); } catch (Exception e) {e.printStackTrace();}
			try { oGroupRequest.setCheckout( ( (String) oArrayListData.get(3)).replaceAll("\r", "")); } catch (Exception e) {e.printStackTrace();}
			try { oGroupRequest.setRoomsPerNight("" + (int) Math.floor( (Double) oArrayListData.get(4))); } catch (Exception e) {e.printStackTrace();}
			try { oGroupRequest.setGroupType(((String) oArrayListData.get(5)).replaceAll("\r", "")); } catch (Exception e) {e.printStackTrace();}
			
			try {
				// A null comment is passed on unchanged, whereas the other text columns throw on
				// null inside their try and leave the field unset.
				String sComments = (String) oArrayListData.get(6);
				if (sComments != null)
					sComments = sComments.replaceAll("\r", "");
				
				oGroupRequest.setComments(sComments);
			} catch (Exception e) { e.printStackTrace(); }
			
			try { oGroupRequest.setNumberOfBids(""+ (int) Math.floor( (Double) oArrayListData.get(7))); } catch (Exception e) {e.printStackTrace();}
			try { oGroupRequest.setNoAvailResponses("" + (int) Math.floor( (Double) oArrayListData.get(8))); } catch (Exception e) {e.printStackTrace();}
			try { oGroupRequest.setGroupStatus("" + (int) Math.floor( (Double) oArrayListData.get(9))); } catch (Exception e) {e.printStackTrace();}
			// When the event ID is not a Double the cast fails, and the value is retried as a
			// String.
			try { oGroupRequest.setEvent_ID("" + (int) Math.floor( (Double) oArrayListData.get(10))); } catch (Exception e) {
				try 
				{
					oGroupRequest.setEvent_ID( (String) oArrayListData.get(10));
				} catch (Exception e2) 
				{
					e2.printStackTrace();
				}
			}
			try { oGroupRequest.setGroupName( ( (String) oArrayListData.get(11)).replaceAll("\r", "")); } catch (Exception e) {e.printStackTrace();}
			
			groupRequests[i] = oGroupRequest;
		} // for
		
		return groupRequests;
	} // parseGroupRequestsFromDATA()
} // class GroupRequestsWrapper
