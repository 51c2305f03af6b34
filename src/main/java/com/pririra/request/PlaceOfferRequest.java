package com.pririra.request;

/**
 * Only named as the parameter type of BidOfferFragment's AsyncTask field; the offer itself is
 * sent by VolleyRequestPlaceOffer.
 */
public class PlaceOfferRequest {
}
