/*
 * List widget showing a stage summary loaded by StageSummaryLoader for the host app and the
 * current user. loadView starts loader 20024 on each fresh inflation, onLoadFinished hands each
 * result to a SummaryListAdapter, and a tapped row opens a message list chosen by the item's type.
 * onStart destroys the loader.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.MessageList;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;
import java.util.Date;

public class StageSummaryFragment extends ListWidgetBase implements 
    LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

  private SummaryListAdapter summaryAdapter;

  @Override
  protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
    final boolean reload = convertView == null;
    View view = convertView;
    if (reload) {
      view = super.loadView(view, inflater, container);
      setOnItemClickListener(this);
      // This widget is the loader callback, so onCreateLoader builds the loader and onLoadFinished
      // receives its rows.
      WidgetHelper.initLoader(getHost(), 20024, this);
    }
    return view;
  }
  
  @Override
  public Loader<ArrayList> onCreateLoader(int id, Bundle args) {
    StageSummaryLoader l = null;
    // Any other id yields null.
    switch (id) {
    case 20024:
      final WidgetEnvironment env = getHost();
      final Context c = env.getContext();
      final UserInfo u = UserInfo.getInstance();
      final String uid = u.getUserId();
      l = new StageSummaryLoader(c, env.getAppId(), uid);
      break;
    }
    return l;
  }

  @Override
  protected final boolean hasPullHeader() {
    return false;
  }

  @Override
  protected final boolean hasFooter() {
    return false;
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    ArrayList<Object> result = (ArrayList<Object>) data;
    // The first result creates the adapter and attaches it; later results swap its rows and notify
    // the list, so the same adapter stays attached.
    if (summaryAdapter == null) {
      summaryAdapter = new SummaryListAdapter(getHost().getContext());
      summaryAdapter.setRows(result);
      setListAdapter(summaryAdapter);
    } else {
      summaryAdapter.setRows(result);
      summaryAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {}

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Items of type 1 open a list keyed by the title as a date text and the content as an id; type
    // 0 opens a list for the item's Date; other types do nothing.
    SummaryItem item = (SummaryItem) parent.getItemAtPosition(position);
    int type = item.getType();
    final WidgetEnvironment env = getHost();
    final Context c = env.getContext();
    if (1 == type) {
      final String date = item.getTitle();
      final String sid = item.getContent();
      final Intent i = MessageList.createListIntent(c, date, env.getAppId(), sid);
      WidgetHelper.startIntentFromWidget(env, i);
    } else if (type == 0) {
      final Date date = item.getDate();
      final Intent i = MessageList.createDateListIntent(c, item.getTitle(), date, env.getAppId());
      WidgetHelper.startIntentFromWidget(env, i);
    }
  }

  @Override
  protected final void onStart() {
    super.onStart();
    WidgetHelper.destroyLoader(getHost(), 20024);
  }

}
