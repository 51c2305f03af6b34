// Stand-in for the app's backend services: routes each request by path and method (both case-insensitive) and
// answers the start-up (Config.cfc), account and group-request (AccountServices.cfc) and crash-report (App.cfm)
// calls from the data set; the traveller calls (search, rates, hotel profile) are in Search.
package com.pririra.stubserver;

import com.pririra.stubserver.StubServer.Params;
import com.pririra.stubserver.Store.Account;
import com.pririra.stubserver.Store.Bid;
import com.pririra.stubserver.Store.City;
import com.pririra.stubserver.Store.Hotel;
import com.pririra.stubserver.Store.HotelAccount;
import com.pririra.stubserver.Store.Leg;
import com.pririra.stubserver.Store.Request;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

final class Api {

    private static final String ACCOUNT = "/common/services/mobile/accountservices.cfc";
    private static final String CONFIG = "/common/services/mobile/config.cfc";
    private static final String INDIVIDUAL = "/common/services/mobile/individual.cfc";
    private static final String SEARCH = "/common/cfcs/services/search.cfc";

    /** Modes of GetHotelRequestsList, and the summary buckets they list. */
    private static final int UNANSWERED = 0, UNDER_CONSIDERATION = 1, DECLINED = 2;

    /** Decline reason codes the app sends, and the keys of their texts (same order). */
    private static final int[] DECLINE_CODES = {10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 123, 125, 130, 133,
            135, 140, 142, 143, 144, 145, 147, 150, 152, 153, 155, 160, 163, 166, 168, 170};
    private static final String[] DECLINE_KEYS = {"PricePerRoomHigh", "FarCityCenter", "FarEvent", "PoliciesRestrictive",
            "BelowQuality", "MeetingUnavail", "MeetingSize", "BanquetPrice", "BanquetUnavail", "BanquestSize", "PoolUnavail",
            "IndoorPoolUnavail", "NotInclusive", "ExpirationTooSoon", "DepositHigh", "GroupScoreLow", "PoorReviews",
            "LacksRoomTypes", "NoPhotosDescrip", "ParkingHigh", "ResortHigh", "LackTransportation", "NoCorridors",
            "NotPetFriendly", "NoKitchen", "NoRestaurant", "NoIncludeBreakfast", "FarBeach", "DestinationChanged",
            "GroupCancelled", "DecidedAnotherHotel", "Other"};

    /** Cancellation and expiration values as the offer form posts them, and the keys of their labels. */
    private static final String[] CANCEL_VALUES = {"any time before check-in", "4PM on day of arrival",
            "6PM on day of arrival", "24 hours before day of arrival", "3 days before day of arrival",
            "5 days before day of arrival", "1 week before day of arrival", "2 weeks before day of arrival",
            "1 month before day of arrival", "2 months before arrival", "3 months before  arrival",
            "No cancellations after deposit"};
    private static final String[] CANCEL_KEYS = {"AnytimeBefore", "FourPMArrival", "SixPMArrival", "TwentyFourBefore",
            "ThreeDaysBefore", "FiveDaysBefore", "OneWeekBefore", "TwoWeeksBefore", "OneMonthBefore", "TwoMonthsBefore",
            "ThreeMonthsBefore", "NoCancelAfterDeposit"};
    private static final String[] EXPIRATION_VALUES = {"24 Hours", "3 Days", "1 Week", "1 Month", "3 Months"};
    private static final String[] EXPIRATION_KEYS = {"TwentyFour", "ThreeDays", "OneWeek", "OneMonth", "ThreeMonths"};

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss", Locale.US);
    private static final DateTimeFormatter CF_DATE = DateTimeFormatter.ofPattern("MMMM, dd yyyy hh:mm:ss", Locale.US);

    private final Store store;
    private final Search search;
    private final Map<String, Function<Params, Object>> routes = new HashMap<>();

