/*
 * Base for form rows that show a title beside a value text. loadView inflates the layout from
 * getLayoutId, binds the title, value, arrow and container views into fields, and applies the
 * property's title and optional tip. Subclasses steer it through overridable hooks for layout,
 * value alignment and clickability, then read and write the value through the protected accessors.
 * Clicks on the container go to onClick when isChildClickable is true, and setChildClickListener
 * can replace that listener once the view exists.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

abstract class AbstractTextFormItem extends Widget implements View.OnClickListener {
  
  private String key;
  private TextView keyView;
  private TextView valueView;
  protected View containerView;
  private String tip;
  protected ImageView arrowView;
  
  @Override
  protected View loadView(final View convertView, LayoutInflater inflater, ViewGroup container) {
    // Views are looked up and configured only when nothing is recycled; with a reused view the
    // fields keep what this widget's first inflation bound.
    final boolean reloadView = convertView == null;
    View view = convertView;
    if (reloadView) {
      view = inflater.inflate(getLayoutId(), container, false);
      WidgetNode p = getProperty();
      keyView = (TextView) view.findViewById(R.id.widget_form_item_key);
      key = WidgetHelper.getTitle(p);
      keyView.setText(key);
      valueView = (TextView) view.findViewById(R.id.widget_form_item_value);
      arrowView = (ImageView) view.findViewById(R.id.widget_form_item_arrow);
      containerView = view.findViewById(R.id.widget_child_container);
      // The value view is optional in the layout, so alignment is skipped when it is absent.
      if (valueView != null) {
        if (isValueRightAligned()) {
          valueView.setGravity(Gravity.RIGHT);
        } else {
          valueView.setGravity(Gravity.LEFT);
        }
      }
      if (isChildClickable()) {
        containerView.setOnClickListener(this);
      }
      // A non-empty tip becomes the value's hint, which Android shows while the value text is
      // empty; an empty tip is stored but not shown.
      if (p.hasKey("tip")) {
        tip = p.getString("tip");
        if (!StringUtil.isEmpty(tip)) {
          setValueHint(tip);
        }
      }
    }
    return view;
  }
  
  protected boolean isChildClickable() {
    return true;
  }
  
  /**
   * Before loadView has run there is no container, so the call does nothing.
   */
  public void setChildClickListener(OnClickListener listener) {
    if (containerView != null) {
      containerView.setOnClickListener(listener);
    }
  }

  protected boolean isValueRightAligned() {
    return true;
  }

  /**
   * Empty by default; subclasses override it to react to container clicks when isChildClickable is
   * true.
   */
  @Override
  public void onClick(View v) {}
  
  protected int getLayoutId(){
    return R.layout.widget_form_item_single;
  }
  
  @Override
  protected final View getDividerTarget() {
    return containerView;
  }
  
  protected String getValueText() {
    return valueView != null ? valueView.getText().toString() : null;
  }
  
  /**
   * A null text is shown as empty instead of being passed on.
   */
  protected void setValueText(String text) {
    if (valueView != null) {
      valueView.setText(text != null ? text : "");
    }
  }
  
  protected final void setValueResource(int resId) {
    if (valueView != null) {
      valueView.setText(resId);
    }
  }
  
  protected final void setChildVisibility(int visibility) {
    if (containerView != null) {
      containerView.setVisibility(visibility);
    }
  }
  
  /**
   * Calls the value view directly, so the bound layout must contain it.
   */
  protected final CharSequence getValueHint() {
    return valueView.getHint();
  }
  
  protected final void setValueHint(CharSequence hint) {
    valueView.setHint(hint);
  }

  protected final void setKeyText(String text) {
    if (keyView != null) {
      keyView.setText(text);
    }
  }

  protected final TextView getKeyView() {
    return keyView;
  }

  protected final TextView getValueView() {
    return valueView;
  }

  protected final String getKey() {
    return key;
  }

  protected final String getTip() {
    return tip;
  }
  
  protected final View getContainerView() {
    return containerView;
  }
  
  protected final ImageView getArrowView() {
    return arrowView;
  }
  
  protected final void makeValueMultiLine() {
    if (valueView != null) {
      valueView.setSingleLine(false);
    }
  }
  
  public void setArrowVisible(boolean visible) {
    if (arrowView != null) {
      arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }
  
  
}
