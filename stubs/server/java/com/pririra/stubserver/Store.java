// Stand-in for the app's backend (the .cfc services): the data set of the replacement server and the state of
// one run. The data files in stubs/server/data are read at start; every write changes memory only.
package com.pririra.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

    static final class Landmark { int id; String name, category; double lat, lon; }

    static final class City {
        int id; String city, state, country; double lat, lon; List<Landmark> landmarks = new ArrayList<>();
        String label() { return city + ", " + state; }
    }

    static final class Contact { String first, last, title, email; }

    static final class Room {
        String code, description, bedTypes, smoking, special, promo, valueAdds;
        int maxGuests, allotment, freeCancelDays, postpay;
        double rate, weekendRate;
        boolean refundable, taxExempt;
        List<String> suppliers;   // null: sold by every supplier of the hotel

        boolean soldBy(String supplier) { return suppliers == null || suppliers.contains(supplier); }
    }

    static final class Hotel {
        int hpid, locationId, reviewCount, groupScore;
        String eanid, pnid, grid, tpid, atiid, ihsid, tyid;
        Map<String, Double> supplierFactors = new LinkedHashMap<>();
        String name, address1, zip, area, phone, brandCode, checkIn, checkOut, description, attractions;
        double lat, lon, stars, reviewScore;
        List<String> amenities = new ArrayList<>(), photos = new ArrayList<>();
        int numRooms, floors, suites, handicapRooms, nonSmokingRooms, meetingRooms, meetingSqft, banquetPeople;
        String lastRenovation, cleaningFrequency, airport, shuttle, parking, cancellation, petPolicy, currency;
        boolean windowsOpen, petFriendly;
        double depositAmount, taxPct, nightlyFee;
        Contact contact;
        List<Room> rooms = new ArrayList<>();

        /** The hotel's id at a supplier (gds sells by the groups id and needs a Travelport id), or null. */
        String supplierId(String supplier) {
            switch (supplier) {
                case "ean": return eanid;
                case "pn": return pnid;
                case "gr": return grid;
                case "ati": return atiid;
                case "ihs": return ihsid;
                case "gds": return tpid == null ? null : String.valueOf(hpid);
                default: return null;
            }
        }

        double factor(String supplier) { return supplierFactors.getOrDefault(supplier, 1.0); }

        boolean has(String amenity) { return amenities.contains(amenity); }
    }

    static final class HotelAccount { int accountId, hpid; }

    static final class Account {
        String username, password, type, firstName;
        List<HotelAccount> hotels = new ArrayList<>();          // Hotel logins
        int accountId; String groupName, leaderName, leaderPhone; // Group logins
        boolean isGroup() { return "Group".equalsIgnoreCase(type); }
    }

    static final class Leg { int locationId; String in, out; }

    static final class Person { String name, first, last, email, phone; }

    static final class Request {
        int id, groupAccountId, roomsPerNight, meetingSqft, banquetPeople, status;
        String groupName, groupType, currency, targetRating, roomTypes, comments, datePosted, eventId;
        double budget;
        List<Leg> legs = new ArrayList<>();
        Person agent, client;
    }

    /** One hotel's response to one request: an offer, a no-availability or an already-quoted answer. */
    static final class Bid {
        int bidId, postingId, hpid, commission, attrition, cutoffDays, location, accepted, freeRooms, customUpgradeCount;
        Integer accountId, declineReason;
        String kind, currency, depositType, cancellation, expiration, comments, datePosted, declineNotes, customUpgrade,
                contactComments;
        double rate, weekendRate, taxPct, fees, deposit, requestedRate, requestedDeposit;
        boolean isOffer() { return "offer".equals(kind); }
        boolean isDeclined() { return declineReason != null; }
    }

    private static final class RequestFile { List<Request> requests; List<Bid> responses; }

    private static final Gson GSON = new Gson();

    final Path dir;
    List<City> cities;
    List<Hotel> hotels;
    List<Account> accounts;
    List<Request> requests;
    List<Bid> bids;
    JsonObject config;
    Map<String, String> english;
    final List<Map<String, String>> crashReports = new ArrayList<>();
    final List<Map<String, String>> deviceRegistrations = new ArrayList<>();

    Store(Path dir) {
        this.dir = dir;
        load();
    }

    /** (Re)reads every data file and forgets what this run wrote or recorded. */
    void load() {
        cities = read("cities.json", new TypeToken<List<City>>() {}.getType());
        hotels = read("hotels.json", new TypeToken<List<Hotel>>() {}.getType());
        accounts = read("accounts.json", new TypeToken<List<Account>>() {}.getType());
        RequestFile rf = read("requests.json", RequestFile.class);
        requests = rf.requests;
        bids = rf.responses;
        config = read("config.json", JsonObject.class);
        english = read("language-en.json", new TypeToken<LinkedHashMap<String, String>>() {}.getType());
        crashReports.clear();
        deviceRegistrations.clear();
    }

    private <T> T read(String name, Type type) {
        Path file = dir.resolve(name);
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);   // lenient: the files start with a comment
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file.toAbsolutePath(), e);
        }
    }

    // ---- translations

    /** Texts for a locale such as en_US: a language-<ll>.json file overrides English, key by key. */
    Map<String, String> texts(String locale) {
        Map<String, String> map = new LinkedHashMap<>(english);
        String lang = locale == null ? "" : locale.split("[_-]")[0].toLowerCase();
        if (!lang.isEmpty() && !lang.equals("en") && Files.exists(dir.resolve("language-" + lang + ".json"))) {
            Map<String, String> local = read("language-" + lang + ".json",
                    new TypeToken<LinkedHashMap<String, String>>() {}.getType());
            map.putAll(local);
        }
        return map;
    }

    String text(String locale, String key) { return texts(locale).getOrDefault(key, key); }

    // ---- look-ups

    City city(int id) {
        for (City c : cities) if (c.id == id) return c;
        return null;
    }

    City cityOf(Hotel h) { return city(h.locationId); }

    /** The point an address or zip names: a hotel's zip or street address, else a city; null when unknown. */
    double[] locate(String label) {
        if (label == null || label.isBlank()) return null;
        String l = label.trim().toLowerCase();
        for (Hotel h : hotels)
            if (l.equals(h.zip) || l.startsWith(h.address1.toLowerCase())) return new double[] {h.lat, h.lon};
        List<City> named = citiesNamed(label);
        return named.isEmpty() ? null : new double[] {named.get(0).lat, named.get(0).lon};
    }

    /** Cities named by a destination text such as "Austin", "austin, tx" or "Zilker Park, Austin, TX, USA". */
    List<City> citiesNamed(String text) {
        List<City> found = new ArrayList<>();
        if (text == null || text.isBlank()) return found;
        String lower = text.trim().toLowerCase();
        for (City c : cities) {
            String name = c.city.toLowerCase();
            boolean match = lower.equals(name) || lower.matches(Pattern.quote(name) + "\\b.*");
            for (String token : lower.split(",")) match |= token.trim().equals(name);
            if (match) found.add(c);
        }
        return found;
    }

    Hotel hotel(int hpid) {
        for (Hotel h : hotels) if (h.hpid == hpid) return h;
        return null;
    }

    Hotel hotel(String hpid) {
        Integer id = Api.toInt(hpid);
        return id == null ? null : hotel(id);
    }

    /** The hotel that a supplier knows by the given id (case-insensitive), or null. */
    Hotel hotelAt(String supplier, String id) {
        if (id == null || id.isBlank()) return null;
        for (Hotel h : hotels) if (id.trim().equalsIgnoreCase(h.supplierId(supplier))) return h;
        return null;
    }

    Account login(String username) {
        if (username == null) return null;
        for (Account a : accounts) if (a.username.equalsIgnoreCase(username.trim())) return a;
        return null;
    }

    HotelAccount hotelAccount(String accountId) {
        Integer id = Api.toInt(accountId);
        if (id == null) return null;
        for (Account a : accounts) for (HotelAccount ha : a.hotels) if (ha.accountId == id) return ha;
        return null;
    }

    /** The login that owns a hotel account (for the welcome name). */
    Account ownerOf(HotelAccount ha) {
        for (Account a : accounts) if (a.hotels.contains(ha)) return a;
        return null;
    }

    Account groupAccount(String accountId) {
        Integer id = Api.toInt(accountId);
        if (id == null) return null;
        for (Account a : accounts) if (a.isGroup() && a.accountId == id) return a;
        return null;
    }

    Request request(String id) {
        Integer n = Api.toInt(id);
        if (n == null) return null;
        for (Request r : requests) if (r.id == n) return r;
        return null;
    }

    Bid bid(String bidId) {
        Integer n = Api.toInt(bidId);
        if (n == null) return null;
        for (Bid b : bids) if (b.bidId == n) return b;
        return null;
    }

    /** The response of a hotel to a request, or null if it has not answered. */
    Bid bid(Request r, Hotel h) {
        for (Bid b : bids) if (b.postingId == r.id && b.hpid == h.hpid) return b;
        return null;
    }

    List<Bid> bidsFor(Request r) {
        List<Bid> list = new ArrayList<>();
        for (Bid b : bids) if (b.postingId == r.id) list.add(b);
        return list;
    }

    int nextBidId() {
        int max = 80000;
        for (Bid b : bids) max = Math.max(max, b.bidId);
        return max + 1;
    }

    // ---- who a request reaches

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /** A request reaches every hotel in one of its legs' cities whose whole-star rating is in the target range. */
    boolean reaches(Request r, Hotel h) {
        Matcher m = NUMBER.matcher(r.targetRating == null ? "" : r.targetRating);
        int min = m.find() ? Integer.parseInt(m.group()) : 1;
        int max = m.find() ? Integer.parseInt(m.group()) : min;
        int stars = (int) Math.floor(h.stars);
        if (stars < min || stars > max) return false;
        return leg(r, h) != null;
    }

    /** The leg of a request that is in the hotel's city, or null. */
    Leg leg(Request r, Hotel h) {
        for (Leg l : r.legs) if (l.locationId == h.locationId) return l;
        return null;
    }

    List<Map<String, String>> unmodifiable(List<Map<String, String>> list) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> m : list) copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
        return Collections.unmodifiableList(copy);
    }
}
