/*
 * Overlay that StaticMapView draws after its tiles; prepareZoom is called to choose a zoom while
 * the view's zoom is 0.
 */
package obviren.carlog.view;

import android.graphics.Canvas;

public interface MapLayer {
    void draw(Canvas canvas);

    void prepareZoom();
}
