/*
 * Draws a parking marker, a filled circle labelled P, at the centre of a StaticMapView at a fixed
 * zoom of 17. showLocation stores the point, centres the map on it, rebuilds the image, and makes
 * a click open the spot through a geo URI. The circle radius is the larger of the marker dimension
 * and the location's accuracy converted to pixels at zoom 17, so a loose fix gives a wider circle.
 * draw reads the stored location, so showLocation must run first.
 */
package obviren.carlog.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import obviren.carlog.R;
import obviren.carlog.app.SdkManager;
import obviren.carlog.db.TrackPoint;

import app.maptiles.TileMath;
import app.maptiles.WorldPoint;

public class ParkingMarkerLayer implements MapLayer {
    private final StaticMapView mapView;
    private final Paint circlePaint;
    private final Paint textPaint;
    private TrackPoint location;

    public ParkingMarkerLayer(StaticMapView mapView) {
        this.mapView = mapView;
        Resources resources = mapView.getResources();
        circlePaint = new Paint();
        circlePaint.setColor(resources.getColor(R.color.marker));
        circlePaint.setAntiAlias(true);
        float markerRadius = mapView.getResources().getDimension(R.dimen.marker_radius);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(markerRadius * 1.5f);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        float markerRadius = mapView.getResources().getDimension(R.dimen.marker_radius);
        SdkManager sdkManager = SdkManager.getInstance(mapView.getContext().getApplicationContext());
        // Zoom 17 matches prepareZoom, so the accuracy circle is sized for the zoom the map is
        // actually drawn at.
        float accuracyRadius = TileMath.metersToPixels(
            location.latitude, location.longitude, 17, location.getAccuracy(), sdkManager.getTileSize());
        float centerX = mapView.getWidth() / 2.0f;
        float centerY = mapView.getHeight() / 2.0f;
        canvas.drawCircle(centerX, centerY, Math.max(markerRadius, accuracyRadius), circlePaint);
        Rect textBounds = new Rect();
        textPaint.getTextBounds("P", 0, 1, textBounds);
        // Centre alignment handles only the horizontal, so the baseline is moved down by half the
        // glyph height to centre the letter vertically.
        canvas.drawText("P", centerX, centerY + (textBounds.bottom - textBounds.top) / 2.0f, textPaint);
    }

    @Override
    public void prepareZoom() {
        mapView.zoom = 17;
    }

    public void showLocation(TrackPoint location) {
        this.location = location;
        // WorldPoint holds longitude as x and latitude as y; the click handler reads them back as
        // latitude first.
        mapView.center = new WorldPoint(location.longitude, location.latitude);
        mapView.buildImage();
        mapView.setOnClickListener((View view) -> {
            final String geoUri = "geo:0,0?q=" + mapView.center.getY() + "," + mapView.center.getX() + "(Parking)";
            mapView.getContext().startActivity(
                new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri)));
        });
    }
}
