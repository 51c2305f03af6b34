/*
 * Turns a column-name array and rows of values into GroupBid objects, one per row, each given the
 * shared columns; a missing part or zero rows gives null, not an empty array.
 */
package com.pririra.response;

import java.util.ArrayList;
import java.util.List;

public class GroupBidsWrapper
{
	String[] COLUMNS;
	Object[][] DATA;
	
	
	public GroupBid[] parseGroupBidsFromDATA()
	{
		if (DATA != null && COLUMNS != null)
		{
			List<GroupBid> groupBidList = new ArrayList<GroupBid>();
			
			for (int i=0; i < DATA.length; i++)
			{
				GroupBid groupBid = new GroupBid(COLUMNS, DATA[i]); //parse from the row data
				groupBidList.add(groupBid);

			}
			
			if (!groupBidList.isEmpty())
			{
				return groupBidList.toArray(new GroupBid[groupBidList.size()]);
			}
			else
			{
				return null;
			}
		}
		else
			return null;
	}
	
}
