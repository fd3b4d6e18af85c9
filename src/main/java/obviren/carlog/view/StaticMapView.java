/*
 * Renders a static map into a bitmap shown by this image view: the tiles around a centre at a zoom
 * level, then one MapLayer on top. buildImage does nothing until the view has a size, lets the
 * layer choose a zoom while zoom is 0, reuses a bitmap of the same size, and retries after 300 ms
 * on OutOfMemoryError. Tiles that are not yet available are skipped and a tile-update listener is
 * registered. That listener queues at most one rebuild at a time on the view's handler, and is
 * removed once a pass draws every tile. A size change on a visible view that has a layer resets
 * the zoom and rebuilds.
 */
package obviren.carlog.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import obviren.carlog.app.SdkManager;

import androidx.appcompat.widget.AppCompatImageView;

import app.maptiles.TileKey;
import app.maptiles.TileManager;
import app.maptiles.TileMath;
import app.maptiles.WorldPoint;

public class StaticMapView extends AppCompatImageView {
    private final static String TAG = ImageView.class.getSimpleName();
    /**
     * buildImage dereferences this, so it must be set before the view gets a size.
     */
    private MapLayer layer;
    /**
     * Zero means not chosen yet; buildImage then asks the layer.
     */
    int zoom;
    /**
     * Longitude as x, latitude as y; while null, no tiles are drawn.
     */
    WorldPoint center;
    /**
     * Non-null while the last pass left some tile undrawn.
     */
    TileManager.UpdateListener tileListener;
    final Paint paint = new Paint();
    Handler handler = new Handler();
    /**
     * Set while a rebuild is queued, so a burst of tile updates leads to a single rebuild.
     */
    boolean redrawPending = false;

    public StaticMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    void buildImage() {
        // Before layout there is nothing to draw into, so the call is dropped; onSizeChanged
        // rebuilds once a size arrives.
        if(getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if(zoom == 0) {
            layer.prepareZoom();
        }
        try {
            int width = getWidth();
            int height = getHeight();
            Drawable drawable = getDrawable();
            Bitmap canvasBitmap = null;
            if(drawable instanceof BitmapDrawable) {
                Bitmap currentBitmap = ((BitmapDrawable) drawable).getBitmap();
                if(currentBitmap != null) {
                    // An existing bitmap of the same size is reused and cleared, so tiles from the
                    // previous image do not show through. A bitmap of any other size is taken off
                    // the view, recycled, and a new one is created.
                    if (currentBitmap.getWidth() == width && currentBitmap.getHeight() == height) {
                        currentBitmap.eraseColor(Color.TRANSPARENT);
                        canvasBitmap = currentBitmap;
                    } else {
                        setImageDrawable(null);
                        currentBitmap.recycle();
                    }
                }
            }
            if(canvasBitmap == null) {
                Log.i(TAG, "previous canvasBitmap == null, create new");
                canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(canvasBitmap);
            drawTiles(canvas);
            // The layer is drawn after the tiles so it sits on top of them.
            layer.draw(canvas);
            setImageBitmap(canvasBitmap);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "buildImage", e);
            // Retries again after each further failure, with no limit on attempts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buildImage();
                }
            }, 300);
        }
    }

    void drawTiles(Canvas canvas) {
        Context context = getContext().getApplicationContext();
        SdkManager sdkManager = SdkManager.getInstance(context);
        int tileSize = sdkManager.getTileSize();
        int width = getWidth(), height = getHeight();
        if(center == null) {
            return;
        }
        WorldPoint centerInWorld = TileMath.toWorldPoint(center.getY(), center.getX(), zoom);
        // One world unit spans one tile of view pixels, as the tile placement below shows. With
        // width 1080 and 256-pixel tiles, this gives a half width of about 2.11 units.
        double halfWorldWidth = width / 2.0 / tileSize;
        double halfWorldHeight = height / 2.0 / tileSize;
        WorldPoint leftTopPoint = new WorldPoint(centerInWorld.getX() - halfWorldWidth, centerInWorld.getY() - halfWorldHeight);
        WorldPoint rightBottomPoint = new WorldPoint(centerInWorld.getX() + halfWorldWidth, centerInWorld.getY() + halfWorldHeight);
        // Pixel offset of the view's top-left corner inside its tile, subtracted when placing each
        // tile.
        Point tileOffset = TileMath.toTilePixel(leftTopPoint, tileSize);
        Point leftTopTile = leftTopPoint.toTile();
        Point rightBottomTile = rightBottomPoint.toTile();
        // Tile counts are inclusive: tiles 3 to 7 give 5.
        int horizontalSize = rightBottomTile.x - leftTopTile.x + 1;
        int verticalSize = rightBottomTile.y - leftTopTile.y + 1;
        boolean allDrawn = true;
        int halfVerticalSize = verticalSize / 2;
        // Tiles are visited from the middle outwards, alternating sides
        for(int v = 0; v < verticalSize; ++v) {
            // Even v steps down from the middle row and odd v steps up: with 5 rows, half is 2 and
            // v = 0..4 gives rows 2, 1, 3, 0, 4, so central tiles are requested first.
            int dY = v % 2 == 0 ? v / 2 + halfVerticalSize : halfVerticalSize - 1 - (v / 2);
            int halfHorizontalSize = horizontalSize / 2;
            for(int h = 0; h < horizontalSize; ++h) {
                int dX = h % 2 == 0 ? h / 2 + halfHorizontalSize : halfHorizontalSize - 1 - (h / 2);
                int tileX = leftTopTile.x + dX;
                int tileY = leftTopTile.y + dY;
                TileKey tileKey = TileMath.tileKey(tileX, tileY, zoom, SdkManager.tileSourceId, SdkManager.tileOwner);
                TileManager.TileBitmap tileBitmap = sdkManager.request(tileKey);
                if(tileBitmap != null) {
                    // Offsetting by whole tiles, then shifting by tileOffset, puts the view's
                    // top-left on pixel 0.
                    canvas.drawBitmap(tileBitmap.getBitmap(), dX * tileSize - tileOffset.x, dY * tileSize - tileOffset.y, paint);
                } else {
                    // A missing tile leaves a transparent area, since a reused bitmap was erased
                    // first.
                    allDrawn = false;
                }
            }
        }
        if(allDrawn) {
            if(tileListener != null) {
                sdkManager.removeListener(tileListener);
                tileListener = null;
            }
        } else {
            // Only one listener is added, however many passes find gaps.
            if(tileListener == null) {
                tileListener = new TileManager.UpdateListener() {
                    @Override
                    public void onUpdate() {
                        if(!redrawPending) {
                            redrawPending = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared before rebuilding, so updates that arrive during the
                                    // rebuild queue another.
                                    redrawPending = false;
                                    buildImage();
                                }
                            });
                        }
                    }
                };
                sdkManager.addListener(tileListener);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(w > 0 && h > 0) {
            if(layer != null) {
                if(getVisibility() == View.VISIBLE) {
                    // Zero makes buildImage refit the layer to the new size.
                    zoom = 0;
                    buildImage();
                }
            }
        }
    }

    /**
     * Does not redraw; the layers' showLocation and setRoute call buildImage themselves.
     */
    public void setMapLayer(MapLayer mapLayer) {
        layer = mapLayer;
    }
}
