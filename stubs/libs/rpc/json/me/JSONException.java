// Stand-in for rpc.json.me.JSONException (a J2ME copy of the JSON classes, not served here):
// the checked exception HotelSummaryResponse throws.
package rpc.json.me;

public class JSONException extends Exception {
    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }
}
