// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Places SDK, see Places).
// Autocomplete predictions come from a small list of cities of its own, matched against the typed
// query without regard to case: names starting with the query first, then names containing it.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Predictions come from its own 25 city names, not the Places service; type filter and session
 * token are ignored, and the task returned is already complete.
 */
public class PlacesClient {
    private static final int MAX_PREDICTIONS = 5;
    private static final String[] CITIES = {
            "Amsterdam, Netherlands", "Atlanta, GA, USA", "Austin, TX, USA", "Barcelona, Spain",
            "Boston, MA, USA", "Chicago, IL, USA", "Dallas, TX, USA", "Denver, CO, USA",
            "Houston, TX, USA", "Las Vegas, NV, USA", "London, UK", "Los Angeles, CA, USA",
            "Miami, FL, USA", "New Orleans, LA, USA", "New York, NY, USA", "Orlando, FL, USA",
            "Paris, France", "Rome, Italy", "San Antonio, TX, USA", "San Diego, CA, USA",
            "San Francisco, CA, USA", "Seattle, WA, USA", "Tokyo, Japan", "Toronto, ON, Canada",
            "Washington, DC, USA",
    };

    public PlacesClient() {}

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> starting = new ArrayList<>();
        List<AutocompletePrediction> containing = new ArrayList<>();
        if (!query.isEmpty()) {
            for (String city : CITIES) {
                int at = city.toLowerCase(Locale.ROOT).indexOf(query);
                if (at == 0) starting.add(new AutocompletePrediction(city, at, query.length()));
                else if (at > 0) containing.add(new AutocompletePrediction(city, at, query.length()));
            }
        }
        // Query "san" yields the three San cities only.
        starting.addAll(containing);
        List<AutocompletePrediction> predictions =
                new ArrayList<>(starting.subList(0, Math.min(MAX_PREDICTIONS, starting.size())));
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }
}
