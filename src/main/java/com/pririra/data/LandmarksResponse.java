/*
 * Landmark lookup response holding a success flag, count, city and LandmarkData array, with
 * lookups by category and by index.
 */
package com.pririra.data;

import java.util.ArrayList;
import java.util.List;

public class LandmarksResponse
{
	Boolean success;

	String totalCount;

    public String city;

    private LandmarkData[] data;

    public List<LandmarkData> getLandmarkList(String type)
    {
        List<LandmarkData> landmarkList = new ArrayList<LandmarkData>();
        for (LandmarkData l : this.data)
        {
            // A null type returns every landmark; otherwise the category must match ignoring case,
            // so "museum" matches "Museum".
            if (type != null)
            {
                // if matches type add to list
                if (l.getLandmarkCategory().equalsIgnoreCase(type))
                    landmarkList.add(l);
            }
            else
            {
                landmarkList.add(l);
            }
        }

        return landmarkList;
    }

    public LandmarkData getLandmark(int idx)
    {
        // A null array or an index at or past the end gives null.
        if (this.data == null || idx >= this.data.length)
            return null;

        return this.data[idx];
    }
}
