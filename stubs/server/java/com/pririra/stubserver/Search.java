// Stand-in for the app's backend services that travellers use: hotel search, city centre, landmarks, search ids,
// check rates (priced per supplier for the stay), hotel profile, TrustYou id, and the groups hotel details and
// photos. Every answer is computed from the data set and the request.
package com.pririra.stubserver;

import com.pririra.stubserver.StubServer.Params;
import com.pririra.stubserver.Store.City;
import com.pririra.stubserver.Store.Hotel;
import com.pririra.stubserver.Store.Landmark;
import com.pririra.stubserver.Store.Room;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.pririra.stubserver.Api.first;
import static com.pririra.stubserver.Api.num;
import static com.pririra.stubserver.Api.nz;
import static com.pririra.stubserver.Api.obj;
import static com.pririra.stubserver.Api.toDouble;
import static com.pririra.stubserver.Api.toInt;

final class Search {

    private static final String IMAGE_HOST = "https://cdn.stayfinder.example";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US);
    private static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    private static final DateTimeFormatter NIGHT = DateTimeFormatter.ofPattern("EEE M/d", Locale.US);
    private static final String NO_DISTANCE = "9999";
    private static final int MAX_NIGHTS = 30;

    /** The Amenities filter's server tags (see the app's AmenitiesType). */
    private static final Map<String, Integer> AMENITY_TAGS = Map.of("Pool", 1, "Gym", 2, "Restaurant", 3,
            "Children's Activities", 4, "Free Breakfast", 5, "Meeting Facilities", 6, "Pets Allowed", 7, "Kitchen", 9);

    /** Search vendor tokens and the supplier whose rates they show. */
    private static final Map<String, String> VENDOR_SUPPLIER = Map.of("EAN", "ean", "PN", "pn", "GR", "gr", "TP", "gds",
            "ATI", "ati");

    /** The backend's supplier id on IHS rates (5 would be its IHS-TW channel; the app names either on checkout). */
    private static final int IHS_SUPPLIER_ID = 4;

    private final Store store;

    Search(Store store) {
        this.store = store;
    }

    static String photoPath(Hotel h, int n) { return "/Common/Images/Hotels/" + h.hpid + "/" + n + ".png"; }

    private static String photoUrl(Hotel h, int n) { return IMAGE_HOST + photoPath(h, n); }

    private static String thumbUrl(Hotel h, int n) { return IMAGE_HOST + "/Common/Images/Hotels/" + h.hpid + "/" + n + "t.png"; }

    // ---- the stay and its price

    /** Dates, rooms and guests of a search or rate check; guests are per room, as the app sends them. */
    private static final class Stay {
        LocalDate in, out;
        int rooms;
        int[] adults, children;

        int nights() { return (int) ChronoUnit.DAYS.between(in, out); }

        int adults() { int n = 0; for (int i = 0; i < rooms; i++) n += adults[i]; return n; }

        int children() { int n = 0; for (int i = 0; i < rooms; i++) n += children[i]; return n; }

        int mostInOneRoom() { int n = 0; for (int i = 0; i < rooms; i++) n = Math.max(n, adults[i] + children[i]); return n; }
    }

    /** The stay a request asks for, or null when its dates or guests make no sense. */
    private static Stay stay(Params p) {
        Stay s = new Stay();
        try {
            s.in = LocalDate.parse(nz(p.get("InDate")).trim(), DATE);
            s.out = LocalDate.parse(nz(p.get("OutDate")).trim(), DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
        Integer rooms = toInt(first(p.get("rooms"), "1"));
        if (rooms == null || rooms < 1 || s.nights() < 1 || s.nights() > MAX_NIGHTS) return null;
        s.rooms = rooms;
        s.adults = perRoom(p.get("adults"), rooms, 2);
        s.children = perRoom(p.get("children"), rooms, 0);
        return s.adults == null || s.children == null || s.adults() < rooms ? null : s;
    }

    private static int[] perRoom(String list, int rooms, int missing) {
        int[] counts = new int[rooms];
        String[] parts = nz(list).isBlank() ? new String[0] : list.split(",");
        for (int i = 0; i < rooms; i++) {
            Integer n = i < parts.length ? toInt(parts[i]) : Integer.valueOf(missing);
            if (n == null || n < 0) return null;
            counts[i] = n;
        }
        return counts;
    }

    /** One room type priced at one supplier for a stay. */
    private static final class Quote {
        Room room;
        LocalDate[] nights;
        double[] nightly;
        double average, subtotal, taxes, fees, total;
    }

    /** Nightly rate x supplier factor (weekend rate on Friday and Saturday nights), for every room booked. */
    private static Quote quote(Hotel h, Room r, String supplier, Stay s) {
        if (!r.soldBy(supplier) || r.maxGuests < s.mostInOneRoom() || r.allotment < s.rooms) return null;
        Quote q = new Quote();
        q.room = r;
        q.nights = new LocalDate[s.nights()];
        q.nightly = new double[s.nights()];
        double sum = 0;
        for (int i = 0; i < q.nights.length; i++) {
            q.nights[i] = s.in.plusDays(i);
            DayOfWeek day = q.nights[i].getDayOfWeek();
            boolean weekend = day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY;
            q.nightly[i] = round2((weekend ? r.weekendRate : r.rate) * h.factor(supplier));
            sum += q.nightly[i];
        }
        q.average = round2(sum / q.nights.length);
        q.subtotal = round2(sum * s.rooms);
        q.taxes = round2(q.subtotal * h.taxPct / 100);
        q.fees = round2(h.nightlyFee * q.nights.length * s.rooms);
        q.total = round2(q.subtotal + q.taxes + q.fees);
        return q;
    }

    /** The hotel's room types that a supplier sells for the stay, cheapest first. */
    private static List<Quote> quotes(Hotel h, String supplier, Stay s) {
        List<Quote> list = new ArrayList<>();
        if (h.supplierId(supplier) == null) return list;
        for (Room r : h.rooms) {
            Quote q = quote(h, r, supplier, s);
            if (q != null) list.add(q);
        }
        list.sort(Comparator.comparingDouble(q -> q.average));
        return list;
    }

    // ---- hotel search

    private static final class Found {
        Map<String, Object> row;
        double order;
    }

    Object hotelSearch(Params p) {
        String vendor = nz(p.get("vendor")).trim().toUpperCase();
        String supplier = VENDOR_SUPPLIER.get(vendor);
        Stay stay = stay(p);
        if (supplier == null) return failedSearch(p, "Unknown vendor " + vendor);
        if (stay == null) return failedSearch(p, "Please check the dates (MM/dd/yyyy, at most " + MAX_NIGHTS + " nights), rooms and guests");
        boolean km = "km".equalsIgnoreCase(p.get("unit"));
        Double lat = toDouble(p.get("latitude")), lon = toDouble(p.get("longitude"));
        Double radius = toDouble(first(p.get("radius"), "20"));
        String destination = p.get("destination");
        Integer locationId = toInt(p.get("locationId"));
        boolean byPoint = nz(destination).isBlank() && lat != null && lon != null;
        if (nz(destination).isBlank() && !byPoint && locationId == null) return failedSearch(p, "Missing destination");

        List<City> cities = !nz(destination).isBlank() ? store.citiesNamed(destination)
                : locationId != null && !byPoint && store.city(locationId) != null ? List.of(store.city(locationId)) : List.of();
        Set<Integer> wanted = new HashSet<>();
        for (String tag : nz(p.get("Amenities")).split(",")) if (toInt(tag) != null) wanted.add(toInt(tag));
        String sort = nz(p.get("sort"));
        Double sortLat = toDouble(p.get("sortLatitude")), sortLon = toDouble(p.get("sortLongitude"));
        boolean sortByPoint = sortLat != null && sortLon != null && sort.toLowerCase().startsWith("distance")
                && !sort.equalsIgnoreCase("distanceCityCenter");
        if (sortByPoint && sortLat == 0 && sortLon == 0) {   // an address or zip sort: the point is found from the label
            double[] at = store.locate(p.get("sortLabel"));
            sortByPoint = at != null;
            if (at != null) { sortLat = at[0]; sortLon = at[1]; }
        }

        List<Found> found = new ArrayList<>();
        for (Hotel h : store.hotels) {
            City city = store.cityOf(h);
            if (byPoint ? distance(lat, lon, h.lat, h.lon, km) > radius : !cities.contains(city)) continue;
            Set<Integer> tags = new HashSet<>();
            for (String a : h.amenities) if (AMENITY_TAGS.containsKey(a)) tags.add(AMENITY_TAGS.get(a));
            if (!tags.containsAll(wanted)) continue;
            List<Quote> quotes = quotes(h, supplier, stay);
            if (quotes.isEmpty()) continue;
            Quote best = quotes.get(0);
            double fromCity = distance(city.lat, city.lon, h.lat, h.lon, km);
            double fromPoint = byPoint ? distance(lat, lon, h.lat, h.lon, km) : -1;
            double fromSort = sortByPoint ? distance(sortLat, sortLon, h.lat, h.lon, km) : -1;
            String vendorId = h.supplierId(supplier);
            if (supplier.equals("gds")) vendorId = h.tpid;
            Found f = new Found();
            f.order = sortByPoint ? fromSort : byPoint ? fromPoint : fromCity;
            f.row = obj("id", vendorId, "vendor", vendor, "tnid", h.eanid, "hpid", String.valueOf(h.hpid), "HotelCode", vendorId,
                    "cscore", String.format(Locale.US, "%.1f", cscore(h, supplier)), "priority", "1", "IsExclusiveRate", "0",
                    "HotelName", h.name, "HotelDetailsLink", "/Hotels/" + h.hpid + "/Reservations-" + h.name.replaceAll("[^A-Za-z0-9]+", "-"),
                    "ThumbnailURL", thumbUrl(h, 1), "Rating", num(h.stars), "Address1", h.address1, "City", city.city,
                    "State", city.state, "ZipCode", h.zip, "Zip", h.zip, "CountryCode", city.country, "Phone", h.phone,
                    "CostNumeric", String.format(Locale.US, "%.2f", best.average),
                    "Cost", money(h.currency, best.average, false), "CostLong", money(h.currency, best.average, true),
                    "Currency", h.currency, "Latitude", String.valueOf(h.lat), "Longitude", String.valueOf(h.lon),
                    "DistanceFromCity", dist(fromCity),
                    "DistanceFromZip", sort.equalsIgnoreCase("distanceZip") ? dist(fromSort) : NO_DISTANCE,
                    "DistanceFromLandmark", sort.matches("(?i)distance(Landmark|Neighborhood)") ? dist(fromSort) : NO_DISTANCE,
                    "Landmark", sort.matches("(?i)distance(Landmark|Neighborhood)") ? nz(p.get("sortLabel")) : "",
                    "DistanceAddress", sort.equalsIgnoreCase("distanceAddress") ? nz(p.get("sortLabel")) : "",
                    "DistanceToAddress", sort.equalsIgnoreCase("distanceAddress") ? dist(fromSort) : NO_DISTANCE,
                    "LatLonDistance", byPoint ? dist(fromPoint)
                            : sort.equalsIgnoreCase("distanceCurrentLocation") ? dist(fromSort) : NO_DISTANCE,
                    "PromoText", nz(best.room.promo), "Comments", "", "ValueAdds", nz(best.room.valueAdds),
                    "SecondaryLine", h.area, "Review", num(h.reviewScore) + "/5 (" + h.reviewCount + " reviews)");
            found.add(f);
        }
        found.sort(Comparator.comparingDouble(f -> f.order));
        int total = found.size();
        if ("10".equals(nz(p.get("limit")).trim()) && found.size() > 10) found = found.subList(0, 10);
        List<Object> data = new ArrayList<>();
        for (Found f : found) data.add(f.row);
        return obj("success", true, "locale", first(p.get("Locale"), "en_US"),
                "currency", found.isEmpty() ? "USD" : found.get(0).row.get("Currency"), "metric", km ? "M" : "",
                "totalCount", String.valueOf(total), "data", data);
    }

    private static Object failedSearch(Params p, String why) {
        return obj("success", false, "locale", first(p.get("Locale"), "en_US"), "currency", "USD", "metric", "",
                "totalCount", "0", "data", List.of(), "error", why);
    }

    /** Higher is better: review score per price factor, so the cheaper supplier wins a merge. */
    private static double cscore(Hotel h, String supplier) { return h.reviewScore * 20 / h.factor(supplier); }

    // ---- city centre and landmarks

    /** The city named by the request's city (or destination); else the nearest one within 50 miles of lat/lon. */
    private City cityFor(Params p) {
        List<City> named = store.citiesNamed(first(p.get("city"), p.get("destination")));
        if (!named.isEmpty()) return named.get(0);
        Double lat = toDouble(p.get("latitude")), lon = toDouble(p.get("longitude"));
        City nearest = null;
        if (lat != null && lon != null) {
            for (City c : store.cities) {
                double d = distance(lat, lon, c.lat, c.lon, false);
                if (d <= 50 && (nearest == null || d < distance(lat, lon, nearest.lat, nearest.lon, false))) nearest = c;
            }
        }
        return nearest;
    }

    Object cityCenter(Params p) {
        City c = cityFor(p);
        if (c == null) return obj("success", false, "data", List.of());
        return obj("success", true, "data", List.of(obj("lat", String.valueOf(c.lat), "lon", String.valueOf(c.lon))));
    }

    Object landmarks(Params p) {
        City c = cityFor(p);
        if (c == null) return obj("success", false, "totalCount", "0", "data", List.of());
        Map<String, List<Landmark>> byCategory = new LinkedHashMap<>();
        for (Landmark l : c.landmarks) byCategory.computeIfAbsent(l.category, k -> new ArrayList<>()).add(l);
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, List<Landmark>> e : byCategory.entrySet()) {
            data.add(obj("id", "0", "name", e.getKey(), "latitude", c.lat, "longitude", c.lon, "isLandmark", 0,
                    "landmarkCategory", e.getKey()));
            for (Landmark l : e.getValue())
                data.add(obj("id", String.valueOf(l.id), "name", l.name, "latitude", l.lat, "longitude", l.lon,
                        "isLandmark", 1, "landmarkCategory", l.category));
        }
        return obj("success", true, "totalCount", String.valueOf(c.landmarks.size()), "data", data);
    }

    // ---- ids

    Object searchIds(Params p) {
        Hotel h = !nz(p.get("hpid")).isBlank() ? store.hotel(p.get("hpid")) : store.hotelAt("ean", p.get("eanid"));
        if (h == null) return obj("ERROR", "Hotel not found");
        return obj("TPID", h.tpid, "ATIID", h.atiid, "EANID", h.eanid, "HPID", String.valueOf(h.hpid), "GRID", h.grid,
                "IHSID", h.ihsid, "PNID", h.pnid);
    }

    Object trustYouId(Params p) {
        String eanid = p.get("eanid"), hpid = p.get("hpid");
        Hotel h = !nz(hpid).isBlank() ? store.hotel(hpid) : null;
        if (h == null) h = store.hotelAt("ean", eanid);
        return obj("EANID", eanid, "HPID", hpid, "TYID", h == null ? "" : h.tyid);
    }

    /** The hotel a GetHotelProfile id names: type 1 EAN, 6 Priceline, 7 GetARoom, 10 Travelport, 11 groups; else any. */
    private Hotel hotelById(String id, Integer type) {
        if (nz(id).isBlank()) return null;
        int t = type == null ? 0 : type;
        if (t == 11 || t == 0) {
            Hotel h = store.hotel(id);
            if (h != null || t == 11) return h;
        }
        for (Hotel h : store.hotels) {
            boolean match = (t == 1 || t == 0) && id.equalsIgnoreCase(h.eanid) || (t == 6 || t == 0) && id.equalsIgnoreCase(h.pnid)
                    || (t == 7 || t == 0) && id.equalsIgnoreCase(h.grid) || (t == 10 || t == 0) && id.equalsIgnoreCase(h.tpid);
            if (match) return h;
        }
        return null;
    }

    // ---- rates

    Object checkRates(Params p) {
        String supplier = nz(p.get("supplier")).trim().toLowerCase();
        Hotel h = store.hotelAt(supplier, p.get("id"));
        String tpid = nz(p.get("tpid")).trim();
        if (h != null && supplier.equals("gds") && !tpid.isEmpty() && !tpid.equalsIgnoreCase(h.tpid)) h = null;
        Stay s = stay(p);
        if (h == null || s == null)
            return obj("success", false, "total", 0, "rates", List.of(), "error", h == null ? "Hotel not sold by " + supplier : "Bad stay");
        List<Object> rates = new ArrayList<>();
        for (Quote q : quotes(h, supplier, s)) rates.add(roomRate(h, supplier, s, q, p.get("Locale")));
        return obj("success", true, "total", rates.size(), "rates", rates);
    }

    /** A RoomRate (upper-case fields; Integer, Float and Boolean where the app declares them). */
    private Map<String, Object> roomRate(Hotel h, String supplier, Stay s, Quote q, String locale) {
        Room r = q.room;
        String id = h.supplierId(supplier);
        boolean freeCancel = r.refundable && r.freeCancelDays > 0;
        LocalDate cancelBy = s.in.minusDays(r.freeCancelDays);
        List<Object> table = new ArrayList<>();
        List<String> nightly = new ArrayList<>();
        boolean changes = false;
        for (int i = 0; i < q.nights.length; i++) {
            table.add(obj("LABEL", q.nights[i].format(NIGHT) + ": ", "RATE", money(h.currency, q.nightly[i], true)));
            nightly.add(String.format(Locale.US, "%.2f", q.nightly[i]));
            changes |= q.nightly[i] != q.nightly[0];
        }
        String rateCode = r.code + "-" + supplier.toUpperCase() + (r.special == null ? "" : "-" + r.special.toUpperCase());
        String key = h.hpid + "|" + r.code + "|" + supplier + "|" + s.in.format(MDY) + "|" + s.out.format(MDY) + "|" + s.rooms;
        Map<String, Object> rate = obj("SUPPLIER", supplier, "VENDOR", supplier.toUpperCase(), "HOTELID", id,
                "PROPERTYID", id, "PROPERTYCODE", supplier.equals("gds") ? h.tpid : id, "PROPERTYNAME", h.name,
                "HOTELNAME", h.name, "CHAINCODE", h.brandCode, "CITYCODE", store.cityOf(h).city.substring(0, 3).toUpperCase(),
                "ROOMTYPEID", h.hpid + "-" + r.code, "ROOMTYPECODE", r.code, "ROOMCODE", r.code, "ROOMTYPE", r.description,
                "ROOMTYPEDESCRIPTION", r.description,
                "ROOMDESCRIPTION", r.description + ("NS".equals(r.smoking) ? ", Non-Smoking" : ""),
                "RATECODE", rateCode, "RATEPLANCODE", rateCode,
                "RATEDESCRIPTION", r.promo != null ? r.promo : r.refundable ? "Flexible rate" : "Non-refundable rate",
                "BEDTYPES", r.bedTypes, "SMOKINGPREFERENCES", r.smoking, "NUMBEROFBEDS", r.description.startsWith("2 ") ? 2 : 1,
                "CURRENTALLOTMENT", r.allotment, "ISNONREFUNDABLE", r.refundable ? 0 : 1, "NONREFUNDABLE", !r.refundable,
                "REFUNDABLE", r.refundable, "FREECANCELLATION", freeCancel ? 1 : 0, "CANCELDAYS", freeCancel ? r.freeCancelDays : 0,
                "FREECANCELLATIONCUTOFF", freeCancel ? cancelBy.format(MDY) : "",
                "HIGHLIGHTSLIST", freeCancel ? "FREE cancellation until " + cancelBy.format(MDY) : "",
                "CANCELLATIONPOLICY", freeCancel ? "Free cancellation until " + cancelBy.format(MDY) + ", then the first night is charged."
                        : r.refundable ? "Cancel by " + h.cancellation + " to avoid a one-night charge." : "This rate cannot be refunded.",
                "POSTPAY", r.postpay, "IMMEDIATECHARGEREQUIRED", r.postpay == 0, "GUARANTEEREQUIRED", true,
                "ISAAA", "aaa".equals(r.special) ? 1 : 0, "ISAARP", "aarp".equals(r.special) ? 1 : 0,
                "ISMILITARY", "military".equals(r.special) ? 1 : 0, "ISPACKAGE", 0, "TAXEXEMPTFRIENDLY", r.taxExempt ? 1 : 0,
                "PROMODESCRIPTION", nz(r.promo), "VALUEADDS", nz(r.valueAdds),
                "AVERAGENIGHTLY", q.average, "AVERAGERATE", q.average, "DISPLAYRATE", q.average, "ROOMRATE", (int) Math.round(q.average),
                "AVERAGERATEFORMATTED", money(h.currency, q.average, false), "NIGHTLYRATETABLE", table,
                "NIGHTLYRATES", String.join(",", nightly), "RATECHANGE", changes,
                "SUBTOTAL", q.subtotal, "TAXES", q.taxes, "TAXRATE", h.taxPct, "FEES", q.fees, "SURCHARGETOTAL", round2(q.taxes + q.fees),
                "TaxAndServiceFee", round2(q.taxes + q.fees), "CHARGEABLEROOMRATETAXESANDFEES", round2(q.taxes + q.fees),
                "CHARGEABLERATE", q.total, "TOTAL", q.total, "TOTALLONG", money(h.currency, q.total, true),
                "CURRENCY", h.currency, "NATIVECURRENCYCODE", h.currency, "NATIVECURRENCYNAME", "USD".equals(h.currency) ? "US Dollar" : h.currency,
                "CHECKIN", s.in.format(MDY), "CHECKOUT", s.out.format(MDY),
                "ARRIVALDAY", s.in.getDayOfMonth(), "ARRIVALMONTH", s.in.getMonthValue(), "ARRIVALYEAR", s.in.getYear(),
                "DEPARTUREDAY", s.out.getDayOfMonth(), "DEPARTUREMONTH", s.out.getMonthValue(), "DEPARTUREYEAR", s.out.getYear(),
                "NUMBEROFROOMS", s.rooms, "NUMBEROFADULTS", s.adults(), "NUMBEROFCHILDREN", s.children(),
                "QUOTEDOCCUPANCY", s.mostInOneRoom(), "RATEOCCUPANCYPERROOM", r.maxGuests, "MINGUESTAGE", 18,
                "RATEKEY", Base64.getUrlEncoder().withoutPadding().encodeToString(key.getBytes(StandardCharsets.UTF_8)),
                "CSCORE", round1(cscore(h, supplier) + (r.refundable ? 2 : 0)), "LOCALE", first(locale, "en_US"),
                "CHECKININSTRUCTIONS", "Check-in from " + h.checkIn + ". Photo ID and credit card required.");
        if (supplier.equals("ean")) rate.put("EANID", toInt(h.eanid));
        if (supplier.equals("gds")) rate.put("CORPRATEID", h.tpid);
        if (supplier.equals("gr")) rate.put("GRHOTELID", h.grid);
        if (supplier.equals("ati")) rate.put("ATIHOTELID", h.atiid);
        if (supplier.equals("ihs")) rate.put("SUPPLIERID", IHS_SUPPLIER_ID);
        return rate;
    }

    // ---- hotel profile

    Object hotelProfile(Params p) {
        Hotel h = hotelById(p.get("HotelID"), toInt(p.get("HotelIDTypeID")));
        if (h == null) return obj("SUCCESS", false, "ERRORS", List.of("Hotel not found: " + nz(p.get("HotelID"))));
        City c = store.cityOf(h);
        List<Object> photos = new ArrayList<>();
        for (int i = 0; i < h.photos.size(); i++)
            photos.add(obj("src", thumbUrl(h, i + 1), "srcLarge", photoUrl(h, i + 1), "alt", h.photos.get(i)));
        List<Map<String, Object>> landmarks = new ArrayList<>();
        for (Landmark l : c.landmarks)
            landmarks.add(obj("name", l.name, "distance", round1(distance(h.lat, h.lon, l.lat, l.lon, false))));
        landmarks.sort(Comparator.comparingDouble(m -> (Double) m.get("distance")));
        String rating = h.reviewScore >= 4.5 ? "Excellent" : h.reviewScore >= 4 ? "Very good" : h.reviewScore >= 3.5 ? "Good" : "Fair";
        boolean breakfast = h.has("Free Breakfast");
        return obj("SUCCESS", true, "ERRORS", List.of(), "hpid", h.hpid, "hotelName", h.name, "hotelNativeName", "",
                "address1", h.address1, "city", c.city, "state", c.state, "postalCode", h.zip, "countryCode", c.country,
                "county", "", "latitude", h.lat, "longitude", h.lon, "starRating", h.stars,
                "reviewRatings", obj("numbers", num(h.reviewScore) + "/5", "words", rating,
                        "basedOn", "based on " + h.reviewCount + " reviews"),
                "hotelDescription", obj("general", h.description, "miscFees", feesText(h), "airportShuttle", h.shuttle,
                        "internet", h.has("Free WiFi") ? "Free WiFi in all rooms" : "", "localShuttle", h.shuttle,
                        "previouslyKnownAs", "", "airport", h.airport, "parking", h.parking,
                        "breakfastIsComplimentary", breakfast, "drivingDirections", "", "corridors", "Interior",
                        "breakfast", breakfast ? "Free hot breakfast daily" : "", "breakfastShortReviews", List.of(),
                        "aboutBrand", List.of(), "aboutBrandDisclaimer", ""),
                "amenities", h.amenities, "amenityHighlights", h.amenities.subList(0, Math.min(3, h.amenities.size())),
                "locationDesc", h.area + ", " + c.city, "hotelLogo", "/Common/Images/Hotels/" + h.hpid + "/logo.png",
                "photos", photos, "landmarks", landmarks);
    }

    private static String feesText(Hotel h) {
        return "Taxes " + num(h.taxPct) + "%" + (h.nightlyFee > 0 ? ", fees " + num(h.nightlyFee) + " " + h.currency + " per room per night" : "");
    }

    // ---- groups hotel details and photos (one-row and many-row query tables, every cell a string)

    Object groupHotel(Params p) {
        Hotel h = store.hotel(p.get("Hotel_ID"));
        if (h == null) return obj("COLUMNS", List.of("HOTEL_ID"), "DATA", List.of());
        City c = store.cityOf(h);
        Map<String, Object> row = obj("HOTEL_ID", String.valueOf(h.hpid), "HOTEL_NAME", h.name, "HOTEL_ADDRESS1", h.address1,
                "HOTEL_CITY", c.city, "HOTEL_STATE", c.state, "HOTEL_ZIP", h.zip, "HOTEL_COUNTRY", c.country, "HOTEL_AREA", h.area,
                "HOTEL_PHONE", h.phone, "HOTEL_RATING", num(h.stars), "HOTEL_ATTRACTIONS", h.attractions,
                "HOTEL_DESCRIPTION", h.description, "HOTEL_AMMENITIES", String.join(",", h.amenities),
                "HOTEL_CHECKIN", h.checkIn, "HOTEL_CHECKOUT", h.checkOut, "HOTEL_LASTRENOVATION", h.lastRenovation,
                "HOTEL_NUMFLOORS", String.valueOf(h.floors), "HOTEL_NUMROOMS", String.valueOf(h.numRooms),
                "HOTEL_NUMNONSMOKING", String.valueOf(h.nonSmokingRooms), "HOTEL_NUMHANDI", String.valueOf(h.handicapRooms),
                "HOTEL_NUMSUITES", String.valueOf(h.suites), "HOTEL_WINDOWSOPEN", String.valueOf(h.windowsOpen),
                "HOTEL_HAVEMEETINGSPACE", String.valueOf(h.meetingRooms > 0), "HOTEL_CLEANINGFREQUENCY", h.cleaningFrequency,
                "HOTEL_NUMMEETINGROOMS", String.valueOf(h.meetingRooms), "HOTEL_SQUAREFEET", String.valueOf(h.meetingSqft),
                "HOTEL_BANQUETPEOPLE", String.valueOf(h.banquetPeople),
                "HOTEL_DISTANCETOBARS", h.has("Bar") ? "0" : "0.4", "HOTEL_DISTANCETORESTAURANT", h.has("Restaurant") ? "0" : "0.3",
                "HOTEL_DISTANCETOGYM", h.has("Gym") ? "0" : "1.2", "HOTEL_DISTANCEMETRIC", "miles",
                "HOTEL_BARHOURS", h.has("Bar") ? "4 PM - 12 AM" : "", "HOTEL_CANCELLATION", h.cancellation,
                "HOTEL_PARKING", h.parking, "HOTEL_DEPOSITAMOUNT", num(h.depositAmount), "HOTEL_TOTALTAXES", num(h.taxPct),
                "HOTEL_TOTALFEES", num(h.nightlyFee), "HOTEL_TAXESFEES", "Occupancy tax " + num(h.taxPct) + "%|" + h.parking,
                "HOTEL_PETPOLICY", h.petPolicy, "HOTEL_PETFRIENDLY", String.valueOf(h.petFriendly), "HOTEL_AIRPORT", h.airport,
                "HOTEL_LOCALSHUTTLE", h.shuttle, "HOTEL_LATITUDE", String.valueOf(h.lat), "HOTEL_LONGITUDE", String.valueOf(h.lon),
                "HOTEL_TRUSTYOUTIDBITS", "Rated " + num(h.reviewScore) + "/5|" + h.reviewCount + " reviews",
                "HOTEL_FIRSTNAME", h.contact.first, "HOTEL_LASTNAME", h.contact.last, "HOTEL_TITLE", h.contact.title,
                "HOTEL_EANID", h.eanid, "HOTEL_SCORE", String.valueOf(h.groupScore), "HOTEL_CURRENCY", h.currency,
                "HOTEL_PHOTO1", photoPath(h, 1), "HOTEL_BRANDCODE", h.brandCode, "LOCATION_ID", String.valueOf(c.id),
                "LOCATION_CITY", c.city, "LOCATION_STATE", c.state, "ACCOUNT_EMAIL", h.contact.email);
        return obj("COLUMNS", new ArrayList<>(row.keySet()), "DATA", List.of(new ArrayList<>(row.values())));
    }

    Object groupHotelPhotos(Params p) {
        Hotel h = store.hotel(p.get("Hotel_ID"));
        List<Object> rows = new ArrayList<>();
        if (h != null) {
            for (int i = 0; i < h.photos.size(); i++) {
                String caption = h.photos.get(i);
                rows.add(List.of("", String.valueOf(h.hpid), String.valueOf(i + 1), photoUrl(h, i + 1), caption,
                        String.valueOf(i), thumbUrl(h, i + 1), caption.contains("ool") ? "1" : "0"));
            }
        }
        return obj("COLUMNS", List.of("MSREPL_TRAN_VERSION", "HOTEL_ID", "PHOTO_ID", "PHOTO_URL", "PHOTO_CAPTION",
                "PHOTO_ORDER", "PHOTO_THUMBNAIL", "PHOTO_ISPOOL"), "DATA", rows);
    }

    // ---- numbers

    /** Great-circle distance (haversine) in miles, or kilometres. */
    static double distance(double lat1, double lon1, double lat2, double lon2, boolean km) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * (km ? 6371.0 : 3958.8) * Math.asin(Math.sqrt(a));
    }

    private static String dist(double d) { return String.format(Locale.US, "%.1f", d); }

    private static double round1(double d) { return Math.round(d * 10) / 10.0; }

    private static double round2(double d) { return Math.round(d * 100) / 100.0; }

    /** "$139" or "$1,234.50" for USD; other currencies as "EUR 139". */
    private static String money(String currency, double amount, boolean cents) {
        String n = String.format(Locale.US, cents ? "%,.2f" : "%,.0f", amount);
        return "USD".equals(currency) ? "$" + n : currency + " " + n;
    }
}