    Api(Store store) {
        this.store = store;
        this.search = new Search(store);
        route(CONFIG, "GetConfigValues", p -> store.config);
        route(CONFIG, "GetLanguageContent", this::languageContent);
        route(ACCOUNT, "ProcessLogin", this::login);
        route(ACCOUNT, "GetHotelSummary", this::hotelSummary);
        route(ACCOUNT, "GetGroupSummary", this::groupSummary);
        route(ACCOUNT, "GetHotelRequestsList", this::hotelRequests);
        route(ACCOUNT, "GetFullRequestDetails", this::fullRequest);
        route(ACCOUNT, "BidFormPrepopulate", this::bidForm);
        route(ACCOUNT, "PlaceOffer", this::placeOffer);
        route(ACCOUNT, "SubmitNoAvailResponse", this::noAvail);
        route(ACCOUNT, "SubmitBulkNoAvailResponse", this::bulkNoAvail);
        route(ACCOUNT, "GetBids", this::bids);
        route(ACCOUNT, "ChangePostingStatus", this::changeStatus);
        route(ACCOUNT, "DeclineOffer", this::decline);
        route(ACCOUNT, "ContactHotel", this::contactHotel);
        route(ACCOUNT, "GetHotelDetails", search::groupHotel);
        route(ACCOUNT, "GetHotelPhotos", search::groupHotelPhotos);
        route(ACCOUNT, "ContestNotify", this::contestNotify);
        route(INDIVIDUAL, "GetHotelProfile", search::hotelProfile);
        route(INDIVIDUAL, "GetTrustYouID", search::trustYouId);
        route(SEARCH, "getSearchId", search::searchIds);
        route(SEARCH, "HotelSearch", search::hotelSearch);
        route(SEARCH, "GetCityCenter", search::cityCenter);
        route(SEARCH, "GetLandmarks", search::landmarks);
        route(SEARCH, "CheckRates", search::checkRates);
        route("/android/app.cfm", "CrashDebugRequest", this::crashReport);
    }

    private void route(String path, String method, Function<Params, Object> handler) {
        routes.put(path + "?" + method.toLowerCase(), handler);
    }

    /** The answer for a lower-case path and method: a JSON-able object, a String for plain text, or null. */
    Object answer(String path, String method, Params p) {
        Function<Params, Object> handler = routes.get(path + "?" + method);
        return handler == null ? null : handler.apply(p);
    }

    // ---- Config.cfc

    private Object languageContent(Params p) {
        String locale = first(p.get("Language"), p.get("Locale"));
        return obj("success", true, "locale", locale, "languageMap", store.texts(locale));
    }

    // ---- login and summaries

    private Object login(Params p) {
        Account a = store.login(p.get("Username"));
        String password = p.get("Password");
        if (a == null || password == null || !a.password.equals(password)) {
            return obj("SERVERNUMBER", 1, "LOGGEDIN", false, "TYPE", "", "ACCOUNT_ID", "",
                    "MESSAGE", "The user name or password is incorrect");
        }
        Map<String, Object> answer = obj("SERVERNUMBER", 1, "LOGGEDIN", true, "TYPE", a.isGroup() ? "Group" : "Hotel");
        if (a.isGroup()) {
            answer.put("ACCOUNT_ID", String.valueOf(a.accountId));
        } else {
            answer.put("ACCOUNT_ID", String.valueOf(a.hotels.get(0).accountId));
            if (a.hotels.size() > 1) {
                List<String> others = new ArrayList<>();
                for (HotelAccount ha : a.hotels) {
                    Hotel h = store.hotel(ha.hpid);
                    others.add(ha.accountId + "|" + clean(h.name) + "|" + clean(h.address1 + ", " + store.cityOf(h).label()));
                }
                answer.put("OTHERACCOUNTS", String.join(";", others));
            }
        }
        return answer;
    }

    private static String clean(String s) { return s.replace('|', '/').replace(';', ','); }

