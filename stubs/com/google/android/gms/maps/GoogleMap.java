// Stand-in for Google Play services: com.google.android.gms.maps.GoogleMap. The map is a plain view
// coloured by its map type, on which the added polygons are drawn (Web Mercator around the camera
// target). A tap reports its LatLng to the map-click listener; a drag pans the camera while scroll
// gestures are enabled.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    /**
     * Only these two types are defined; any other value, such as the real terrain or hybrid type,
     * draws with the normal colour.
     */
    public static final int MAP_TYPE_SATELLITE = 2;

    private final UiSettings uiSettings = new UiSettings();
    private final List<List<LatLng>> polygons = new ArrayList<>();
    private final float density;
    private final View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        view = new View(context) {
            private float downX, downY, lastX, lastY;
            private boolean dragged;

            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF3B4A2F : 0xFFEDE8DA);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Every polygon draws red with a dot on each vertex, whereas real polygons take
                // colour and width from their options and have no vertex dots.
                paint.setColor(0xFFE53935);
                paint.setStrokeWidth(3 * density);
                for (List<LatLng> polygon : polygons) {
                    Path path = new Path();
                    for (int i = 0; i < polygon.size(); i++) {
                        PointF p = toScreen(polygon.get(i));
                        if (i == 0) {
                            path.moveTo(p.x, p.y);
                        } else {
                            path.lineTo(p.x, p.y);
                        }
                        canvas.drawCircle(p.x, p.y, 4 * density, paint);
                    }
                    path.close();
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(path, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Only a one-finger drag and a tap are handled; the real map's pinch zoom,
                // double-tap zoom and rotation gestures are absent.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = lastX = event.getX();
                        downY = lastY = event.getY();
                        dragged = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragged |= Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) > 8 * density;
                        if (dragged && uiSettings.isScrollGesturesEnabled()) {
                            moveCamera(CameraUpdateFactory.newLatLngZoom(fromScreen(getWidth() / 2f - event.getX() + lastX,
                                    getHeight() / 2f - event.getY() + lastY), camera.zoom));
                        }
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!dragged && mapClickListener != null) {
                            mapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
                        }
                        break;
                }
                return true;
            }
        };
    }

    View getView() {
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            double spanX = (mercatorX(b.northeast.longitude) - mercatorX(b.southwest.longitude)) * 256 * density;
            double spanY = (mercatorY(b.southwest.latitude) - mercatorY(b.northeast.latitude)) * 256 * density;
            // Before layout the size counts as at least 1 pixel and the zoom clamps to 2, where
            // the real map throws IllegalStateException for a bounds update on an unmeasured map.
            double fit = Math.min(Math.max(1, view.getWidth() - 2 * update.padding) / spanX,
                    Math.max(1, view.getHeight() - 2 * update.padding) / spanY);
            camera = new CameraPosition(new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2),
                    (float) Math.max(2, Math.min(21, Math.log(fit) / Math.log(2))), 0, 0);
        } else {
            camera = update.position;
        }
        view.invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public void addPolygon(PolygonOptions options) {
        polygons.add(options.getPoints());
        view.invalidate();
    }

    public void clear() {
        polygons.clear();
        view.invalidate();
    }

    /**
     * The callback runs at once on the calling thread, whereas the real map delivers the snapshot
     * later.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    private static double mercatorX(double lng) {
        return (lng + 180) / 360;
    }

    private static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double worldSize() {
        return 256 * density * Math.pow(2, camera.zoom);
    }

    private PointF toScreen(LatLng point) {
        double world = worldSize();
        // Tilt and bearing are ignored, so the projection is always flat and north-up, unlike the
        // real map.
        return new PointF(
                (float) ((mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * world + view.getWidth() / 2.0),
                (float) ((mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * world + view.getHeight() / 2.0));
    }

    private LatLng fromScreen(float x, float y) {
        double world = worldSize();
        double mx = mercatorX(camera.target.longitude) + (x - view.getWidth() / 2.0) / world;
        double my = mercatorY(camera.target.latitude) + (y - view.getHeight() / 2.0) / world;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
