package com.pririra.home;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.google.android.libraries.places.api.Places;
import com.pririra.activity.HotelSearchActivity;
import com.pririra.activity.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The search box's city predictions come through the Places stand-in, filtered by what was typed. */
public class CitySearchTest extends HomeTest {

    @Test
    public void typedTextGetsMatchingCityPredictions() throws Exception {
        Field initialized = Places.class.getDeclaredField("initialized");   // as at the app's start: Places wants its key
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        HotelSearchActivity search = open(HotelSearchActivity.class, "HomeSearch");
        click(search, R.id.SearchWrapper);
        AutoCompleteTextView city = waitFor("the search box",
                () -> (AutoCompleteTextView) idle(search).findViewById(R.id.xDestinationAutocomplete));
        assertEquals(Arrays.asList("San Antonio, TX, USA", "San Diego, CA, USA", "San Francisco, CA, USA"),
                predictions(city, "San"));
        assertEquals(Arrays.asList("Austin, TX, USA"), predictions(city, "aus"));
        assertEquals(List.of(), missingTexts());
    }

    private static List<String> predictions(AutoCompleteTextView city, String typed) {
        city.setText(typed);
        idle(city);
        ListAdapter shown = city.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shown.getCount(); i++)
            texts.add(String.valueOf(shown.getItem(i)));
        return texts;
    }
}