    /** The request ids of a hotel in one summary bucket. */
    private List<Integer> bucket(Hotel h, int mode) {
        List<Integer> ids = new ArrayList<>();
        for (Request r : store.requests) {
            Bid b = store.bid(r, h);
            boolean in;
            if (mode == UNANSWERED) in = b == null && r.status == 1 && store.reaches(r, h);
            else if (mode == UNDER_CONSIDERATION) in = b != null && b.isOffer() && b.accepted == 1 && !b.isDeclined();
            else in = b != null && b.isOffer() && b.isDeclined();
            if (in) ids.add(r.id);
        }
        return ids;
    }

    private Object hotelSummary(Params p) {
        HotelAccount ha = store.hotelAccount(p.get("Account_ID"));
        Hotel h = ha == null ? null : store.hotel(ha.hpid);
        Map<String, Object> answer = obj("WELCOMEFIRSTNAME", ha == null ? "" : store.ownerOf(ha).firstName);
        String[] names = {"UNANSWERED", "SELECTEDFORCONSIDERATION", "DECLINED"};
        for (int mode = UNANSWERED; mode <= DECLINED; mode++) {
            List<Integer> ids = h == null ? List.of() : bucket(h, mode);
            answer.put(names[mode] + "COUNT", ids.size());
            answer.put(names[mode] + "LIST", join(ids, ","));
        }
        return answer;
    }

    private Object groupSummary(Params p) {
        Account g = store.groupAccount(p.get("Account_ID"));
        List<Object> rows = new ArrayList<>();
        if (g != null) {
            for (Request r : store.requests) {
                if (r.groupAccountId != g.accountId) continue;
                int answered = 0, noAvail = 0;
                for (Bid b : store.bidsFor(r)) {
                    if (b.isDeclined()) continue;
                    answered++;
                    if (!b.isOffer()) noAvail++;
                }
                List<String> cities = new ArrayList<>();
                for (Leg l : r.legs) cities.add(store.city(l.locationId).label());
                rows.add(Arrays.asList(r.id, String.join(" / ", cities), r.legs.get(0).in,
                        r.legs.get(r.legs.size() - 1).out, r.roomsPerNight, r.groupType, r.comments, answered, noAvail,
                        r.status, r.eventId, r.groupName));
            }
        }
        return obj("GroupName", g == null ? "" : g.groupName,
                "GroupLeaderName", g == null ? "" : g.leaderName,
                "GroupLeaderPhone", g == null ? "" : g.leaderPhone,
                "GroupRequests", obj("COLUMNS", List.of("RESERVATION_ID", "CITY", "CHECKIN", "CHECKOUT", "ROOMSPERNIGHT",
                        "GROUPTYPE", "COMMENTS", "NUMBIDS", "NUMNOAVAIL", "STATUS", "EVENT_ID", "GROUPNAME"), "DATA", rows));
    }

    // ---- hotel side of the group requests

