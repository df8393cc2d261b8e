/*
 * Shows a widget's points as markers on an embedded Google Map, plus an optional user-location
 * marker with a circle sized by zoom. onBind stores the view, project and widget, forwards MapView
 * lifecycle calls and requests the map asynchronously. onMapReady configures the map and calls
 * onAfterBind to place markers. It then restores the camera saved in AppCache for this project and
 * widget, or fits the camera to the markers once the view has a size. onRecycle removes map
 * objects, keeps the MapView state for the next onCreate, and drops references. The background
 * behind the rounded layout follows the project's active state and is animated between two theme
 * colours.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.util.SparseArray;
import android.view.View;

import com.zenbefen.android.AppCache;
import com.zenbefen.android.AppResources.DrawableIds;
import com.zenbefen.android.AppResources.IntegerIds;
import com.zenbefen.android.AppResources.LayoutIds;
import com.zenbefen.android.AppResources.StringIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.interfaces.map.Point;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.MapStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.map.RoundedMapLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorrarix.poster.TaskScheduler;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MapWidget extends BaseWidgetAdapter implements OnMapReadyCallback {

    /**
     * Set in onBind and nulled in onRecycle; the deferred runnable and the camera idle listener
     * check it for null so they do nothing after the view is recycled.
     */
    private View rootView;

    /**
     * Null until onMapReady and again after onRecycle; every marker, circle and camera operation
     * is guarded on it.
     */
    private GoogleMap googleMap;

    /**
     * Held only from onBind until onMapReady, which passes them to onAfterBind and then clears
     * them.
     */
    private Project project;
    private Widget widget;

    /**
     * Ensures MapsInitializer runs at most once per adapter instance.
     */
    private boolean mapInitialized = false;
    /**
     * Null on first bind; onRecycle fills it so the next MapView.onCreate receives the previous
     * state.
     */
    private Bundle savedMapState = null;

    /**
     * Keys are the index of each point in the widget's point list, which lets onAfterBind reopen
     * the info window of the same index after rebuilding.
     */
    private SparseArray<Marker> markers;

    private Marker myLocationMarker;
    private Circle myLocationCircle;

    /**
     * Copied from the widget in onAfterBind; it gates both updateMyLocation and
     * updateLocationCircle.
     */
    private boolean myLocationSupported;

    /**
     * Kept separately because project and widget are nulled after onMapReady, while the camera
     * idle listener still needs these ids as the AppCache key.
     */
    private int widgetId;
    private int projectId;

    /**
     * A soft reference lets the marker bitmap be reclaimed under memory pressure; getLocationIcon
     * rebuilds it when the referent is gone.
     */
    private SoftReference<Bitmap> locationIconCache;
    private int markerColor;
    private int userLocationColor = Color.GREEN;
    /**
     * Pixels, set in onBind from 48dp, used as padding when fitting the camera to marker bounds.
     */
    private int cameraPadding = 0;

    /**
     * Both are filled in onApplyTheme and read by applyBaseTheme, setWidgetEnabled and the two
     * animators.
     */
    private int inactiveBackgroundColor;
    private int activeBackgroundColor;

    /**
     * Posts the runnable in onMapReady that waits for the map view's layout.
     */
    private TaskScheduler handler;

    public MapWidget() {
        super(LayoutIds.control_map);

        this.handler = new TaskScheduler();
        this.markerColor = Color.BLACK;
        this.markers = new SparseArray<>();
    }

    /**
     * Returns the cached bitmap, or decodes and tints a new one when none was created yet or the
     * soft reference was cleared.
     */
    private Bitmap getLocationIcon(Context context) {
        Bitmap bitmap;
        if (locationIconCache == null) {
            bitmap = createTintedBitmap(context, DrawableIds.map_location_no_label, markerColor);
            locationIconCache = new SoftReference<>(bitmap);
        } else {
            bitmap = locationIconCache.get();
            if (bitmap == null) {
                bitmap = createTintedBitmap(context, DrawableIds.map_location_no_label, markerColor);
                locationIconCache = new SoftReference<>(bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Draws the decoded resource onto a blank bitmap of the same size and config through a
     * SRC_ATOP filter. Every non-transparent pixel therefore takes tintColor and keeps its
     * original alpha.
     */
    private static Bitmap createTintedBitmap(Context context, int resId, int tintColor) {
        Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

        Canvas canvas = new Canvas(resultBitmap);

        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * Updates my location circle.
     *
     * @param zoom    a new zoom level
     * @param context a context to get resources
     */
    private void updateLocationCircle(float zoom, Context context) {
        // Draws only when the map is ready, a location marker exists and location is supported;
        // the old circle is removed first so at most one exists.
        if (googleMap != null && myLocationMarker != null && myLocationSupported) {
            if (myLocationCircle != null) {
                myLocationCircle.remove();
            }
            // cameraZoom counts levels below maximum zoom, so the radius grows as the user zooms
            // out. The doublings are cumulative. With max 21 and zoom 15, cameraZoom is 6, which
            // doubles once to 12. With zoom 5 it is 16, doubled four times to 256. With zoom 19 it
            // stays 2. The result is then scaled by the integer resource and used as metres.
            float cameraZoom = googleMap.getMaxZoomLevel() - zoom;
            float circleRadius = cameraZoom;
            if (cameraZoom >= 4) {
                circleRadius *= 2;
            }
            if (cameraZoom >= 8) {
                circleRadius *= 2;
            }
            if (cameraZoom >= 12) {
                circleRadius *= 2;
            }
            if (cameraZoom >= 14) {
                circleRadius *= 2;
            }

            circleRadius *= context.getResources().getInteger(IntegerIds.map_my_loc_around_circle);

            // Fill uses the user colour at alpha 122 of 255, about half transparent; the 1dp
            // stroke uses the opaque colour.
            myLocationCircle = googleMap.addCircle(new CircleOptions()
                    .center(myLocationMarker.getPosition())
                    .radius((double) circleRadius)
                    .fillColor(ColorUtils.setAlphaComponent(userLocationColor, 122))
                    .strokeWidth(UiUtil.dpToPx(1f, context))
                    .strokeColor(userLocationColor));
        }
    }

    /**
     * Updates my position marker (you are here). If map not initialized yet does nothing.
     *
     * @param latLng   user position
     * @param zoom     current zoom
     * @param context  current context
     */
    private void updateMyLocation(LatLng latLng, float zoom, Context context) {
        // Replaces any previous marker with one centred on latLng, then redraws the circle around
        // it for the given zoom.
        if (googleMap != null && myLocationSupported) {
            if (myLocationMarker != null) {
                myLocationMarker.remove();
            }
            myLocationMarker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(DrawableIds.icn_my_location_center))
                    .title(context.getString(StringIds.prompt_my_location)));

            updateLocationCircle(zoom, context);
        }
    }

    /**
     * Does nothing without a map or markers. A single marker gives no extent to fit, so the camera
     * centres on it at five levels below maximum zoom.
     */
    private void moveCameraToMarkers(boolean animation) {
        if (googleMap != null) {
            final int count = markers.size();
            if (count != 0) {
                if (count == 1) {
                    LatLng latLng = markers.valueAt(0).getPosition();
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, googleMap.getMaxZoomLevel() - 5));
                } else {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (int i = 0; i < count; i++) {
                        Marker marker = markers.valueAt(i);
                        builder = builder.include(marker.getPosition());
                    }

                    // The animated path uses the map's default duration; the other path animates
                    // over 1 ms with empty callbacks, which amounts to an immediate move.
                    if (animation) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), cameraPadding));
                    } else {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), cameraPadding), 1, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onBind(Context context, View convertView, Project project, Widget widget) {
        ((OffsetImageButton) convertView.findViewById(ViewIds.button_my_location)).setOnClickListener(new MyLocationClickListener());
        ((OffsetImageButton) convertView.findViewById(ViewIds.button_show_pins)).setOnClickListener(new ShowPinsClickListener());

        // Copied to fields because the camera idle listener outlives the project and widget
        // references.
        projectId = project.getId();
        widgetId = widget.getId();

        cameraPadding = (int) UiUtil.dpToPx(48f, convertView.getContext());

        rootView = convertView;
        this.project = project;
        this.widget = widget;

        MapView mapView = (MapView) convertView.findViewById(ViewIds.mapview);

        if (!mapInitialized) {
            MapsInitializer.initialize(context);
            mapInitialized = true;
        }

        // MapView needs lifecycle calls forwarded: onCreate and onResume here, and onPause,
        // onSaveInstanceState and onDestroy in onRecycle. getMapAsync later calls onMapReady on
        // this adapter.
        mapView.onCreate(savedMapState);
        mapView.getMapAsync(this);
        mapView.onResume();
    }

    @Override
    protected void applyBaseTheme(Context context, View convertView, ThemeManager themeManager, AppTheme appTheme, Project project) {
        super.applyBaseTheme(context, convertView, themeManager, appTheme, project);

        RoundedMapLayout layout = (RoundedMapLayout) convertView.findViewById(ViewIds.layout_map);
        // The layout's parent colour matches the project's current state, using colours prepared
        // in onApplyTheme.
        layout.setParentBackgroundColor(project.isActive() ? activeBackgroundColor : inactiveBackgroundColor);
    }

    @Override
    protected void onApplyTheme(Context context, View convertView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        MapStyle style = appTheme.widget.map;
        // Colours are read from the map style, and the icon is pre-built with the new marker
        // colour; the returned bitmap is only cached here.
        this.userLocationColor = appTheme.parseColor(style.getUserLocationColor());
        this.markerColor = appTheme.parseColor(style.getMarkerColor());
        getLocationIcon(context);

        this.inactiveBackgroundColor = appTheme.parseColor(appTheme.projectStyle.getBackgroundColor());
        this.activeBackgroundColor = appTheme.getProjectActiveBackgroundColor();

        RoundedMapLayout layout = (RoundedMapLayout) convertView.findViewById(ViewIds.layout_map);
        // The theme's corner radius is in dp and converted to pixels; the inactive colour is the
        // starting background.
        layout.setCornerRadius((int) UiUtil.dpToPx(appTheme.widget.getCornerRadius(), context));
        layout.setParentBackgroundColor(inactiveBackgroundColor);
    }

    @Override
    public void onRecycle(View convertView) {
        // Markers and circle belong to the map, so they are only removed when a map exists; the
        // fields are nulled so later binds start clean.
        if (googleMap != null) {
            final int count = markers.size();
            for (int i = 0; i < count; i++) {
                int key = markers.keyAt(i);
                Marker gMarker = markers.get(key);
                gMarker.remove();
            }
            markers.clear();

            if (myLocationMarker != null) {
                myLocationMarker.remove();
                myLocationMarker = null;
            }

            if (myLocationCircle != null) {
                myLocationCircle.remove();
                myLocationCircle = null;
            }
        }

        MapView mapView = (MapView) convertView.findViewById(ViewIds.mapview);
        if (mapView != null) {
            mapView.onPause();
            // The state is saved after onPause and before onDestroy so the next onBind can pass it
            // to onCreate.
            savedMapState = new Bundle();
            mapView.onSaveInstanceState(savedMapState);
            mapView.onDestroy();
        }

        // Nulling these makes any pending runnable or camera callback skip its work for this
        // recycled view.
        this.googleMap = null;
        this.rootView = null;
        this.project = null;
        this.widget = null;

        if (locationIconCache != null) {
            // Clearing the referent forces getLocationIcon to rebuild the bitmap with the
            // then-current markerColor.
            locationIconCache.clear();
        }
    }

    @Override
    public void onAfterBind(View convertView, Project project, Widget widget) {
        // The cast requires the bound widget to be a Map.
        Map map = (Map) widget;

        if (googleMap != null) {
            //Load markers
            ArrayList<Point> points = map.points;

            // All markers are removed, but the keys of those showing an info window are kept. For
            // example, if key 2 was selected, the new marker for point index 2 opens its window
            // again.
            final int count = markers.size();
            List<Integer> selectedMarkers = new LinkedList<>();
            for (int i = 0; i < count; i++) {
                int key = markers.keyAt(i);
                Marker marker = markers.get(key);
                if (marker.isInfoWindowShown()) {
                    selectedMarkers.add(key);
                }
                marker.remove();
            }
            markers.clear();

            //Update user location
            this.myLocationSupported = map.isMyLocationSupported;
            // The location marker is only redrawn when absent or when latitude or longitude
            // differs by exact Double.compare. If location is unsupported, the marker and circle
            // are removed and the button is hidden, keeping its layout space.
            if (map.isMyLocationSupported) {
                if (myLocationMarker != null) {
                    if ((Double.compare(myLocationMarker.getPosition().latitude, map.lat) != 0)
                            || (Double.compare(myLocationMarker.getPosition().longitude, map.lon) != 0)) {
                        updateMyLocation(new LatLng(map.lat, map.lon), googleMap.getCameraPosition().zoom, convertView.getContext());
                    }
                } else {
                    updateMyLocation(new LatLng(map.lat, map.lon), googleMap.getCameraPosition().zoom, convertView.getContext());
                }
                convertView.findViewById(ViewIds.button_my_location).setVisibility(View.VISIBLE);
            } else {
                if (myLocationMarker != null) {
                    myLocationMarker.remove();
                    myLocationMarker = null;
                }
                if (myLocationCircle != null) {
                    myLocationCircle.remove();
                    myLocationCircle = null;
                }
                convertView.findViewById(ViewIds.button_my_location).setVisibility(View.INVISIBLE);
            }

            // Markers are keyed 0 to n-1 in list order; anchoring at bottom centre puts the pin
            // tip on the coordinate. No markers are added if the bitmap is null.
            if (!points.isEmpty()) {
                Bitmap bitmap = getLocationIcon(convertView.getContext());
                if (bitmap != null) {
                    int i = 0;
                    for (Point point : points) {
                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(point.lat, point.lon))
                                .title(point.label)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .anchor(0.5f, 1f));

                        if (selectedMarkers.contains(i)) {
                            marker.showInfoWindow();
                        }

                        markers.put(i, marker);
                        i++;
                    }
                }
            }
        }

        // This part runs even before the map is ready: the buttons are tinted and the click
        // listener receives the latest location.
        OffsetImageButton myLocImageButton = (OffsetImageButton) convertView.findViewById(ViewIds.button_my_location);
        myLocImageButton.setColorFilter(markerColor, PorterDuff.Mode.SRC_IN);
        MyLocationClickListener locationClickListener = (MyLocationClickListener) myLocImageButton.getOnClickListener();
        locationClickListener.location = new LatLng(map.lat, map.lon);

        OffsetImageButton showPinsImageButton = (OffsetImageButton) convertView.findViewById(ViewIds.button_show_pins);
        showPinsImageButton.setColorFilter(markerColor, PorterDuff.Mode.SRC_IN);

    }

    @Override
    public void setWidgetEnabled(View convertView, Project project, Widget widget, boolean enable) {
        // Besides the base handling, the map layout's enabled state and background colour follow
        // the flag.
        super.setWidgetEnabled(convertView, project, widget, enable);

        RoundedMapLayout layout = (RoundedMapLayout) convertView.findViewById(ViewIds.layout_map);
        layout.setEnabled(enable);
        layout.setParentBackgroundColor(enable ? activeBackgroundColor : inactiveBackgroundColor);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Built-in controls are turned off below; the layout's own location and show-pins buttons
        // stand in for them.
        this.googleMap = googleMap;

        UiSettings googleMapSettings = googleMap.getUiSettings();
        googleMapSettings.setMyLocationButtonEnabled(false);
        googleMapSettings.setCompassEnabled(false);
        googleMapSettings.setZoomControlsEnabled(false);
        googleMapSettings.setMapToolbarEnabled(false);
        googleMapSettings.setIndoorLevelPickerEnabled(false);

        // Each time the camera settles, zoom, target and tilt are stored in AppCache under the
        // project and widget ids for the next bind. The location circle is also resized for the
        // new zoom.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                final CameraPosition cameraPosition = googleMap.getCameraPosition();
                AppCache cache = AppCache.getInstance();
                AppCache.MapSettings mapSettings = cache.getGraphSettings(projectId, widgetId);
                if (mapSettings == null) {
                    mapSettings = new AppCache.MapSettings();
                }
                mapSettings.zoom = cameraPosition.zoom;
                mapSettings.target = cameraPosition.target;
                mapSettings.tilt = cameraPosition.tilt;
                cache.putGraphSettings(projectId, widgetId, mapSettings);

                if (rootView != null) {
                    updateLocationCircle(cameraPosition.zoom, rootView.getContext());
                }
            }
        });

        // Runs now that googleMap is set, so markers and the location marker are placed using the
        // project and widget stored in onBind.
        onAfterBind(rootView, project, widget);

        // With no saved camera, fitting to bounds with padding needs a laid-out view. The runnable
        // therefore retries every 50 ms until width and height are non-zero, and stops if the view
        // was recycled. A saved camera is applied at once without animation.
        AppCache.MapSettings mapSettings = AppCache.getInstance().getGraphSettings(projectId, widgetId);
        if (mapSettings == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (rootView != null) {
                        View mapView = rootView.findViewById(ViewIds.mapview);
                        //wait until the map view has been laid out
                        if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
                            handler.postDelayed(this, 50);
                        } else {
                            moveCameraToMarkers(false);
                        }
                    }
                }
            });
        } else {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    builder.tilt(mapSettings.tilt)
                            .zoom(mapSettings.zoom)
                            .target(mapSettings.target)
                            .build()
            ));
        }

        // The references are no longer needed after the first onAfterBind call from here.
        project = null;
        widget = null;
    }

    @Override
    public void onDetach(View convertView) {
        RoundedMapLayout layout = (RoundedMapLayout) convertView.findViewById(ViewIds.layout_map);
        // onAttach makes the layout visible again.
        layout.setVisibility(View.INVISIBLE);
    }

    @Override
    public Animator getActiveAnimator(Context context, View target, AppTheme appTheme) {
        // Combines the base animator with a background fade from the inactive to the active
        // colour. ArgbEvaluator interpolates each channel separately; plain int interpolation
        // would mix channels.
        AnimatorSet animSet = new AnimatorSet();
        Animator superAnimator = super.getActiveAnimator(context, target, appTheme);
        RoundedMapLayout layout = (RoundedMapLayout) target.findViewById(ViewIds.layout_map);

        // Setting the start colour first keeps the background from jumping before the first
        // animation frame.
        layout.setParentBackgroundColor(inactiveBackgroundColor);
        ValueAnimator colorAnim = ValueAnimator.ofInt(inactiveBackgroundColor, activeBackgroundColor);
        colorAnim.setEvaluator(new ArgbEvaluator());

        BackgroundAnimatorListener bgAnimatorListener = new BackgroundAnimatorListener(layout);

        colorAnim.addUpdateListener(bgAnimatorListener);
        colorAnim.addListener(bgAnimatorListener);

        animSet.playTogether(superAnimator, colorAnim);
        return animSet;
    }

    @Override
    public void onAttach(View convertView) {
        RoundedMapLayout layout = (RoundedMapLayout) convertView.findViewById(ViewIds.layout_map);
        layout.setVisibility(View.VISIBLE); //return from onDetach
    }

    /**
     * Mirror of getActiveAnimator, fading the background from the active to the inactive colour.
     */
    @Override
    public Animator getInactiveAnimator(Context context, View target, AppTheme appTheme) {
        AnimatorSet animSet = new AnimatorSet();
        Animator superAnimator = super.getInactiveAnimator(context, target, appTheme);
        RoundedMapLayout layout = (RoundedMapLayout) target.findViewById(ViewIds.layout_map);

        layout.setParentBackgroundColor(activeBackgroundColor);
        ValueAnimator colorAnim = ValueAnimator.ofInt(activeBackgroundColor, inactiveBackgroundColor);
        colorAnim.setEvaluator(new ArgbEvaluator());

        BackgroundAnimatorListener bgAnimatorListener = new BackgroundAnimatorListener(layout);

        colorAnim.addUpdateListener(bgAnimatorListener);
        colorAnim.addListener(bgAnimatorListener);

        animSet.playTogether(superAnimator, colorAnim);
        return animSet;
    }

    private final class ShowPinsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            moveCameraToMarkers(true);
        }
    }

    private final class MyLocationClickListener implements View.OnClickListener {
        /**
         * Written by onAfterBind on each bind; while null, clicks are ignored.
         */
        LatLng location;

        @Override
        public void onClick(final View v) {
            if (googleMap != null && location != null) {
                // Uses the same five-levels-below-maximum zoom as a single-marker fit.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, googleMap.getMaxZoomLevel() - 5f));
            }
        }
    }

    /**
     * Pushes each animated colour to the layout and drops the layout on end or cancel, so no later
     * updates reach it and the listener no longer holds the view.
     */
    private static class BackgroundAnimatorListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        private RoundedMapLayout layout;

        BackgroundAnimatorListener(RoundedMapLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            this.layout = null;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            this.layout = null;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            if (layout != null) {
                // With ArgbEvaluator over ints the animated value is an Integer packed ARGB
                // colour.
                int animatedValue = (int) animator.getAnimatedValue();
                layout.setParentBackgroundColor(animatedValue);
            }
        }
    }

}
