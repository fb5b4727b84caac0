/*
 * Draws a vertical picker of strings. The item at selectedIndex sits at the vertical center, and
 * every other item is drawn above or below it at a spacing of 2.8 times minTextSize, shrinking and
 * fading with distance. A drag adds the finger's movement to offset. Whenever offset passes half a
 * spacing, the list is rotated (loop mode) or selectedIndex is stepped (non-loop mode), and offset
 * is pulled back by one spacing. On release a Timer posts to scrollHandler every 10 ms, which
 * walks offset back to zero and then reports the centered item to the listener. Sizes come from
 * onMeasure, and nothing is drawn before it has run.
 */
package com.evtebex.android.activity.personalInfo.choosedate.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtebex.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义View  date选择
 * 需求：1. 通过MotionEvent手动滚动，得到偏移量
 * 2. 根据偏移量计算出缩放、透明度的值
 * 3. 滚动要匀速、滚动停止位置的方向
 * 4. 滚动匀速修改 偏移量，通过 offset 确定滚动
 * 5. 滚动停止位置，通过偏移量计算，做修正
 * <p/>
 * 思路：
 * 1. 辅助类：
 * a. Timer timer
 * b. ScrollTask
 * c. Handler
 * 2. 画两组数字，记录当前选中数字，偏移量
 * 3. 利用 onTouch 滚到开始、结束的位置，利用 offset 累加
 */

public class DatePickerView extends View {
    private Context context;
    /**
     * In loop mode this list is rotated in place by the move methods. setData stores the caller's
     * reference, so the caller's list is rotated too.
     */
    private List<String> items; //显示文本
    private Paint centerPaint; //中间画笔
    private Paint sidePaint; //边上画笔 ，两路统一画笔
    //view 大小
    private int viewWidth;
    private int viewHeight;

    /**
     * Both sizes are overwritten in onMeasure from the view height, so these defaults only apply
     * before measurement.
     */
    private float maxTextSize = 80; //文字的最大size
    private float minTextSize = 40; //文字的最小size
    //文字透明度
    private float maxAlpha = 255;
    private float minAlpha = 120;
    /**
     * Vertical pixel shift of all items from their resting positions; a positive value moves them
     * down. Touch handling keeps it near half an item spacing, and settling returns it to 0.
     */
    private float offset = 0;//滚动偏移量
    private boolean isLoop = true; //是否循环显示

    // 定时器
    private Timer timer;
    private ScrollTask scrollTask;

    //定时任务的回调，每次把偏移量向 0 移动
    private Handler scrollHandler = new Handler() {
        // The handler is created with the no-argument constructor on the thread that builds the
        // view, so messages sent by ScrollTask from the Timer thread are handled here and can
        // change offset and call invalidate. offset / |offset| is the sign, so each message moves
        // offset 10 px toward 0: 35 becomes 25, 15, then 5, and 5 is below 10 so it snaps to 0.
        @Override
        public void handleMessage(Message msg) {
            //如果 偏移量小于10像素，那么就不必再以10像素密度滚动
            if (Math.abs(offset) < 10) {
                offset = 0; //偏移量 --》0 直接显示正中间
                //滑动停止后，定时器清除
                if (scrollTask != null) {
                    // Only the message that finds a live task reports the selection. A message
                    // already queued after the cancel finds scrollTask null and does not notify
                    // again.
                    scrollTask.cancel();
                    scrollTask = null;
                    //回调数据，选中的item
                    notifySelected();
                }
            } else {
                //否则继续以10像素密度移动 -- 减去偏移量
                offset -= offset / Math.abs(offset) * 10;
            }
            invalidate();
        }
    };

    private float lastTouchY;//上次 touch 的 y 坐标
    /**
     * Set in onMeasure; onDraw skips drawing until the view sizes are known.
     */
    private boolean ready = false; //是否已经准备好
    private boolean canScroll = true; //是否能滚动
    /**
     * Index in items of the centered item. In loop mode it stays fixed while the list rotates
     * under it; in non-loop mode it moves while the list stays put.
     */
    private int selectedIndex; //选中(居中)item
    private OnSelectListener selectListener; //选择监听

