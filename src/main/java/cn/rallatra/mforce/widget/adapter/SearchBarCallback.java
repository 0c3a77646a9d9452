/*
 * A marker interface that adds nothing to SearchBarListener; SearchBarWidget forwards its search
 * events to one.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.ui.view.SearchBarListener;

public interface SearchBarCallback extends SearchBarListener {

}