    private Object hotelRequests(Params p) {
        HotelAccount ha = store.hotelAccount(p.get("Account_ID"));
        Hotel h = ha == null ? null : store.hotel(ha.hpid);
        String locale = p.get("Locale");
        List<Object> list = new ArrayList<>();
        if (h != null) {
            List<Integer> ids = new ArrayList<>();
            for (String id : nz(p.get("ListRequestIDs")).split(",")) if (toInt(id) != null) ids.add(toInt(id));
            if (ids.isEmpty()) {
                Integer mode = toInt(p.get("Mode"));
                ids = bucket(h, mode == null ? UNANSWERED : mode);
            }
            for (int id : ids) {
                Request r = store.request(String.valueOf(id));
                if (r == null) continue;
                Bid b = store.bid(r, h);
                if (b == null && !store.reaches(r, h)) continue;   // not sent to this hotel
                boolean offer = b != null && b.isOffer();
                boolean contacted = offer && b.accepted == 1;
                List<String> states = new ArrayList<>();
                for (Leg l : r.legs) if (!states.contains(store.city(l.locationId).state)) states.add(store.city(l.locationId).state);
                Map<String, Object> row = obj("REQUESTID", String.valueOf(r.id), "BUDGET", num(r.budget),
                        "COMMENTS", nz(r.comments), "DECLINEDREASON", offer && b.isDeclined() ? declineText(locale, b) : "",
                        "GROUPTYPE", r.groupType, "HOTELNAME", h.name, "NUMROOMS", String.valueOf(r.roomsPerNight),
                        "OFFEREDCURRENCY", offer ? b.currency : r.currency, "OFFEREDRATE", offer ? num(b.rate) : "0",
                        "RATINGRANGE", r.targetRating, "REGION", String.join(", ", states),
                        "CLIENTFIRSTNAME", contacted ? r.client.first : "", "CLIENTLASTNAME", contacted ? r.client.last : "",
                        "CLIENTEMAIL", contacted ? r.client.email : "", "CLIENTPHONE", contacted ? r.client.phone : "",
                        "DEPOSIT", offer ? num(b.deposit) : "0", "DEPOSITTYPE", offer ? b.depositType : "",
                        "GROUPNAME", r.groupName);
                row.putAll(itinerary(r));
                list.add(row);
            }
        }
        return obj("REQUESTSCOUNT", list.size(), "ARRAYREQUESTS", list);
    }

    private Map<String, Object> itinerary(Request r) {
        List<String> places = new ArrayList<>(), ins = new ArrayList<>(), outs = new ArrayList<>();
        for (Leg l : r.legs) {
            places.add(store.city(l.locationId).label());
            ins.add(l.in);
            outs.add(l.out);
        }
        return obj("ITINERARYLOCATIONS", String.join("|", places), "ITINERARYINDATES", String.join("|", ins),
                "ITINERARYOUTDATES", String.join("|", outs));
    }

    private Object fullRequest(Params p) {
        Request r = store.request(p.get("Reservation_ID"));
        if (r == null) return obj("ERROR", "No request " + p.get("Reservation_ID"));
        Map<String, Object> answer = obj("CLIENTNAME", r.client.first + " " + r.client.last,
                "AGENTASSIGNED", r.agent.name, "AGENTPHONE", r.agent.phone, "AGENTEMAIL", r.agent.email,
                "GROUPTYPE", r.groupType, "ROOMSPERNIGHT", String.valueOf(r.roomsPerNight), "TARGETRATING", r.targetRating,
                "REQUESTEDRATE", num(r.budget), "REQUESTEDRATECURRENCY", r.currency,
                "REQUESTEDRATEPREFIX", "USD".equals(r.currency) ? "$" : "", "ROOMTYPES", r.roomTypes,
                "MEETINGSPACE", r.meetingSqft > 0 ? String.valueOf(r.meetingSqft) : "",
                "BANQUETSPACE", r.banquetPeople > 0 ? String.valueOf(r.banquetPeople) : "",
                "POSTEDBY", r.client.first + " " + r.client.last, "DATEPOSTED", r.datePosted.substring(0, 10),
                "COMMENTS", nz(r.comments), "ARCHIVED", r.status == 0 ? "1" : "0");
        answer.putAll(itinerary(r));
        return answer;
    }

