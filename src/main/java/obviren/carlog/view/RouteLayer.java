/*
 * Draws a trip route on a StaticMapView: a solid path through the track points when there are more
 * than two, otherwise a dashed straight line, with markers A and B on the first and last points.
 * setRoute stores the points and sets the view's zoom to 0, so the next buildImage calls
 * prepareZoom. prepareZoom centres the view on the points' bounding box and picks the highest
 * zoom, from 17 down to 1, at which the box plus marker margins fits. draw projects each point
 * relative to the view centre at the current zoom, and needs setRoute to have run first.
 */
package obviren.carlog.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import obviren.carlog.R;
import obviren.carlog.app.SdkManager;
import obviren.carlog.db.TrackPoint;

import androidx.core.content.ContextCompat;

import app.maptiles.TileMath;
import app.maptiles.WorldPoint;

public class RouteLayer implements MapLayer {
    private final StaticMapView mapView;
    /**
     * Reused on every draw and rewound before each rebuild.
     */
    private final Path path = new Path();
    private TrackPoint start, end;
    private TrackPoint[] points;
    private Paint routePaint, dashPaint;
    private Paint markerPaint, labelPaint;

    public RouteLayer(StaticMapView mapView) {
        this.mapView = mapView;
        initPaints();
    }

    private void initPaints() {
        Context context = mapView.getContext();
        Resources resources = mapView.getResources();
        int markerColor = ContextCompat.getColor(context, R.color.marker);
        markerPaint = new Paint();
        markerPaint.setColor(markerColor);
        markerPaint.setAntiAlias(true);
        float markerRadius = resources.getDimension(R.dimen.marker_radius);
        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(markerRadius * 1.5f);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        dashPaint = new Paint();
        dashPaint.setColor(markerColor);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(markerRadius);
        dashPaint.setAntiAlias(true);
        // Dashes and gaps each span one marker radius, and the pattern starts half a dash in.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{markerRadius, markerRadius}, 0.5f * markerRadius));
        float lineWidth = resources.getDimension(R.dimen.path_width);
        routePaint = new Paint();
        routePaint.setColor(markerColor);
        routePaint.setStyle(Paint.Style.STROKE);
        routePaint.setStrokeWidth(lineWidth);
        routePaint.setStrokeJoin(Paint.Join.ROUND);
        routePaint.setStrokeCap(Paint.Cap.ROUND);
        routePaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        SdkManager sdkManager = SdkManager.getInstance(mapView.getContext().getApplicationContext());
        int tileSize = sdkManager.getTileSize();
        float markerRadius = mapView.getResources().getDimension(R.dimen.marker_radius);
        // mapView.center holds longitude as x and latitude as y, so y is passed first as the
        // latitude.
        WorldPoint center = TileMath.toWorldPoint(mapView.center.getY(), mapView.center.getX(), mapView.zoom);
        WorldPoint startPoint = TileMath.toWorldPoint(start.latitude, start.longitude, mapView.zoom);
        WorldPoint endPoint = TileMath.toWorldPoint(end.latitude, end.longitude, mapView.zoom);
        int width = mapView.getWidth(), height = mapView.getHeight();
        float halfWidth = width / 2.0f, halfHeight = height / 2.0f;
        // Screen position is the view centre plus the world offset times the tile size. An offset
        // of 0.5 units with 256-pixel tiles lands 128 px right of centre.
        float startX = halfWidth + (float) ((startPoint.getX() - center.getX()) * tileSize);
        float startY = halfHeight + (float) ((startPoint.getY() - center.getY()) * tileSize);
        float stopX = halfWidth + (float) ((endPoint.getX() - center.getX()) * tileSize);
        float stopY = halfHeight + (float) ((endPoint.getY() - center.getY()) * tileSize);
        // Two or fewer points means only start and end are known, so a dashed straight line stands
        // in for the route.
        if(points.length > 2) {
            // rewind clears the last route, so isEmpty singles out the first point for moveTo.
            path.rewind();
            for(TrackPoint point : points) {
                WorldPoint pointInWorld = TileMath.toWorldPoint(point.latitude, point.longitude, mapView.zoom);
                float pointX = halfWidth + (float) ((pointInWorld.getX() - center.getX()) * tileSize);
                float pointY = halfHeight + (float) ((pointInWorld.getY() - center.getY()) * tileSize);
                if(path.isEmpty()) {
                    path.moveTo(pointX, pointY);
                } else {
                    path.lineTo(pointX, pointY);
                }
            }
            canvas.drawPath(path, routePaint);
        } else {
            float dX = stopX - startX, dY = stopY - startY;
            double dist = Math.sqrt(dX * dX + dY * dY);
            // Each end is trimmed by the marker radius so the line starts at the circles' edges.
            // With a 10 px radius and 30 px apart, the offset is 10 and 10 px of line remains; 12
            // px apart gives offset 6 and a zero-length line.
            double offset = Math.min(markerRadius, dist / 2);
            // atan2 of 0 and 0 is 0, so coincident start and end still give a usable angle.
            double radians = Math.atan2(dY, dX);
            canvas.drawLine(
                (float) (startX + offset * Math.cos(radians)),
                (float) (startY + offset * Math.sin(radians)),
                (float) (stopX - offset * Math.cos(radians)),
                (float) (stopY - offset * Math.sin(radians)),
                dashPaint);
        }
        // Markers are drawn after the route so they cover its ends.
        canvas.drawCircle(startX, startY, markerRadius, markerPaint);
        Rect textBounds = new Rect();
        labelPaint.getTextBounds("A", 0, 1, textBounds);
        canvas.drawText("A", startX, startY + (textBounds.bottom - textBounds.top) / 2.0f, labelPaint);
        canvas.drawCircle(stopX, stopY, markerRadius, markerPaint);
        labelPaint.getTextBounds("B", 0, 1, textBounds);
        canvas.drawText("B", stopX, stopY + (textBounds.bottom - textBounds.top) / 2.0f, labelPaint);
    }

