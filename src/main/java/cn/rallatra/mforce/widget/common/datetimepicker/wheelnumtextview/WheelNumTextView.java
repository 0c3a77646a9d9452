/*
 * Draws a vertical picker wheel of adapter items with a highlighted center row and shaded top and
 * bottom rows, and lets the user drag or fling between items. Items around currentItem are
 * rendered as one multi-line StaticLayout shifted by scrollOffset. At rest the current item is
 * left blank there and drawn by its own layout in the label paint. Layouts are built lazily in
 * measure or draw and dropped by clearLayouts when the item, adapter or scroll state changes.
 * Touches go through a GestureDetectorCompat to WheelGestureListener, which edits the
 * package-private scroll fields, while flings and snapping run as messages posted to
 * animationHandler.
 */
package cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import cn.soldalix.mforce.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Numeric wheel view.
 */
public class WheelNumTextView extends View {

  // Text paints
  private TextPaint itemPaint;
  private TextPaint labelPaint;

  // Layouts
  private StaticLayout itemsLayout;
  private StaticLayout labelLayout;
  /**
   * Current item drawn on its own while idle; null during scrolling, when itemsLayout includes it.
   */
  private StaticLayout selectedLayout;

  // Value & label
  private String label;
  WheelAdapter adapter = null;
  /**
   * Adapter index; setCurrentItemInternal only ever stores values within 0..count-1.
   */
  int currentItem = 0;

  // Item dimensions
  private int itemWidth = 0;
  private int labelWidth = 0;
  private int visibleItems = 5;
  /**
   * Cached pixel distance between item lines; 0 until getItemHeight can measure it from
   * itemsLayout.
   */
  private int itemHeight = 0;

  /**
   * When true, indexes wrap around the adapter count and flings are nearly unbounded.
   */
  boolean cyclic = false;

  // Colors
  private int valueColor = 0xFF000000;
  private int labelColor = 0xF0FF6347;
  private int textSize = 24;
  /**
   * Opaque dark gray fading to a gray whose alpha byte is zero, so each shadow fades out toward
   * the center.
   */
  private static final int[] gradientColors = { 0xFF111111, 0xAAAAAA, 0xAAAAAA };

  // Drawables
  private Drawable centerDrawable;
  private GradientDrawable topShadow;
  private GradientDrawable bottomShadow;

  // Scrolling
  boolean isScrolling;
  /**
   * Pixel shift applied to the items when drawn, positive moving them down; clearLayouts resets it
   * to 0.
   */
  int scrollOffset;
  int lastScrollPos;
  Scroller scroller;

  private GestureDetectorCompat gestureDetector;
  private GestureDetector.SimpleOnGestureListener gestureListener = new WheelGestureListener(this);

  // Listeners
  private List<OnWheelChangeListener> changeListeners = new LinkedList<OnWheelChangeListener>();
  List<OnWheelNumTextScrollListener> scrollListeners = new LinkedList<OnWheelNumTextScrollListener>();
  /**
   * Codes for animationHandler's what field; cancelScrollMessages removes both.
   */
  private static final int finishScrollMessage = 0, scrollMessage = 1;

  // Animation handler
  Handler animationHandler = new WheelAnimationHandler(this);

  /**
   * Default constructor
   */
  public WheelNumTextView(Context context) {
    super(context);
    initGestures(context);
  }

