/*
 * One stage row: inflates a list container, makes it the container for child widgets and builds
 * them from the row's property; a recycled view is returned without building again.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.widget.core.ChildrenWidget;
import cn.soldalix.mforce.R;

public class StageRowItem extends ChildrenWidget {

  @Override
  protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
    View view = convertView;
    if (view == null) {
      view = inflater.inflate(R.layout.widget_view_list, container, false);
      setChildrenContainer((ViewGroup) view);
      buildChildren();
    }
    return view;
  }

}