    private Object bidForm(Params p) {
        HotelAccount ha = store.hotelAccount(p.get("Account_ID"));
        Request r = store.request(p.get("Request_ID"));
        if (ha == null || r == null) return obj("ERROR", "Unknown account or request");
        Hotel h = store.hotel(ha.hpid);
        String locale = p.get("Locale");
        Bid last = store.bid(r, h);   // the hotel's own earlier offer on this request, else its latest offer
        if (last == null || !last.isOffer()) {
            last = null;
            for (Bid b : store.bids) if (b.hpid == h.hpid && b.isOffer() && (last == null || b.bidId > last.bidId)) last = b;
        }
        Leg leg = store.leg(r, h);
        Map<String, Object> form = obj("Location", String.valueOf(leg == null ? h.locationId : leg.locationId),
                "HotelName", h.name, "COMMENTS", "", "MINCOMMISSIONRATE", "8");
        if (last != null) {
            form.putAll(obj("Currency", last.currency, "TotalFees", num(last.fees), "TotalTaxes", num(last.taxPct),
                    "Attrition", String.valueOf(last.attrition), "Cancellation", label(locale, CANCEL_VALUES, CANCEL_KEYS, last.cancellation),
                    "CutOffDays", String.valueOf(last.cutoffDays), "Deposit", num(last.deposit), "DepositType", last.depositType,
                    "Expiration", label(locale, EXPIRATION_VALUES, EXPIRATION_KEYS, last.expiration),
                    "CommissionRate", String.valueOf(last.commission)));
        } else {
            form.putAll(obj("Currency", h.currency, "TotalFees", num(h.nightlyFee), "TotalTaxes", num(h.taxPct),
                    "Attrition", "20", "Cancellation", label(locale, CANCEL_VALUES, CANCEL_KEYS, h.cancellation),
                    "CutOffDays", "30", "Deposit", num(h.depositAmount), "DepositType", h.depositAmount > 0 ? h.currency : "%",
                    "Expiration", label(locale, EXPIRATION_VALUES, EXPIRATION_KEYS, "1 Week"), "CommissionRate", "10"));
        }
        return form;
    }

    /** Checks that a hotel account may answer a request; null when it may, else the reason. */
    private String cannotAnswer(HotelAccount ha, Request r) {
        if (ha == null) return "Unknown hotel account";
        if (r == null) return "This request does not exist";
        if (r.status != 1) return "This request is no longer accepting offers";
        if (!store.reaches(r, store.hotel(ha.hpid)) && store.bid(r, store.hotel(ha.hpid)) == null)
            return "This request was not sent to your hotel";
        return null;
    }

    /** The hotel's response to the request, created when missing; a new answer replaces an earlier one. */
    private Bid answerOf(HotelAccount ha, Request r, String kind) {
        Hotel h = store.hotel(ha.hpid);
        Bid earlier = store.bid(r, h);
        Bid b = new Bid();
        if (earlier == null) {
            b.bidId = store.nextBidId();
            store.bids.add(b);
        } else {
            b.bidId = earlier.bidId;
            store.bids.set(store.bids.indexOf(earlier), b);
        }
        Leg leg = store.leg(r, h);
        b.postingId = r.id;
        b.hpid = h.hpid;
        b.accountId = ha.accountId;
        b.kind = kind;
        b.location = leg == null ? h.locationId : leg.locationId;
        b.datePosted = LocalDateTime.now().format(STAMP);
        return b;
    }

    private Object placeOffer(Params p) {
        HotelAccount ha = store.hotelAccount(p.get("Account_ID"));
        Request r = store.request(p.get("Posting_ID"));
        String why = cannotAnswer(ha, r);
        Double rate = toDouble(p.get("Bid"));
        if (why == null && (rate == null || rate <= 0)) why = "Please enter a valid rate";
        if (why == null && nz(p.get("Currency")).isEmpty()) why = "Please select a currency";
        if (why != null) return obj("StatusCode", 1, "StatusDescription", why, "SUCCESS", false);
        Bid b = answerOf(ha, r, "offer");
        b.rate = rate;
        b.weekendRate = rate;
        b.currency = p.get("Currency");
        b.taxPct = orZero(toDouble(p.get("TotalTaxes")));
        b.fees = orZero(toDouble(p.get("TotalFees")));
        b.commission = orZero(toInt(p.get("CommissionRate")));
        b.deposit = orZero(toDouble(p.get("Deposit")));
        b.depositType = nz(p.get("DepositType"));
        b.attrition = orZero(toInt(p.get("Attrition")));
        b.cancellation = nz(p.get("Cancellation"));
        b.cutoffDays = orZero(toInt(p.get("CutOffDays")));
        b.expiration = nz(p.get("Expiration"));
        b.comments = StubServer.urlDecode(nz(p.get("Comments")));   // the app URL-encodes it before the form does
        b.freeRooms = orZero(toInt(p.get("FreeRoomCount")));
        b.customUpgrade = p.get("CustomUpgrade");
        b.customUpgradeCount = orZero(toInt(p.get("CustomUpgradeCount")));
        if (toInt(p.get("Location")) != null) b.location = toInt(p.get("Location"));
        return obj("StatusCode", 0, "StatusDescription", "Your offer was sent", "SUCCESS", true, "BID_ID", b.bidId);
    }