  /**
   * Default constructor
   */
  public WheelNumTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initGestures(context);
  }

  /**
   * Default constructor
   */
  public WheelNumTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initGestures(context);
  }

  /**
   * Initializes the view gestures
   * 
   * @param context
   *          Current application context
   */
  private void initGestures(Context context) {
    gestureDetector = new GestureDetectorCompat(context, gestureListener);
    // With long-press off, a finger held still before dragging still produces onScroll calls.
    gestureDetector.setIsLongpressEnabled(false);

    scroller = new Scroller(context);
  }

  /**
   * Creates the items, selected value and label layouts
   * 
   * @param widthItems
   *          the items layout's width
   * @param widthLabel
   *          the label layout's width
   */
  private void createLayouts(int widthItems, int widthLabel) {
    // Rebuilt only when missing or wider than needed; otherwise it is widened in place.
    if (itemsLayout == null || itemsLayout.getWidth() > widthItems) {
      // Items sit flush against the label when there is one and are centered otherwise; each line
      // gets 15 extra pixels of spacing.
      itemsLayout = new StaticLayout(buildItemsText(isScrolling), itemPaint, widthItems, widthLabel > 0 ? Layout.Alignment.ALIGN_OPPOSITE
          : Layout.Alignment.ALIGN_CENTER, 1, 15, false);
    } else {
      itemsLayout.increaseWidthTo(widthItems);
    }

    // While idle the current item gets its own layout in labelPaint; while scrolling it is
    // dropped, because buildItemsText(true) puts the current item into itemsLayout.
    if (!isScrolling && (selectedLayout == null || selectedLayout.getWidth() > widthItems)) {
      String text = adapter != null ? adapter.getItem(currentItem) : null;
      selectedLayout = new StaticLayout(text != null ? text : "", labelPaint, widthItems, widthLabel > 0 ? Layout.Alignment.ALIGN_OPPOSITE
          : Layout.Alignment.ALIGN_CENTER, 1, 15, false);
    } else if (isScrolling) {
      selectedLayout = null;
    } else {
      selectedLayout.increaseWidthTo(widthItems);
    }

    if (widthLabel > 0) {
      if (labelLayout == null || labelLayout.getWidth() > widthLabel) {
        labelLayout = new StaticLayout(label, labelPaint, widthLabel, Layout.Alignment.ALIGN_NORMAL, 1, 15, false);
      } else {
        labelLayout.increaseWidthTo(widthLabel);
      }
    }
  }

  /**
   * labelLayout is kept; the item layouts are rebuilt on the next measure or draw, centered on the
   * current item, so the offset starts again at 0.
   */
  private void clearLayouts() {
    itemsLayout = null;
    selectedLayout = null;
    scrollOffset = 0;
  }

  /**
   * Builds text depending on current value
   * 
   * @param useCurrentValue
   *          whether the current item is included
   * @return the text
   */
  private String buildItemsText(boolean useCurrentValue) {
    StringBuilder itemsText = new StringBuilder();
    // One extra item above and below the visible ones shows a partial neighbor while scrolling:
    // with 5 visible items and currentItem 5, the lines hold items 2 to 8.
    int addItems = visibleItems / 2 + 1;

    for (int i = currentItem - addItems; i <= currentItem + addItems; i++) {
      // A skipped or missing item still gets its line, so line k always holds item currentItem -
      // addItems + k.
      if (useCurrentValue || i != currentItem) {
        String itemText = getItemText(i);
        if (itemText != null) {
          itemsText.append(itemText);
        }
      }
      if (i < currentItem + addItems) {
        itemsText.append("\n");
      }
    }
    return itemsText.toString();
  }

  /**
   * Returns maximum length of text in wheel items
   * 
   * @return the max length of string
   */
  private int getMaxTextLength() {
    WheelAdapter adapter = this.adapter;
    if (adapter == null) {
      return 0;
    }

    // A positive adapter length wins; otherwise the longest text among nearby items is measured.
    int adapterLength = adapter.getMaxLength();
    if (adapterLength > 0) {
      return adapterLength;
    }

    String maxText = null;
    int addItems = visibleItems / 2;
    // Scans from visibleItems/2 before the current item up to visibleItems after it, clipped to
    // the adapter: current 0 with 5 visible checks items 0 to 4.
    for (int i = Math.max(currentItem - addItems, 0); i < Math.min(currentItem + visibleItems, adapter.getCount()); i++) {
      String text = adapter.getItem(i);
      if (text != null && (maxText == null || maxText.length() < text.length())) {
        maxText = text;
      }
    }

    return maxText != null ? maxText.length() : 0;
  }

  /**
   * Returns text item by index
   * 
   * @param index
   *          the item index
   * @return the item or null
   */
  private String getItemText(int index) {
    if (adapter != null && adapter.getCount() != 0) {
      int count = adapter.getCount();
      // Out-of-range indexes give null on a non-cyclic wheel; a cyclic wheel wraps them, so -3 and
      // 7 in a 10-item adapter both give item 7.
      if ((index >= 0 && index < count) || cyclic) {
        while (index < 0) {
          index += count;
        }

        index %= count;

        return adapter.getItem(index);
      }
    }
    return null;
  }

  /**
   * Calculates control width and creates text layouts
   * 
   * @param widthSize
   *          the input layout width
   * @param mode
   *          the layout mode
   * @return the calculated control width
   */
  private int measureWidth(int widthSize, int mode) {
    int width;
    boolean recalculate;

    // Make sure all of not initialized vell drawables are created
    if (itemPaint == null) {
      // Paints and drawables are created once, on the first measure, using textSize as it is at
      // that moment.
      itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
      itemPaint.setTextSize(textSize);
    }

    if (labelPaint == null) {
      labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
      labelPaint.setTextSize(textSize);
      labelPaint.setShadowLayer(0.1f, 0, 0.1f, 0xFFc0c0c0);
    }

    if (centerDrawable == null) {
      centerDrawable = getContext().getResources().getDrawable(R.drawable.wheel_val);
    }

    if (topShadow == null) {
      topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
    }

    if (bottomShadow == null) {
      bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColors);
    }

    setBackgroundResource(R.drawable.wheel_bg);

    int maxLength = getMaxTextLength();
    if (maxLength > 0) {
      // Width is the character count times the rounded-up width of "0", plus 10: 2 characters with
      // "0" measuring 13.4 pixels give 38.
      itemWidth = (int) (maxLength * FloatMath.ceil(Layout.getDesiredWidth("0", itemPaint)));
    } else {
      itemWidth = 0;
    }
    itemWidth += 10;

    labelWidth = 0;
    if (label != null && label.length() > 0) {
      labelWidth = (int) FloatMath.ceil(Layout.getDesiredWidth(label, labelPaint));
    }

    // 20 pixels of padding, plus 8 between items and label when a label exists.
    int additionalWidth = 20;

    if (mode == MeasureSpec.EXACTLY) {
      width = widthSize;
      recalculate = true;
    } else {
      int textSpacing = labelWidth > 0 ? 8 : 0;

      width = itemWidth + labelWidth + additionalWidth + textSpacing;

      width = Math.max(width, getSuggestedMinimumWidth());

      if (mode == MeasureSpec.AT_MOST && widthSize < width) {
        width = widthSize;
        recalculate = true;
      } else {
        recalculate = false;
      }
    }

    if (recalculate) {
      // Split the given width between items and label
      int newWidthItems = widthSize - 8 - additionalWidth;
      if (newWidthItems <= 0) {
        itemWidth = labelWidth = 0;
      }

      if (labelWidth > 0) {
        itemWidth = (int) ((double) itemWidth * newWidthItems / (itemWidth + labelWidth));
        labelWidth = newWidthItems - itemWidth;
      } else {
        itemWidth = newWidthItems + 8;
      }
    }

    // No layouts are built while the items have no width; onDraw then tries again.
    if (itemWidth > 0) {
      createLayouts(itemWidth, labelWidth);
    }

    return width;
  }

  /**
   * Measures view size and sets the size
   * 
   * @param width
   *          Width measure spec
   * @param height
   *          Height measure spec
   */
  @Override
  protected void onMeasure(int width, int height) {

    int widthMode = MeasureSpec.getMode(width);
    int heightMode = MeasureSpec.getMode(height);
    int widthSize = MeasureSpec.getSize(width);
    int heightSize = MeasureSpec.getSize(height);

    // Width is measured first because it builds itemsLayout, which getItemHeight needs for the
    // height.
    int viewWidth = measureWidth(widthSize, widthMode);

    int viewHeight;
    if (heightMode == MeasureSpec.EXACTLY) {
      viewHeight = heightSize;
    } else {
      int textSpacing = 8;
      int additionalHeight = 15;

      // With 40-pixel items and 5 visible, the wrapped height is 200 - 8 - 15 = 177, never below
      // the suggested minimum; it is 0 while no layout exists.
      viewHeight = itemsLayout == null ? 0 : Math.max(getItemHeight() * visibleItems - textSpacing - additionalHeight,
          getSuggestedMinimumHeight());

      if (heightMode == MeasureSpec.AT_MOST) {
        viewHeight = Math.min(viewHeight, heightSize);
      }
    }

    setMeasuredDimension(viewWidth, viewHeight);
  }

  /**
   * Sets wheel adapter
   * 
   * @param adapter
   *          the new wheel adapter
   */
  public final void setAdapter(WheelAdapter adapter) {
    this.adapter = adapter;
    // Clearing the layouts makes the next draw show the new adapter's items; currentItem is left
    // as it was.
    clearLayouts();
    invalidate();
  }

  /**
   * Sets the current value
   * 
   * @param index
   *          the new current value
   */
  public final void setCurrentItem(int index) {
    setCurrentItemInternal(index);
  }

  final void setCurrentItemInternal(int index) {
    if (adapter == null || adapter.getCount() == 0) {
      return;
    }

    // On a cyclic wheel out-of-range indexes wrap, so -1 in a 10-item adapter becomes 9; otherwise
    // the call is ignored.
    if (index < 0 || index >= adapter.getCount()) {
      if (cyclic) {
        while (index < 0) {
          index += adapter.getCount();
        }
        index %= adapter.getCount();
      } else {
        return;
      }
    }

    // Listeners hear only real changes, after currentItem is updated, and the layouts are cleared
    // so the next draw is centered on the new item.
    if (index != currentItem) {
      clearLayouts();
      int old = currentItem;
      currentItem = index;

      int value = currentItem;
      for (OnWheelChangeListener listener : changeListeners) {
        listener.onValueChanged(this, value);
      }
      invalidate();
    }
  }

  /**
   * Makes the wheel non-cyclic
   */
  public final void disableCyclic() {
    cyclic = false;
    invalidate();
    clearLayouts();
  }

  /**
   * Adds change listener
   * 
   * @param listener
   *          the listener
   */
  public final void addChangeListener(OnWheelChangeListener listener) {
    changeListeners.add(listener);
  }

  /**
   * Stops scrolling
   */
  final void stopScrolling() {
    // Clearing isScrolling before clearLayouts makes the next layout pass split the current item
    // into selectedLayout again.
    boolean needsInvalidation = isScrolling;
    if (needsInvalidation) {
      for (OnWheelNumTextScrollListener listener : scrollListeners) {
      }
      isScrolling = false;
    }

    clearLayouts();
    invalidate();
  }

  /**
   * Returns an item height
   * 
   * @return the item height in pixels
   */
  final int getItemHeight() {
    // The line spacing is cached once itemsLayout has more than two lines and is never recomputed;
    // before that the view height is divided among the visible items without caching.
    if (itemHeight != 0) {
      return itemHeight;
    } else if (itemsLayout != null && itemsLayout.getLineCount() > 2) {
      itemHeight = itemsLayout.getLineTop(2) - itemsLayout.getLineTop(1);
      return itemHeight;
    }

    return getHeight() / visibleItems;
  }

  /**
   * Sets wheel's value color
   * 
   * @param color
   *          the color
   */
  public final void setValueColor(int color) {
    // Takes effect at the next draw; this setter does not invalidate.
    valueColor = color;
  }

  /**
   * Sets wheel's label color
   * 
   * @param color
   *          the color
   */
  public final void setLabelColor(int color) {
    labelColor = color;
  }

  /**
   * Sets wheel's label
   * 
   * @param text
   *          the label
   */
  public final void setLabel(String text) {
    // labelLayout is rebuilt the next time createLayouts runs, which happens on measure or after
    // itemsLayout has been cleared.
    if (label == null || !label.equals(text)) {
      label = text;
      labelLayout = null;
      invalidate();
    }
  }

  /**
   * Sets the text size
   * 
   * @param size
   *          the text size
   */
  public final void setTextSize(int size) {
    // Only read when the paints are first created in measureWidth.
    textSize = size;
  }

  /**
   * Sends a message to start scrolling
   * 
   * @param message
   *          scrolling message id
   */
  final void sendScrollMessage(int message) {
    // Pending messages are removed first, so at most one animation message is queued.
    cancelScrollMessages();
    animationHandler.sendEmptyMessage(message);
  }

  /**
   * Cancels the pending scrolling messages
   */
  final void cancelScrollMessages() {
    animationHandler.removeMessages(finishScrollMessage);
    animationHandler.removeMessages(scrollMessage);
  }

  /**
   * Gets the current item
   * 
   * @return the current item index
   */
  public final int getCurrentItem() {
    return currentItem;
  }

  /**
   * Finishes scrolling
   */
  final void finishScrolling() {
    if (adapter != null) {

      // finished
      lastScrollPos = 0;
      int offset = scrollOffset;
      int itemHeight = getItemHeight();

      boolean needAdjust = offset > 0 ? currentItem < adapter.getCount() : currentItem > 0;
      // A leftover offset of more than half an item is pushed past the neighbor by itemHeight + 1,
      // so the animation snaps to the nearer item: with 40-pixel items an offset of 25 becomes
      // -16. Non-cyclic wheels also need needAdjust.
      if ((cyclic || needAdjust) && Math.abs((float) offset) > (float) itemHeight / 2) {
        if (offset < 0) {
          offset += itemHeight + 1;
        } else {
          offset -= itemHeight + 1;
        }
      }

      // Offsets of at most 1 pixel stop at once; larger ones animate over 400 ms, driven by
      // scrollMessage.
      if (Math.abs(offset) > 1) {
        scroller.startScroll(0, 0, 0, offset, 400);
        sendScrollMessage(scrollMessage);
      } else {
        stopScrolling();
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Layouts dropped by clearLayouts are rebuilt here; if the width was never measured, the
    // current width is treated as exact.
    if (itemsLayout == null) {
      if (itemWidth == 0) {
        measureWidth(getWidth(), MeasureSpec.EXACTLY);
      } else {
        createLayouts(itemWidth, labelWidth);
      }
    }

    if (itemWidth > 0) {
      canvas.save();

      // Skip padding space and hide a part of top and bottom items
      canvas.translate(10, -4);

      // Draw items
      canvas.save();
      canvas.translate(0, -itemsLayout.getLineTop(1) + scrollOffset);
      itemPaint.setColor(valueColor);
      itemPaint.drawableState = getDrawableState();
      itemsLayout.draw(canvas);
      canvas.restore();

      // Draw label
      labelPaint.setColor(labelColor);
      labelPaint.drawableState = getDrawableState();
      Rect bounds = new Rect();
      itemsLayout.getLineBounds(visibleItems / 2, bounds);

      if (labelLayout != null) {
        canvas.save();
        canvas.translate(itemsLayout.getWidth() + 8, bounds.top);
        labelLayout.draw(canvas);
        canvas.restore();
      }

      // Draw current value
      if (selectedLayout != null) {
        canvas.save();
        // The selected value follows scrollOffset, so it moves together with the items.
        canvas.translate(0, bounds.top + scrollOffset);
        selectedLayout.draw(canvas);
        canvas.restore();
      }

      canvas.restore();
    }

    // Draw center wheel drawable
    int center = getHeight() / 2;
    int offset = getItemHeight() / 2;
    centerDrawable.setBounds(0, center - offset, getWidth(), center + offset);
    centerDrawable.draw(canvas);

    // Draw top and bottom shadow
    topShadow.setBounds(0, 0, getWidth(), getHeight() / visibleItems);
    topShadow.draw(canvas);

    // Each shadow covers one visible item's share of the height at its edge.
    bottomShadow.setBounds(0, getHeight() - getHeight() / visibleItems, getWidth(), getHeight());
    bottomShadow.draw(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (adapter != null) {
      // On ACTION_UP the detector reports the event handled when onFling ran, which queues its own
      // finish message; after a slow drag or a tap it does not, and finishScrolling snaps the
      // wheel here.
      if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
        finishScrolling();
      }
    }
    // Always true, so the view keeps receiving the rest of the gesture.
    return true;
  }
}
