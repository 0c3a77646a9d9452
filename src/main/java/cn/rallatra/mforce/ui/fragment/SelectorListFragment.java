/*
 * Base list screen whose layout holds a list, a header row and a title bar with a back button.
 * After the view is created, initListView moves the header row into the ListView as a
 * non-selectable header. When the "show_add" argument is absent or true, it also adds a footer
 * whose add button calls onAddClicked. Subclasses supply the texts and react to loading through
 * hooks, which onDelayedResult calls with status 2 treated as success and any other status as an
 * error.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public abstract class SelectorListFragment<T> extends ProgressDialogFragment implements View.OnClickListener,
    AdapterView.OnItemClickListener {
  
  private ListView listView;
  private View headerView;

  /**
   * The header row is the parent of R.id.header and must itself sit inside a ViewGroup; it is
   * detached there first because a view can have only one parent. Single choice mode keeps at most
   * one list item checked.
   */
  protected void initListView(LayoutInflater inflater, View view) {
    listView = (ListView)view.findViewById(R.id.list);
    listView.setOnItemClickListener(this);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    final AbsListView.LayoutParams fullHeightLP =
        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                     AbsListView.LayoutParams.WRAP_CONTENT);

    // move the header out of the layout and into the list
    final View headerView = view.findViewById(R.id.header);
    this.headerView = headerView;
    final View headerItem = (View)headerView.getParent();
    ((ViewGroup)headerItem.getParent()).removeView(headerItem);

    setHeaderTitle(headerView);

    headerItem.setLayoutParams(fullHeightLP);
    listView.addHeaderView(headerItem, null, false);

    if (showAddButton()) {
      final View footer = inflater.inflate(R.layout.selector_list_footer, listView, false);

      bindHeaderTexts(footer);
      listView.addFooterView(footer, null, false);

      final View btnAdd = footer.findViewById(R.id.add);

      btnAdd.setOnClickListener(this);
    }
  }

  /**
   * Fills the footer's title and add labels, not the header's; an empty text hides that label
   * rather than leaving a blank line.
   */
  protected void bindHeaderTexts(View footer) {
    String title = getTitleText();
    String add = getAddTitle();

    TextView titleTextView = (TextView)footer.findViewById(R.id.title);
    TextView addTextView = (TextView)footer.findViewById(R.id.add_title);

    if (!StringUtil.isEmpty(title)) {
      titleTextView.setText(title);
    } else {
      titleTextView.setVisibility(View.GONE);
    }

    if (!StringUtil.isEmpty(add)) {
      addTextView.setText(add);
    } else {
      addTextView.setVisibility(View.GONE);
    }
  }

  protected boolean showAddButton() {
    return readShowAddArgument();
  }

  /**
   * After the superclass handles a result, it is dropped if the fragment is no longer attached.
   */
  @Override
  protected void onDelayedResult(Result result) {
    super.onDelayedResult(result);

    if (isAdded()) {

      if (result.getStatus() == Integer.parseInt("2", 16)) {
        onDataLoaded(result);
      } else {
        onLoadError();
      }
    }
  }

  protected void setHeaderTitle(View headerView) {
    final String title = getHeaderTitle();

    ((TextView)headerView.findViewById(R.id.header_title)).setText(title);
  }

  protected void onDataLoaded(Result result) {
  }

  protected void onAddClicked() {
  }

  protected String getHeaderTitle() {
    return "";
  }

  protected String getTitleText() {
    return "";
  }

  protected String getAddTitle() {
    return "";
  }

  protected void onLoadError() {
  }

  /**
   * Defaults to true both when there are no arguments and when "show_add" is missing.
   */
  protected boolean readShowAddArgument() {
    boolean showAdd = true;
    Bundle args = getArguments();
    if (args != null) {
      showAdd = args.getBoolean("show_add", true);
    }

    return showAdd;
  }

  protected final ListView getListView() {
    return listView;
  }

  protected final View getHeaderView() {
    return headerView;
  }

  /**
   * Add clicks come only from the footer button, so they never occur when showAddButton returns
   * false.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.title_left_btn: {
        getActivity().onBackPressed();
        break;
      }
      case R.id.add: {
        onAddClicked();
        return;
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.selector_list, container, false);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  }

  /**
   * The back button is set up before initListView, and both rely on the view tree inflated from
   * selector_list in onCreateView.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final Button backBtn = UiUtils.setupTitleLeftBack(view, this);
    backBtn.setText(R.string.back);

    initListView(getLayoutInflater(savedInstanceState), view);
  }

}