    private static String noAvailKind(String comments) {
        return nz(comments).toLowerCase().contains("already quoted") ? "quoted" : "noavail";
    }

    private Object noAvail(Params p) {
        HotelAccount ha = store.hotelAccount(p.get("Account_ID"));
        Request r = store.request(p.get("Posting_ID"));
        String why = cannotAnswer(ha, r);
        if (why != null) return obj("SUCCESS", false, "StatusCode", 1, "StatusDescription", why);
        answerOf(ha, r, noAvailKind(p.get("Comments"))).comments = nz(p.get("Comments"));
        return obj("SUCCESS", true, "StatusCode", 0, "StatusDescription", "Your response was sent");
    }

    private Object bulkNoAvail(Params p) {
        HotelAccount ha = store.hotelAccount(p.get("Account_ID"));
        List<String> posted = new ArrayList<>(), refused = new ArrayList<>();
        for (String id : nz(p.get("PostingIDs")).split("\\|")) {
            if (id.isBlank()) continue;
            Request r = store.request(id);
            if (cannotAnswer(ha, r) == null) {
                answerOf(ha, r, noAvailKind(p.get("Comments"))).comments = nz(p.get("Comments"));
                posted.add(id.trim());
            } else {
                refused.add(id.trim());
            }
        }
        boolean ok = !posted.isEmpty();
        return obj("StatusCode", ok ? "0" : "1", "SUCCESS", String.valueOf(ok),
                "StatusDescription", refused.isEmpty() ? "" : "Not sent for request " + String.join(", ", refused),
                "POSTEDIDS", String.join("|", posted));
    }

    // ---- group side

    /** The group's own request, or null when the account does not own it. */
    private Request ownRequest(String accountId, String requestId) {
        Account g = store.groupAccount(accountId);
        Request r = store.request(requestId);
        return g == null || r == null || r.groupAccountId != g.accountId ? null : r;
    }

    private static final List<String> BID_COLUMNS = List.of("BID_ID", "POSTING_ID", "BID_DEPOSITTYPE", "BID_LOCATION",
            "BID_DECLINEREASON", "BID_DECLINENOTES", "BID_ACCEPTED", "BID_CURRENCY", "BID_BID", "BID_TYPE",
            "BID_COMMISSIONRATE", "BID_COMMENTS", "BID_CUTOFFDAYS", "BID_DEPOSIT", "BID_ATTRITION", "BID_CANCELLATION",
            "BID_NEWOFFERREQUESTED", "BID_ISPUBLIC", "BID_WEEKENDRATE", "BID_TAXESINCLUDED", "BID_TOTALTAXES",
            "BID_TOTALFEES", "BID_EXPIRATION", "BID_DATEPOSTED", "HOTEL_NAME", "HOTEL_LATITUDE", "HOTEL_LONGITUDE",
            "HOTEL_ID", "HOTEL_FIRSTNAME", "HOTEL_LASTNAME", "HOTEL_CITY", "HOTEL_STATE", "HOTEL_COUNTRY",
            "HOTEL_RATINGPCLN", "HOTEL_RATING", "HOTEL_TYPE", "HOTEL_HAVEEXTRA", "HOTEL_ZIP", "HOTEL_PHOTO1", "HOTEL_AREA",
            "HOTEL_TIER", "HOTEL_BRANDCODE", "HOTEL_SCORE", "HOTEL_PHONE", "HOTEL_TITLE", "HOTEL_ADDRESS1", "LOCATION_ID",
            "LOCATION_CITY", "LOCATION_STATE", "LOCATION_LATITUDE", "LOCATION_LONGITUDE", "ACCOUNT_EMAIL");

