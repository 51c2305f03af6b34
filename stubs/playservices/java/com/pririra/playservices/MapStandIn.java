// Stand-in for the Google map of Play services (part of PlayServices). A map renderer is not rebuilt: the map view
// draws a plain background with its markers' titles as text, and keeps the map's state (markers, camera, listeners,
// info window) so that the app's code and android-maps-utils run on it. A run plays the user's finger through the
// view's public calls: tapMarker, infoWindow (a view to click) and longPress.
package com.pririra.playservices;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Robolectric shadows let the Play services map classes run under Robolectric: the fragment makes
 * one GoogleMap and a MapView over its ShadowGoogleMap, markers keep a back-reference to that map
 * state, and a CameraUpdate just carries its target CameraPosition. Map calls that redraw or
 * measure use that view, so they need onCreateView first; getMapAsync callbacks wait for it and
 * then run posted on the main looper.
 */
public final class MapStandIn {

    private MapStandIn() {
    }

    /** The fragment shows a MapView and hands its map to each callback once the view exists. */
    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment {
        private GoogleMap map;
        private final List<OnMapReadyCallback> waiting = new ArrayList<>();

        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (map == null)
                map = Shadow.newInstanceOf(GoogleMap.class);
            ShadowGoogleMap state = Shadow.extract(map);
            state.view = new MapView(inflater.getContext(), state);
            for (OnMapReadyCallback callback : waiting)
                getMapAsync(callback);
            waiting.clear();
            return state.view;
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (map == null)
                waiting.add(callback);
            else
                new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    @Implements(GoogleMap.class)
    public static class ShadowGoogleMap {
        MapView view;
        final List<Marker> markers = new ArrayList<>();
        CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        GoogleMap.OnMapLongClickListener longClickListener;
        GoogleMap.OnMarkerClickListener markerClickListener;
        GoogleMap.OnInfoWindowClickListener infoWindowClickListener;
        GoogleMap.InfoWindowAdapter infoWindowAdapter;
        GoogleMap.OnCameraIdleListener cameraIdleListener;

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = Shadow.newInstanceOf(Marker.class);
            ShadowMarker state = Shadow.extract(marker);
            state.map = this;
            state.title = options.getTitle();
            state.snippet = options.getSnippet();
            state.position = options.getPosition();
            state.visible = options.isVisible();
            markers.add(marker);
            view.invalidate();
            return marker;
        }

        @Implementation
        protected void clear() {
            for (Marker marker : new ArrayList<>(markers))
                marker.remove();
        }

        @Implementation
        protected CameraPosition getCameraPosition() {
            return camera;
        }

        /** A snapshot of what the view shows, as the map's projection is. */
        @Implementation
        protected Projection getProjection() {
            Projection projection = Shadow.newInstanceOf(Projection.class);
            ShadowProjection state = Shadow.extract(projection);
            double scale = scale(camera.zoom), x = x(camera.target.longitude) * scale, y = y(camera.target.latitude) * scale;
            int halfWidth = view.getWidth() / 2, halfHeight = view.getHeight() / 2;
            LatLng nearLeft = at(x - halfWidth, y + halfHeight, scale), nearRight = at(x + halfWidth, y + halfHeight, scale);
            LatLng farLeft = at(x - halfWidth, y - halfHeight, scale), farRight = at(x + halfWidth, y - halfHeight, scale);
            state.region = new VisibleRegion(nearLeft, farLeft, nearRight, farRight, new LatLngBounds(nearLeft, farRight));
            return projection;
        }

        /** The camera is set and, as after a finished move, the camera-idle listener is called. */
        @Implementation
        protected void moveCamera(CameraUpdate update) {
            camera = ((ShadowCameraUpdate) Shadow.extract(update)).camera;
            view.invalidate();
            view.post(() -> {
                if (cameraIdleListener != null)
                    cameraIdleListener.onCameraIdle();
            });
        }

        @Implementation
        protected void animateCamera(CameraUpdate update) {
            moveCamera(update);
        }

        @Implementation
        protected void setOnMapLoadedCallback(GoogleMap.OnMapLoadedCallback callback) {
            if (view.isLaidOut())
                view.post(callback::onMapLoaded);
            else
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                        v.removeOnLayoutChangeListener(this);
                        callback.onMapLoaded();
                    }
                });
        }

        @Implementation
        protected void setMyLocationEnabled(boolean enabled) {
            Context context = view.getContext();
            if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("my location needs a location permission");
        }

        /** No indoor maps are drawn. */
        @Implementation
        protected boolean setIndoorEnabled(boolean enabled) {
            return false;
        }

        @Implementation
        protected void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        }

        @Implementation
        protected void setOnMapLongClickListener(GoogleMap.OnMapLongClickListener listener) {
            longClickListener = listener;
        }

        @Implementation
        protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
            markerClickListener = listener;
        }

        @Implementation
        protected void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
            infoWindowClickListener = listener;
        }

        @Implementation
        protected void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }

        @Implementation
        protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
            cameraIdleListener = listener;
        }
    }

    @Implements(Marker.class)
    public static class ShadowMarker {
        @RealObject
        private Marker marker;
        ShadowGoogleMap map;
        String title;
        String snippet;
        LatLng position;
        boolean visible;

        @Implementation
        protected void remove() {
            map.markers.remove(marker);
            if (map.view.shown == marker)
                map.view.showInfoWindow(null);
            map.view.invalidate();
        }

        @Implementation
        protected String getTitle() {
            return title;
        }

        @Implementation
        protected void setTitle(String title) {
            this.title = title;
            map.view.invalidate();
        }

        @Implementation
        protected String getSnippet() {
            return snippet;
        }

        @Implementation
        protected void setSnippet(String snippet) {
            this.snippet = snippet;
        }

        @Implementation
        protected LatLng getPosition() {
            return position;
        }

        @Implementation
        protected void setPosition(LatLng position) {
            this.position = position;
            map.view.invalidate();
        }

        @Implementation
        protected void setVisible(boolean visible) {
            this.visible = visible;
            map.view.invalidate();
        }

        /** Icons are not drawn. */
        @Implementation
        protected void setIcon(BitmapDescriptor icon) {
        }

        /**
         * Ignored: markers draw in the order added whatever z-index is set, unlike the SDK.
         */
        @Implementation
        protected void setZIndex(float zIndex) {
        }

        @Implementation
        protected void showInfoWindow() {
            map.view.showInfoWindow(marker);
        }

        @Implementation(methodName = "equals")
        protected boolean isSameMarker(Object other) {
            return other == marker;
        }

        @Implementation(methodName = "hashCode")
        protected int markerHashCode() {
            return System.identityHashCode(marker);
        }
    }

    @Implements(Projection.class)
    public static class ShadowProjection {
        VisibleRegion region;

        @Implementation
        protected VisibleRegion getVisibleRegion() {
            return region;
        }
    }

    /** A camera update holds the camera it moves to. */
    @Implements(CameraUpdate.class)
    public static class ShadowCameraUpdate {
        CameraPosition camera;
    }

    @Implements(CameraUpdateFactory.class)
    public static class ShadowCameraUpdateFactory {
        @Implementation
        protected static CameraUpdate newCameraPosition(CameraPosition camera) {
            CameraUpdate update = Shadow.newInstanceOf(CameraUpdate.class);
            ((ShadowCameraUpdate) Shadow.extract(update)).camera = camera;
            return update;
        }

        /** The camera that centres the bounds at the greatest zoom that shows them in width × height less padding. */
        @Implementation
        protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
            double spanX = x(bounds.northeast.longitude) - x(bounds.southwest.longitude);
            double spanY = y(bounds.southwest.latitude) - y(bounds.northeast.latitude);
            double fit = Math.min((width - 2 * padding) / scale(0) / (spanX < 0 ? spanX + 1 : spanX),
                    (height - 2 * padding) / scale(0) / spanY);
            float zoom = (float) Math.max(0, Math.min(21, Math.log(fit) / Math.log(2)));
            return newCameraPosition(new CameraPosition(bounds.getCenter(), zoom, 0, 0));
        }
    }

    @Implements(BitmapDescriptorFactory.class)
    public static class ShadowBitmapDescriptorFactory {
        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap image) {
            return new BitmapDescriptor(ObjectWrapper.wrap(image));
        }

        @Implementation
        protected static BitmapDescriptor defaultMarker(float hue) {
            return new BitmapDescriptor(ObjectWrapper.wrap(hue));
        }
    }

    /** The map's view: a plain background, the visible markers' titles where they stand, and the shown info window. */
    public static class MapView extends FrameLayout {
        private final ShadowGoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Marker shown;
        private View infoWindow;

        MapView(Context context, ShadowGoogleMap map) {
            super(context);
            this.map = map;
            setWillNotDraw(false);
            setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
            paint.setColor(Color.rgb(0x20, 0x30, 0x60));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        }

        /** The titles of the markers shown, in the order they were added. */
        public List<String> markerTitles() {
            List<String> titles = new ArrayList<>();
            for (Marker marker : map.markers)
                if (state(marker).visible && state(marker).title != null)
                    titles.add(state(marker).title);
            return titles;
        }

        /** A tap on the shown marker with this title: the marker-click listener, then its info window unless that
         *  listener took the tap. */
        public void tapMarker(String title) {
            for (Marker marker : new ArrayList<>(map.markers))
                if (state(marker).visible && title.equals(state(marker).title)) {
                    // When the listener is absent or returns false, the SDK also centres the
                    // camera on the marker; here only the info window opens.
                    if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker))
                        showInfoWindow(marker);
                    return;
                }
            throw new IllegalArgumentException("no marker shown with the title " + title);
        }

        /** The shown info window, which a tap (performClick) hands to the info-window-click listener. */
        public View infoWindow() {
            return infoWindow;
        }

        public void longPress(LatLng point) {
            if (map.longClickListener != null)
                map.longClickListener.onMapLongClick(point);
        }

        /** The adapter's window, else its contents in a plain window, else the title; null hides the window. */
        void showInfoWindow(Marker marker) {
            if (infoWindow != null)
                removeView(infoWindow);
            shown = marker;
            infoWindow = null;
            if (marker == null)
                return;
            GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
            View window = adapter == null ? null : adapter.getInfoWindow(marker);
            if (window == null) {
                View contents = adapter == null ? null : adapter.getInfoContents(marker);
                if (contents == null) {
                    // This fallback shows the title alone, while the SDK's default window adds the
                    // snippet below it.
                    TextView title = new TextView(getContext());
                    title.setText(state(marker).title);
                    contents = title;
                }
                FrameLayout frame = new FrameLayout(getContext());
                frame.setBackgroundColor(Color.WHITE);
                frame.addView(contents);
                window = frame;
            }
            window.setOnClickListener(v -> {
                if (map.infoWindowClickListener != null)
                    map.infoWindowClickListener.onInfoWindowClick(marker);
            });
            infoWindow = window;
            // The window is a live child centred in the view, not an image drawn above the marker
            // as the SDK renders it, so its inner views can take clicks, which the SDK's image
            // never does.
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            double scale = scale(map.camera.zoom);
            double left = x(map.camera.target.longitude) * scale - getWidth() / 2.0;
            double top = y(map.camera.target.latitude) * scale - getHeight() / 2.0;
            for (Marker marker : map.markers) {
                ShadowMarker state = state(marker);
                if (state.visible && state.title != null)
                    canvas.drawText(state.title, (float) (x(state.position.longitude) * scale - left),
                            (float) (y(state.position.latitude) * scale - top), paint);
            }
        }

        private static ShadowMarker state(Marker marker) {
            return Shadow.extract(marker);
        }
    }

    // Web Mercator: x and y in [0, 1) across the world, which is 256 dp wide at zoom 0

    private static double scale(double zoom) {
        return 256 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng at(double x, double y, double scale) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale)))), x / scale * 360 - 180);
    }
}
