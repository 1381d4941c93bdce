/*
 * Draws a bitmap cut into grid cells, placing each piece in the order given by a JigsawGrid, and
 * highlights the selected cell. Touches go to the grid, and changes in move count or a solved
 * board are reported to a JigsawListener. A long press sets dragging, which draws the whole image
 * until the finger lifts. The view's height follows the image's aspect ratio, and the grid is
 * given the measured size in setGrid and again in onSizeChanged.
 */
package com.quaberia.xiuchang.widget.game.Jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quaberia.xiuchang.R;

/**
* @Description:拼图视图
 *
 */
public class JigsawView extends View {

    public interface JigsawListener {
        void onMoveCountChanged(int count);
        void onSolved();
    }

    private Bitmap image;
    private int moveCount;
    private JigsawGrid grid;
    private JigsawListener listener;
    /**
     * Once set, touches no longer reach the grid until setImage or setGrid clears it.
     */
    private boolean solved;

    public JigsawView(Context context) {
        this(context, null);
    }

    public JigsawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JigsawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLongClickable(true);
    }

    /**
     * requestLayout is needed because the view's height depends on the image's proportions. The
     * grid keeps its tile order.
     */
    public final void setImage(Bitmap image) {
        moveCount = 0;
        solved = false;
        this.image = image;
        if (listener != null) {
            listener.onMoveCountChanged(0);
        }
        requestLayout();
    }

    /**
     * A null listener is ignored. A new listener at once receives the current state: onSolved if
     * the board is solved, otherwise the move count.
     */
    public final void setListener(JigsawListener listener) {
        if (listener != null) {
            this.listener = listener;
            if (solved) {
                listener.onSolved();
            } else {
                listener.onMoveCountChanged(moveCount);
            }
        }
    }

    public final void setGrid(JigsawGrid grid) {
        moveCount = 0;
        solved = false;
        this.grid = grid;
        // Before the first measure this size may be 0; onSizeChanged passes the real size later.
        this.grid.setViewSize(getMeasuredWidth(), getMeasuredHeight());
        if (listener != null) {
            listener.onMoveCountChanged(0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        // While dragging, the whole image is scaled to the view in place of the tiles.
        if (dragging) {
            Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
            Rect dst = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
            canvas.drawBitmap(image, src, dst, new Paint());
            return;
        }
        if (grid == null) {
            return;
        }
        int columns = grid.getColumns();
        int rows = grid.getRows();
        int[] tiles = grid.getTiles();
        int tileW = columns > 0 ? getMeasuredWidth() / columns : 0;
        int tileH = rows > 0 ? getMeasuredHeight() / rows : 0;
        // For example, a 600x400 image in 3 columns and 2 rows gives 200x200 pieces. Piece 5 then
        // starts at x = 5 % 3 * 200 = 400 and y = 5 / 3 * 200 = 200.
        int imageW = columns > 0 ? image.getWidth() / columns : 0;
        int imageH = rows > 0 ? image.getHeight() / rows : 0;
        Paint imagePaint = new Paint();
        for (int i = 0; i < tiles.length; i++) {
            // The piece comes from tiles[i], while the screen cell comes from i itself.
            int tileIndex = tiles[i];
            int imageX = tileIndex % columns * imageW;
            int imageY = columns * imageH > 0 ? tileIndex / columns * imageH : 0;
            Rect src = new Rect(imageX, imageY, imageX + imageW, imageY + imageH);
            int tileX = i % columns * tileW;
            int tileY = columns * tileH > 0 ? i / columns * tileH : 0;
            Rect dst = new Rect(tileX, tileY, tileX + tileW, tileY + tileH);
            canvas.drawBitmap(image, src, dst, imagePaint);
        }

        Paint blackPaint = new Paint();
        blackPaint.setColor(getResources().getColor(R.color.jigsaw_black));
        Paint whitePaint = new Paint();
        whitePaint.setColor(getResources().getColor(R.color.jigsaw_white));

        // Each grid line is drawn black with a white line one pixel to its right. The last line is
        // moved in by one pixel so that it stays inside the view.
        for (int i = 0; i <= columns; i++) {
            int x = i * tileW;
            if (i == columns) {
                x--;
            }
            canvas.drawLine(x, 0, x, getMeasuredHeight(), blackPaint);
            canvas.drawLine(x + 1, 0, x + 1, getMeasuredHeight(), whitePaint);
        }
        for (int i = 0; i <= rows; i++) {
            int y = i * tileH;
            if (i == rows) {
                y--;
            }
            canvas.drawLine(0, y, getMeasuredWidth(), y, blackPaint);
            canvas.drawLine(0, y + 1, getMeasuredWidth(), y + 1, whitePaint);
        }
        int selectedIndex = grid.getSelectedIndex();
        // The selected cell gets a shadow fill plus a two-pixel border drawn just inside its
        // edges.
        if (selectedIndex < grid.getColumns() * grid.getRows() && selectedIndex >= 0) {
            int selectedX = selectedIndex % grid.getColumns() * tileW;
            int selectedY = grid.getColumns() * tileH > 0 ? selectedIndex / grid.getColumns() * tileH : 0;
            Paint shadowPaint = new Paint();
            shadowPaint.setColor(getResources().getColor(R.color.jigsaw_shadow));
            canvas.drawRect(selectedX, selectedY, selectedX + tileW, selectedY + tileH, shadowPaint);

            Paint borderPaint = new Paint();
            borderPaint.setColor(getResources().getColor(R.color.jigsaw_border));
            canvas.drawLine(selectedX + 1, selectedY + 1, selectedX + tileW - 1, selectedY + 1,
                    borderPaint);
            canvas.drawLine(selectedX + 1, selectedY + 2, selectedX + tileW - 1, selectedY + 2,
                    borderPaint);
            canvas.drawLine(selectedX + 1, selectedY + 1, selectedX + 1, selectedY + tileH - 1,
                    borderPaint);
            canvas.drawLine(selectedX + 2, selectedY + 1, selectedX + 2, selectedY + tileH - 1,
                    borderPaint);
            canvas.drawLine(selectedX + 1, selectedY + tileH - 1, selectedX + tileW - 1, selectedY
                    + tileH - 1, borderPaint);
            canvas.drawLine(selectedX + 1, selectedY + tileH, selectedX + tileW - 1, selectedY
                    + tileH, borderPaint);
            canvas.drawLine(selectedX + tileW - 1, selectedY + 1, selectedX + tileW - 1, selectedY
                    + tileH - 1, borderPaint);
            canvas.drawLine(selectedX + tileW, selectedY + 1, selectedX + tileW, selectedY + tileH
                    - 1, borderPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // For example, an 800x600 image in a 400 px width gives a height of 600 * 400 / 800 = 300.
        // With no image the height is 0.
        int measuredHeight = (image != null && image.getWidth() > 0) ? image.getHeight()
                * measuredWidth / image.getWidth() : 0;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (grid != null) {
            grid.setViewSize(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
            }    break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            // Lifting the finger ends the preview, and so does a cancelled gesture or a touch
            // outside.
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger or a cancelled gesture ends the full-image preview.
                if (dragging) {
                    dragging = false;
                    invalidate();
                }
                break;
         default:
             break;
        }
        // After a handled touch, the listener hears of any change in move count. The board counts
        // as solved only when every cell i holds piece i.
        if (grid != null && !solved) {
            if (grid.onTouch(event)) {
                if (grid.getMoveCount() != moveCount) {
                    moveCount = grid.getMoveCount();
                    if (listener != null) {
                        listener.onMoveCountChanged(moveCount);
                    }
                }
                int[] tiles = grid.getTiles();
                boolean solved = true;
                for (int i = 0; i < tiles.length; i++) {
                    if (i != tiles[i]) {
                        solved = false;
                    }
                }
                if (solved) {
                    this.solved = true;
                    if (listener != null) {
                        listener.onSolved();
                    }
                }
                invalidate();
            }
        }
        // The super call keeps long-press detection working, which leads to performLongClick.
        return super.onTouchEvent(event);
    }

    /**
     * Set by a long press and cleared on up, cancel or outside, as shown in onTouchEvent.
     */
    private boolean dragging;

    @Override
    public boolean performLongClick() {
        dragging = true;
        invalidate();
        return super.performLongClick();
    }
}