    @Override
    public void prepareZoom() {
        Context context = mapView.getContext().getApplicationContext();
        SdkManager sdkManager = SdkManager.getInstance(context);
        int tileSize = sdkManager.getTileSize();
        int width = mapView.getWidth(), height = mapView.getHeight();
        double maxLatitude  = Math.max(start.latitude, end.latitude);
        double minLatitude  = Math.min(start.latitude, end.latitude);
        double maxLongitude = Math.max(start.longitude, end.longitude);
        double minLongitude = Math.min(start.longitude, end.longitude);
        for(TrackPoint point : points) {
            maxLatitude  = Math.max(maxLatitude,  point.latitude);
            minLatitude  = Math.min(minLatitude,  point.latitude);
            maxLongitude = Math.max(maxLongitude, point.longitude);
            minLongitude = Math.min(minLongitude, point.longitude);
        }
        // Top-left takes the smallest longitude and the largest latitude, because latitude grows
        // upward on the map.
        WorldPoint topLeft = new WorldPoint(minLongitude, maxLatitude);
        WorldPoint rightBottom = new WorldPoint(maxLongitude, minLatitude);
        double centerX = (topLeft.getX() + rightBottom.getX()) / 2.0;
        double centerY = (topLeft.getY() + rightBottom.getY()) / 2.0;
        mapView.center = new WorldPoint(centerX, centerY);
        float markerRadius = context.getResources().getDimension(R.dimen.marker_radius);
        // Fitting starts at 17, the same zoom the parking marker uses.
        mapView.zoom = 17;
        // Zoom out until the whole route plus marker margins fits into the view
        while(true) {
            WorldPoint worldTopLeft = TileMath.toWorldPoint(topLeft.getY(), topLeft.getX(), mapView.zoom);
            WorldPoint worldRightBottom = TileMath.toWorldPoint(rightBottom.getY(), rightBottom.getX(), mapView.zoom);
            // Measured in pixels at this zoom: a box 0.8 units wide with 256-pixel tiles is 204.8
            // px, and with a 10 px radius it needs 224.8 px of view width.
            double contentWidth = (worldRightBottom.getX() - worldTopLeft.getX()) * tileSize;
            double contentHeight = (worldRightBottom.getY() - worldTopLeft.getY()) * tileSize;
            // Both axes must fit with one marker radius of margin on each side. Zoom 1 is the
            // floor, so a box that never fits still ends the loop.
            if(mapView.zoom == 1 || (contentWidth + 2 * markerRadius <= width && contentHeight + 2 * markerRadius <= height)) {
                break;
            }
            --mapView.zoom;
        }
    }

    public void setRoute(TrackPoint[] trackPoints) {
        // An empty array throws here; a single point makes start and end the same.
        this.start = trackPoints[0];
        this.end = trackPoints[trackPoints.length - 1];
        this.points = trackPoints;
        // Zero makes buildImage call prepareZoom, which refits the view to the new route.
        mapView.zoom = 0;
        mapView.buildImage();
    }
}
