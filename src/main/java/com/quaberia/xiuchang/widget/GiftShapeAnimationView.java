/*
 * Transparent surface drawn above the window that plays a gift animation when a gift notification
 * arrives. onDataChanged looks up the gift, gets its picture from the cache or loads it, and calls
 * playGift, which prepares GiftAnimator and sets animState to 1. A worker thread created for each
 * surface draws frames while the state is 1, idles while it is 2 and exits at 0. The surface
 * callbacks create that thread and register for the event while the surface exists, and stop both
 * when it is destroyed. animState is volatile because the UI thread writes it and the worker
 * thread reads it.
 */
package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.GiftManager;
import com.lorrovio.lib.model.GiftListResult;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.widget.anim.GiftAnimator;
import com.lorrovio.sdk.image.ImageCallbackHolder;
import com.lorrovio.sdk.util.StringUtils;

public class GiftShapeAnimationView extends SurfaceView implements EventListener
{
    /**
     * Only 0 ends the drawing loop; 2 keeps the thread alive without drawing.
     */
    private volatile int animState = 0; //1 开始 2暂停 0 关闭
    private AnimationThread animThread;
    /**
     * Frame counter handed to GiftAnimator; it keeps growing across gifts, and its current value
     * is given to prepare as the starting frame of the next gift.
     */
    private int frameIndex;
    private GiftAnimator giftAnimator;
    /**
     * Time of the last drawn frame, read and written under the view's monitor in the drawing loop.
     */
    private long lastFrameTime = 0;

    public GiftShapeAnimationView(Context context)
    {
        super(context);
        init();
    }

    public GiftShapeAnimationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public GiftShapeAnimationView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        giftAnimator = new GiftAnimator();

        getHolder().addCallback(holderCallback);

        // Putting the surface on top with a translucent format lets cleared pixels show the views
        // beneath it.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    private final class AnimationThread extends Thread
    {
        private SurfaceHolder holder;

        public AnimationThread(SurfaceHolder holder)
        {
            this.holder = holder;
        }

        @Override
        public final void run()
        {
            // The condition is re-read on every pass, so setting animState to 0 ends the thread
            // after at most one more sleep.
            while (animState == 1 || animState == 2)
            {
                if (animState == 1)
                {
                    Canvas canvas = holder.lockCanvas(null);
                    if (canvas != null)
                    {
                        Paint paint = new Paint();
                        // CLEAR mode wipes the previous frame to transparent before the next one
                        // is drawn.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        canvas.drawPaint(paint);

                        //保持帧间隔恒定
                        synchronized (GiftShapeAnimationView.this)
                        {
                            // Example: last frame at 1000 and now 1030 means 30 ms have passed, so
                            // it sleeps 20 ms; at 1060 it records 1060 and draws straight away.
                            if ((System.currentTimeMillis() - lastFrameTime) >= 50)
                                lastFrameTime = System.currentTimeMillis();
                            else
                                try
                                {
                                    Thread.sleep(50 - System.currentTimeMillis() + lastFrameTime);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                        }

                        giftAnimator.draw(canvas, frameIndex);
                        holder.unlockCanvasAndPost(canvas);
                        frameIndex += 1;
                    }
                }

                try
                {
                    // This sleep also runs while paused or when lockCanvas returns null, so the
                    // loop polls about every 50 ms instead of spinning.
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The bitmap and count go to GiftAnimator together with the current frameIndex.
     */
    public final void playGift(int giftCount, Bitmap bitmap)
    {
        giftAnimator.prepare(getContext(), frameIndex, giftCount, bitmap);
        animState = 1;
        // Thread.start on a thread that was already started throws IllegalThreadStateException,
        // which the catch absorbs, so a second gift reuses the running loop. Before the first
        // surface exists animThread is null, and surfaceCreated starts the thread because
        // animState is already 1.
        if (animThread != null)
            try
            {
                animThread.start();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }

        if (getVisibility() != View.VISIBLE)
            setVisibility(View.VISIBLE);
    }

    /**
     * Field initializers run before the constructor body, so this callback already exists when
     * init adds it to the holder.
     */
    private SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback()
    {
        @Override
        public final void surfaceCreated(SurfaceHolder holder)
        {
            // A new thread is made for each surface, since a Java thread cannot be started twice.
            animThread = new AnimationThread(holder);
            if (animState == 1)
                animThread.start();

            // Registration is tied to the surface's life, so notifications only arrive while there
            // is a surface to draw on.
            EventBus.getInstance().register(EventType.GIFT_SHAPE_ANIMATION_NOTIFY, GiftShapeAnimationView.this);
        }

        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder)
        {
            // Setting the state to 0 before interrupting makes the woken thread leave its loop.
            animState = 0;
            if (animThread != null)
                animThread.interrupt();

            EventBus.getInstance().unregister(GiftShapeAnimationView.this);
        }
    };

    @Override
    public void onDataChanged(EventType type, Object data)
    {
        if (type.equals(EventType.GIFT_SHAPE_ANIMATION_NOTIFY))
        {
            // Notifications with any other payload type are ignored.
            if (data instanceof Message.SendGiftModel)
            {
                final Message.SendGiftModel model = (Message.SendGiftModel) data;

                // Notifications for gifts unknown to GiftManager are ignored.
                GiftListResult.Gift gift = GiftManager.findGiftById(model.getData().getGift().getId());
                if (gift == null)
                    return;
                final long count = model.getData().getGift().getCount();

                // If this cache lookup finds nothing, the other getBitmap overload is tried before
                // falling back to loadBitmap.
                Bitmap image = CacheManager.getSdkCache().getBitmap(gift.getPicUrl(), null, DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48));
                if (image == null)
                    image = CacheManager.getSdkCache().getBitmap(gift.getPicUrl(), DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48));

                // With no cached image and an empty picture URL, the notification plays nothing.
                if (image != null)
                    playGift((int) count, image);
                else if (!StringUtils.isEmpty(gift.getPicUrl()))
                    CacheManager.getSdkCache().loadBitmap(gift.getPicUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCallbackHolder.ImageLoadListener()
                    {
                        @Override
                        public final void onImageLoaded(String url, Bitmap image)
                        {
                            playGift((int) count, image);
                        }
                    });
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // GiftAnimator receives the measured width on every measure pass, so the animation follows
        // size changes.
        giftAnimator.setWidth(getMeasuredWidth());
    }

}
