package com.pririra.request;

/**
 * Only named as the parameter type of HotelNoAvailFragment's AsyncTask field; the answer itself is
 * sent by VolleyRequestNoAvailability.
 */
public class NoAvailRequest {
}