    /** The value a response shows for a no-availability answer in BID_BID. */
    private static final double NO_AVAIL_BID = 1000000000;

    private Object bids(Params p) {
        Request r = ownRequest(p.get("Account_ID"), p.get("Posting_ID"));
        if (r == null) return obj("STATUSCODE", 1, "STATUSDESCRIPTION", "This request is not one of yours");
        List<Object> rows = new ArrayList<>();
        for (Bid b : store.bidsFor(r)) {
            if (b.isDeclined()) continue;
            Hotel h = store.hotel(b.hpid);
            City hc = store.cityOf(h);
            City loc = store.city(b.location) == null ? hc : store.city(b.location);
            boolean offer = b.isOffer();
            rows.add(Arrays.asList(b.bidId, b.postingId, nz(b.depositType), b.location, "", nz(b.declineNotes),
                    b.accepted, nz(b.currency), offer ? b.rate : NO_AVAIL_BID, offer ? 1 : "quoted".equals(b.kind) ? 3 : 2,
                    b.commission, nz(b.comments), b.cutoffDays, b.deposit, b.attrition, nz(b.cancellation), false, false,
                    b.weekendRate, 0, b.taxPct, b.fees, nz(b.expiration), cfDate(b.datePosted), h.name, h.lat, h.lon,
                    h.hpid, h.contact.first, h.contact.last, hc.city, hc.state, hc.country, h.stars, h.stars, 1,
                    b.freeRooms > 0 || b.customUpgrade != null, h.zip, Search.photoPath(h, 1), h.area, 1, h.brandCode,
                    h.groupScore, h.phone, h.contact.title, h.address1, loc.id, loc.city, loc.state, loc.lat, loc.lon,
                    h.contact.email));
        }
        return obj("STATUSCODE", 0, "STATUSDESCRIPTION", "", "BIDS", obj("COLUMNS", BID_COLUMNS, "DATA", rows));
    }

    private Object changeStatus(Params p) {
        Request r = ownRequest(p.get("Account_ID"), p.get("Posting_ID"));
        Integer status = toInt(p.get("NewStatus"));
        if (r == null) return obj("SUCCESS", false, "StatusCode", 1, "StatusDescription", "This request is not one of yours");
        if (status == null || (status != 0 && status != 1))
            return obj("SUCCESS", false, "StatusCode", 2, "StatusDescription", "Unknown status");
        r.status = status;
        return obj("SUCCESS", true, "StatusCode", 0, "StatusDescription", status == 1 ? "Reactivated" : "Stopped");
    }

    /** The group's bid on its own request; null when either is not found or they do not belong together. */
    private Bid ownBid(String accountId, String requestId, String bidId) {
        Bid b = store.bid(bidId);
        if (b == null) return null;
        Request r = ownRequest(accountId, nz(requestId).isBlank() ? String.valueOf(b.postingId) : requestId);
        return r == null || r.id != b.postingId ? null : b;
    }

    private Object decline(Params p) {
        Bid b = ownBid(p.get("Account_Id"), p.get("Request_ID"), p.get("Bid_Id"));
        Integer code = toInt(p.get("DeclineReason"));
        if (b == null || !b.isOffer())
            return obj("SUCCESS", false, "StatusCode", 1, "StatusDescription", "This offer is not on one of your requests");
        if (code == null || Arrays.stream(DECLINE_CODES).noneMatch(c -> c == code))
            return obj("SUCCESS", false, "StatusCode", 2, "StatusDescription", "Please select a reason");
        b.declineReason = code;
        b.accepted = 0;
        b.requestedRate = orZero(toDouble(p.get("RequestedRate")));
        b.requestedDeposit = orZero(toDouble(p.get("RequestedDeposit")));
        b.declineNotes = code == 168 ? nz(p.get("AnotherHotelName")) : code == 170 ? nz(p.get("OtherReason")) : "";
        return obj("SUCCESS", true, "StatusCode", 0, "StatusDescription", "The hotel was told and its offer hidden");
    }

