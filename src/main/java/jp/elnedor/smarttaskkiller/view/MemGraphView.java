/*
 * Draws a scrolling water-tank graph of free memory on a translucent surface kept above other
 * views. When the surface is created, a worker thread loops: it samples free memory through
 * MemData and appends it to the list given by setList. It trims that list to frame + 1 points and
 * repaints gradient water, white air above each sampled level, a grid and percentage labels.
 * Frames are spaced at least 100 ms apart and pause while setPageScrollState holds a nonzero
 * state. surfaceDestroyed clears the loop flag and joins the thread, so drawing stops before the
 * surface is released.
 */
package jp.elnedor.smarttaskkiller.view;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

import jp.elnedor.smarttaskkiller.data.MemData;

/**
 * 水槽にメモリ使用量をペイントするView
 */
public class MemGraphView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Holder passed to surfaceCreated; surfaceDestroyed synchronizes on it, so it must have been
     * set by then.
     */
    private SurfaceHolder holder;
    /**
     * Written by the surface callbacks and read by the drawing thread, hence volatile; clearing it
     * ends run().
     */
    private volatile boolean loop;
    private Thread mThread;
    /**
     * Time the previous frame finished; it starts at 0, so the first frame never waits.
     */
    private long sleepTime;
    /**
     * Count of points already in the list when setList was called, lowered as old points are
     * trimmed, so it tracks how many inherited points remain on screen.
     */
    private int startListSize;
    private List<Float> list;

    /**
     * Number of segments across the view; each segment joins two adjacent points, so frame + 1
     * points fill the width.
     */
    public static int frame = 200;

    public MemGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MemGraphView(Context context) {
        super(context);
        initialize();
    }

    private void drawSleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 開始
    private void initialize() {
        //透過させる
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.getHolder().addCallback(this);
        this.setFocusable(true);

        //一番上に配置する
        this.setZOrderOnTop(true);
    }

    public void run() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);

        MemData memData = new MemData(am);

        int startX = 0;
        int startY = 0;

        // Size and density are read once per thread, so a later resize only takes effect on a new
        // surface.
        int width = getWidth();
        int height = getHeight();

        int graphWidth = width;
        int graphHeight = height;

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float density = dm.density;

        // Makes each thread add one 1.0 point before its first live sample, marking where the new
        // samples begin.
        boolean first_add = false;

        while (loop) {
            SurfaceHolder holder = this.getHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {

                Paint paint = new Paint();
                paint.setAntiAlias(true);

                int fontscale = 10; //フォント
                int mFontSize = (int) (fontscale * density);
                paint.setTextSize(mFontSize);
                // Width of one digit, used to right-align the axis labels and size the tick marks.
                int fontwidth = (int) paint.measureText("0");
                int fontheight = Math.abs((int) paint.getFontMetrics().ascent);
                float vecsWaterTopY = Float.MAX_VALUE;

                //背景
                paint.setColor(Color.WHITE);
                canvas.drawRect(0, 0, width, height, paint);

                //最新のメモリ情報を取得
                memData.update(am);
                float freePercent = memData.getFreePercent();

                if (list != null) {
                    if (!first_add) {
                        list.add(1.0f);
                        first_add = true;
                    }

                    list.add(freePercent);
                    // Keeps only the newest frame + 1 points; e.g. with frame 200 a list of 203
                    // loses its three oldest, and startListSize drops by three too.
                    while (list.size() > frame + 1) {
                        list.remove(0);
                        startListSize--;
                    }

                    // 水面をペイント
                    if (frame > 1) {
                        paint.setStrokeWidth(1);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setShader(new LinearGradient(width / 2, 0, width / 2, height, Color.rgb(9, 254, 241), Color.rgb(2, 157, 201), Shader.TileMode.CLAMP));
                        canvas.drawRect(startX, startY, graphWidth + startX, graphHeight + startY, paint);
                        paint.setShader(null);

                        // 水面の水あり・水なし・参照可能を描く
                        float toX = (width * (frame - list.size() + 1)) / frame + startX;
                        if (toX > 0) {
                            paint.setColor(Color.WHITE);
                            canvas.drawRect(startX, startY, toX, graphHeight + startY, paint);
                        }
                        // Extends the blank edge over the inherited points and covers it with
                        // translucent white, so those points look faded beside live ones.
                        float fromX = (width * (frame - list.size() + 1 + startListSize)) / frame + startX;
                        if (fromX > 0) {
                            paint.setColor(Color.argb(100, 255, 255, 255));
                            canvas.drawRect(startX, startY, fromX, graphHeight + startY, paint);
                        }
                    }

                    //波のポイント
                    //表示に必要なのは表示フレーム数+1点
                    for (int i = 0; i < frame; i++) {
                        //リストの終端から描画候補のポイントを計算する
                        int listIndex = list.size() - frame + i - 1;
                        //リスト範囲外は描画しない
                        if (listIndex < 0) {
                            continue;
                        }

                        float vecsWaterY1 = list.get(listIndex);
                        float vecsWaterY2 = list.get(listIndex + 1);

                        //表示位置を、始点と終点の位置から求める。
                        //X座標は画面に入りきるフレーム数から一定
                        //Y座標はリストに格納されているポイントの値から
                        float x1 = width * i / frame + startX;
                        float x2 = width * (i + 1) / frame + startX;
                        // Values are fractions of the height measured from the top, so a larger
                        // free fraction sets the surface lower and shows less water.
                        float y1 = startY + graphHeight * vecsWaterY1;
                        float y2 = startY + graphHeight * vecsWaterY2;

                        if (y1 < vecsWaterTopY) {
                            if (y1 > 0) {
                                vecsWaterTopY = y1;
                            }
                        }
                        // A segment touching a 1.0 point is pinned to the bottom at both ends, so
                        // its whole column turns white instead of sloping.
                        if (vecsWaterY1 == 1.0f) {
                            y2 = graphHeight * 1.0f + startY;
                        }
                        if (vecsWaterY2 == 1.0f) {
                            y1 = graphHeight * 1.0f + startY;
                        }

                        //メイン上辺
                        //台形で描画するためのPath作成
                        Path path = new Path();
                        path.moveTo(x1, y1);
                        path.lineTo(x2, y2);
                        //残りの辺は画面上端に合わせる
                        path.lineTo(x2, startY);
                        path.lineTo(x1, startY);
                        path.lineTo(x1, y1);

                        //塗りつぶし
                        paint.setStrokeWidth(1);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(Color.WHITE);
                        canvas.drawPath(path, paint);

                        //ウォータータッチ
                        //100%は無視
                        if (vecsWaterY1 == 1.0f || vecsWaterY2 == 1.0f) {
                            continue;
                        }

                        //メイン上辺(線を描画)
                        paint.setStrokeWidth(3);
                        paint.setAntiAlias(true);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(Color.rgb(2, 254, 241));
                        canvas.drawLine(x1, y1, x2, y2, paint);
                    }
                }

                // グリッド
                paint.setColor(Color.argb(210, 240, 240, 240));
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1);
                // Seven vertical lines at 0, 7, ..., 42 out of 42, so they are graphWidth / 6
                // apart.
                for (int i = 0; i <= 42; i += 7) {
                    float x = graphWidth * (42 - i) / 42 + startX;
                    canvas.drawLine(x, startY, x, graphHeight + startY, paint);
                }
                for (int i = 0; i <= 100; i += 20) {
                    // Lines at every 20 percent; the -1 keeps the 0 percent line inside the bottom
                    // edge.
                    float y = graphHeight * (100 - i) / 100 + startY - 1;
                    canvas.drawLine(startX, y, graphWidth + startX, y, paint);
                }

                //数字・軸
                paint.setColor(Color.BLACK);
                for (int i = 0; i <= 100; i += 20) {
                    // Labels 0 to 80 are right-aligned above their lines; at 100 only the tick is
                    // drawn, and each tick is five digit widths long.
                    if (i < 100) {
                        canvas.drawText("" + i, graphWidth + startX - (("" + i).length() * fontwidth) - 1, graphHeight * (100 - i) / 100 + startY - 3, paint);
                    }
                    canvas.drawLine(graphWidth + startX - (fontwidth * 5) - 1, graphHeight * (100 - i) / 100 + startY - 1, graphWidth + startX, graphHeight * (100 - i) / 100 + startY - 1, paint);
                }

                holder.unlockCanvasAndPost(canvas);
            }

            //描画間隔を100ms以上空ける
            while (System.currentTimeMillis() < sleepTime + 100) {
                drawSleep(40);
            }

            //ページスクロール中は波を動かさない
            while (pageScrollState != 0 && loop) {
                drawSleep(40);
            }
            sleepTime = System.currentTimeMillis();
        }
        Log.d(getClass().getName(), "run():loop end");
    }

    /**
     * The drawing thread adds to and removes from this same list; a null list throws here on
     * size().
     */
    public void setList(List<Float> list) {
        this.list = list;
        startListSize = list.size();
    }


    //画面が変化したとき呼ばれる
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(getClass().getName(), "surfaceChanged");
    }

    //画面が生成された
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(getClass().getName(), "surfaceCreated");
        this.holder = holder;

        loop = true;
        // A new thread is started for each surface, and loop is set first so run() does not end at
        // once.
        mThread = new Thread(this);
        mThread.start();
    }

    //画面が消滅
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(getClass().getName(), "surfaceDestroyed");
        boolean retry = true;
        //ループの終了を通知
        synchronized (this.holder) {
            loop = false;
        }
        //スレッドが終了するまで待つ
        while (retry) {
            try {
                mThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        mThread = null;
    }

    private volatile int pageScrollState;

    //この変数でスクロール状態時のアニメーションをスキップ
    public void setPageScrollState(int state) {
        pageScrollState = state;
    }
}