    public DatePickerView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        init(); //初始化
    }

    //计算放大倍数，二次函数，范围 [0, 1]
    private float computeScale(float max, float normal) {
        // Returns 1 at normal 0, falls to 0 at normal = ±max, and is clamped to 0 beyond that.
        // With max 175 (a 700 px view), normal 87.5 gives 1 - 0.25 = 0.75.
        float result = (float) (1 - Math.pow(normal / max, 2));
        return result < 0 ? 0 : result;
    }

    //选中之后，回调
    private void notifySelected() {
        // Reports the text of the centered item rather than its index, because in loop mode
        // indexes shift as the list rotates.
        if(selectListener != null){
            selectListener.onSelect(items.get(selectedIndex));
        }
    }

    /**
     * 画中间的选中
     **/
    private void drawItems(Canvas canvas) {
        // 放大倍数
        float scaleFactor = computeScale((float) (viewHeight / 4.0), offset);
        // 文字字体
        float textSize = minTextSize
                + (maxTextSize - minTextSize) * scaleFactor;
        // 画笔
        centerPaint.setTextSize(textSize);
        // Size and alpha scale with the same factor. At offset 0 the center item is drawn at
        // maxTextSize and full alpha, and it fades toward minTextSize and minAlpha as the drag
        // moves it away.
        centerPaint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scaleFactor));
        // x y坐标
        float x = (float) (viewWidth / 2.0);
        // The center item's y follows offset, so it moves with the finger.
        float y = (float) (viewHeight / 2.0 + offset);
        Paint.FontMetricsInt Fm = centerPaint.getFontMetricsInt();
        // FontMetrics top is negative and bottom positive, so subtracting their average puts the
        // text's vertical middle on y instead of its baseline.
        float baseline = (float) (y - (Fm.bottom / 2.0 + Fm.top / 2.0));
        // text
        canvas.drawText(items.get(selectedIndex), x, baseline, centerPaint);


        //看能出现几个item，level  的含义是：需要画几个
        for (int level = 1; (selectedIndex - level) >= 0; level++) {
            // Every item above and below is drawn, including ones outside the view. Past a
            // distance of viewHeight/4 the scale is 0, so those items draw at minTextSize and
            // minAlpha.
            drawItem(canvas, level, -1);
        }
        for (int level = 1; (selectedIndex + level) < items.size(); level++) {
            drawItem(canvas, level, 1);
        }
    }

    /**
     * 画item
     *
     * @param multiple 几级item(需要画几个)
     * @param flag     在上面画还是在下面画
     */
    private void drawItem(Canvas canvas, int multiple, int flag) {
        // Distance from center is the level times the spacing, adjusted by offset. With flag -1
        // for items above, a downward offset shortens their distance. In a 700 px view minTextSize
        // is about 45.5 and the spacing about 127.3, so the first neighbour at offset 0 scales to
        // 1 - (127.3/175)² ≈ 0.47, and the second is already at 0.
        float scaleOthersFactor = computeScale((float) (viewHeight / 4.0),
                multiple * minTextSize * 2.8f + flag * offset);
        // 字体
        float textSize = minTextSize
                + (maxTextSize - minTextSize) * scaleOthersFactor;
        sidePaint.setTextSize(textSize);
        sidePaint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha)
                * scaleOthersFactor));
        float yOffsetOthers = multiple * minTextSize * 2.8f + flag * offset;
        // Multiplying by flag gives items above a negative y-offset and items below a positive
        // one.
        float y = (float) (viewHeight / 2.0 + yOffsetOthers * flag);
        Paint.FontMetricsInt Fm = sidePaint.getFontMetricsInt();
        float baseline = (float) (y - (Fm.bottom / 2.0 + Fm.top / 2.0));
        // flag times multiple turns the level into an index step up or down from selectedIndex.
        canvas.drawText(items.get(selectedIndex + flag * multiple),
                (float) (viewWidth / 2.0), baseline, sidePaint);
    }

    //按下工具坐标
    private void startDrag(MotionEvent event) {
        lastTouchY = event.getY();//获取y坐标
        // Cancelling a running settle hands offset to the finger; otherwise the timer would keep
        // pulling it toward 0 during the drag.
        if (scrollTask != null) {//清除定时任务，手动控制
            scrollTask.cancel();
            scrollTask = null;
        }
    }


    //匀速滚动的定时任务
    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the Timer thread and only posts a message, so every state change happens in
            // scrollHandler.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    //第一个数字移到末尾
    private void moveFirstToEnd() {
        // Rotating left by one makes the item below center become centered while selectedIndex
        // stays the same. Non-loop mode leaves the list untouched.
        if (isLoop) {
            String temp = items.get(0);
            items.remove(0);
            items.add(temp);
        }
    }

    //最后一个数据移到开始位置
    private void moveLastToStart() {
        if (isLoop) {
            String temp = items.get(items.size() - 1);
            items.remove(items.size() - 1);
            items.add(0, temp);
        }
    }

    //模型数据  init及更新
    private void init() {
        //定时器
        timer = new Timer();
        //数据
        items = new ArrayList<String>();
        //画笔（中间）
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //开启抗足齿，使用抗锯齿功能，会使绘制速度变慢。
        centerPaint.setStyle(Paint.Style.FILL);             //设置画笔的样式
        centerPaint.setTextAlign(Paint.Align.CENTER);       //居中
        centerPaint.setColor(ContextCompat.getColor(context, R.color.colorFont));
        //画笔（两侧）
        sidePaint = new Paint(Paint.ANTI_ALIAS_FLAG); //开启抗足齿，使用抗锯齿功能，会使绘制速度变慢。
        sidePaint.setStyle(Paint.Style.FILL);             //设置画笔的样式
        sidePaint.setTextAlign(Paint.Align.CENTER);       //居中
        sidePaint.setColor(ContextCompat.getColor(context, R.color.colorFont));
    }

    //滚动状态改变之后，手离开屏幕之后  平缓下去
    private void settle() {
        //已经靠近中间位置
        if (Math.abs(offset) < 0.0001) {
            // An offset this close to 0 needs no animation, and no selection is reported on this
            // path.
            offset = 0;
        } else {
            //移除之前的定时任务
            if (scrollTask != null) {
                // Any previous task is cancelled before a new ScrollTask is scheduled at a 10 ms
                // period, so only one task drives offset at a time.
                scrollTask.cancel();
                scrollTask = null;
            }
            //刷新数据
            scrollTask = new ScrollTask(scrollHandler);
            //则将timer提交到事件队列发送 ，初始延时间隔时间和延时间隔时间
            timer.schedule(scrollTask, 0, 10);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(canScroll){
            // When scrolling is disabled, the event never reaches onTouchEvent and false is
            // returned, so this view does not consume the gesture.
            return super.dispatchTouchEvent(event);
        }else{
            return canScroll;
        }
    }

    //绘制view
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            this.drawItems(canvas);
        }
    }

    //在测量之后  绘制 text
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获得view大小
        this.viewHeight = getMeasuredHeight();
        this.viewWidth = getMeasuredWidth();

        //假设 text 占  1/7 view
        maxTextSize = viewHeight / 7.0f;
        // maxTextSize is a seventh of the height and minTextSize is that divided by 2.2. A 700 px
        // view gives 100 and about 45.5, so the item spacing (2.8 × min) is about 127 px.
        minTextSize = maxTextSize / 2.2f;
        // Measurement can run several times, and each pass recomputes the sizes before ready lets
        // drawing start.
        ready = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getActionMasked exists only from API level 8, so on older levels events are consumed
        // without any scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            //事件
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startDrag(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    //滚动状态改变之后，手离开屏幕之后  平缓下去
                    settle();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //实时监听 是否到最下边、上边
                    this.offset += (ev.getY() - lastTouchY);
                    //到达下边
                    if (offset > 2.8f * minTextSize / 2.0f) {
                        //方案：要刷新数据，滑动的终点位置数据
                        if(!isLoop && selectedIndex == 0){
                            // In non-loop mode at the first item the list cannot shift. Only the
                            // finger position is updated, and offset keeps growing until release
                            // settles it back.
                            lastTouchY = ev.getY();
                            invalidate();
                            break;
                        }else if(!isLoop){
                            // In non-loop mode the item above becomes centered by moving the index
                            // instead of rotating the list.
                            selectedIndex--;
                        }
                        //最后一个数据   添加到第一个，删除最后一个数据
                        moveLastToStart();
                        //调整位置
                        offset -= 2.8f * minTextSize;
                    }
                    //到达上边
                    else if (offset < -2.8f * minTextSize / 2.0f) {
                        // When the centered item is at the last index the shift is skipped, and
                        // offset is left for release to settle.
                        if(selectedIndex == items.size() - 1){
                            lastTouchY = ev.getY();
                            invalidate();
                            break;
                        }else if(!isLoop){
                            selectedIndex++;
                        }
                        //第一个添加到最后
                        moveFirstToEnd();
                        //调整偏移量
                        offset += 2.8f * minTextSize;
                    }
                    // Updating lastTouchY on every move makes each event add only the movement
                    // since the previous one.
                    lastTouchY = ev.getY();
                    invalidate();
                    break;
                default:
                    break;
            }
        }
        // Always returns true so that ACTION_MOVE and ACTION_UP keep arriving after ACTION_DOWN.
        return true;
    }

   /**  --------------------------------- 几个可配置的属性 ---------------------------------*/
    /**
     * 设置是否支持循环滚动
     */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    /**
     * 设置选中的listener
     */
    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    /**
     * 选中索引位置，调整整体数据位置
     */
    public void setSelected(int selected) {
        // In loop mode the list is rotated until the chosen item sits at index size/2, leaving
        // equal room above and below. For example, 12 items with selected 2 gives distance 6 - 2 =
        // 4, so four moveLastToStart calls move that item to index 6, and selectedIndex follows to
        // 6.
        selectedIndex = selected;
        if (isLoop) {
            int distance = items.size() / 2 - selectedIndex;
            if (distance < 0) {
                for (int i = 0; i < -distance; i++) {
                    moveFirstToEnd();
                    selectedIndex--;
                }
            } else if (distance > 0) {
                for (int i = 0; i < distance; i++) {
                    moveLastToStart();
                    selectedIndex++;
                }
            }
        }
        invalidate();
    }

    /**
     * 选中Item
     */
    public void setSelected(String mSelectItem) {
        // Uses the first equal string; with no match, nothing changes.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(mSelectItem)) {
                setSelected(i);
                break;
            }
        }
    }

    /**
     * 设置可滚动的选项
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * 给数据
     */
    public void setData(List<String> items) {
        this.items = items;
        // Centers the item a quarter of the way into the list until setSelected is called. No
        // selection is reported here.
        selectedIndex = items.size() / 4;
        invalidate();
    }

    /**
     * 选中接口
     */
    public interface OnSelectListener {
        void onSelect(String text);
    }

}