    /** ContactHotel (Account_ID, Posting_ID, Bid_Id, Comments): the group contacts the hotel about its offer. */
    private Object contactHotel(Params p) {
        Bid b = ownBid(p.get("Account_ID"), first(p.get("Posting_ID"), p.get("Request_ID")), p.get("Bid_Id"));
        if (b == null || !b.isOffer() || b.isDeclined())
            return obj("statusCode", 1, "statusDescription", "This offer is not open on one of your requests");
        b.accepted = 1;
        b.contactComments = nz(p.get("Comments"));
        return obj("statusCode", 0, "statusDescription", "The hotel has been contacted");
    }

    // ---- other

    private Object contestNotify(Params p) {
        String token = nz(p.get("deviceToken"));
        if (token.isBlank()) return obj("statusCode", 1, "statusDescription", "Missing device token");
        Map<String, String> record = new LinkedHashMap<>();
        record.put("deviceToken", token);
        record.put("remove", nz(p.get("remove")));
        record.put("deviceType", nz(p.get("deviceType")));
        record.put("referenceId", nz(p.get("referenceId")));
        store.deviceRegistrations.add(record);
        return obj("statusCode", 0, "statusDescription", "1".equals(p.get("remove")) ? "Removed" : "Registered");
    }

    private Object crashReport(Params p) {
        store.crashReports.add(p.all());
        return "OK";
    }

    // ---- texts

    private String declineText(String locale, Bid b) {
        int i = 0;
        while (i < DECLINE_CODES.length && DECLINE_CODES[i] != b.declineReason) i++;
        String text = i < DECLINE_CODES.length ? store.text(locale, DECLINE_KEYS[i]) : String.valueOf(b.declineReason);
        if (b.requestedRate > 0) text += ". " + store.text(locale, "WouldBeInterestedInRate") + ": " + num(b.requestedRate) + " " + b.currency;
        if (b.requestedDeposit > 0) text += ". " + store.text(locale, "WouldBeInterestedInDeposit") + ": " + num(b.requestedDeposit);
        if (!nz(b.declineNotes).isEmpty()) text += ": " + b.declineNotes;
        return text;
    }

    /** The label of a posted value in the given locale (the offer form matches labels), else the value. */
    private String label(String locale, String[] values, String[] keys, String value) {
        for (int i = 0; i < values.length; i++) if (values[i].equalsIgnoreCase(nz(value).trim())) return store.text(locale, keys[i]);
        return nz(value);
    }

    private static String cfDate(String stamp) {
        try {
            return LocalDateTime.parse(stamp, STAMP).format(CF_DATE);
        } catch (RuntimeException e) {
            return nz(stamp);
        }
    }

    // ---- small helpers shared by the handlers

    /** A JSON object from name/value pairs, keeping their order. */
    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    static Integer toInt(String s) {
        Double d = toDouble(s);
        return d == null || d != Math.rint(d) ? null : d.intValue();
    }

    static Double toDouble(String s) {
        try {
            return s == null || s.isBlank() ? null : Double.valueOf(s.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int orZero(Integer i) { return i == null ? 0 : i; }

    static double orZero(Double d) { return d == null ? 0 : d; }

    /** A number as plain text without a trailing .0: 150, 15.75. */
    static String num(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    static String nz(String s) { return s == null ? "" : s; }

    static String first(String a, String b) { return a == null || a.isBlank() ? b : a; }

    private static String join(List<Integer> ids, String sep) {
        List<String> s = new ArrayList<>();
        for (int id : ids) s.add(String.valueOf(id));
        return String.join(sep, s);
    }
}
