package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * String picker. Items come from the "text_items" argument plus leading and trailing items, and
 * the choice is returned as "selected_text".
 */
public  class TextSelectListFragment<T> extends SelectorListFragment<String> implements LabelProvider {
	private String selectedText;
	private String selectedId;
	private List items;
	private Object[] leadingItems;
	private Object[] trailingItems;
	private boolean titleInvisible;
	private boolean checkboxInvisible;
	
	private SelectListAdapter adapter;
    
    public static TextSelectListFragment newInstance(String title, String selectTitle, String[] items, String selectedText,
    		boolean selectTitleInvisible) {
    	TextSelectListFragment fragment = new TextSelectListFragment();
    	Bundle args = new Bundle();
    	args.putString("title", title);
    	args.putString("selected_text", selectedText);
    	args.putStringArray("text_items", items);
    	args.putBoolean("show_add", false);
    	args.putString("select_title", selectTitle);
    	args.putBoolean("select_title_invisible", selectTitleInvisible);
    	fragment.setArguments(args);
    	return fragment;
    }
    
    private void setTitleVisible(boolean visible) {
    	getHeaderView().setVisibility(visible ? View.VISIBLE : View.GONE);
   	}
    
	/**
	 * Compares by getItemText. A null text never matches.
	 */
	private boolean containsItem(List l, Object item) {
		if (l == null || l.isEmpty()) {
			return false;
		}
	
		String itemtext = this.getItemText((T) item);
		for (Object item2 : l) {
			String itemtext2 = this.getItemText((T) item2);
			if (itemtext != null && itemtext.equals(itemtext2)) {
				return true;
			}
		}
	
		return false;
	}
	
	 /**
	  * Builds leading items, then items, then trailing items, skipping any whose text is already
	  * in the list. With leading {"A"}, items {"A","B"} and trailing {"B","C"}, the result is [A,
	  * B, C]. A group added to an empty list is not checked against itself, so items ["A","A"]
	  * with no leading items stay [A, A].
	  */
	 protected final void setItems(List items) {
	    	boolean empty = true;
	    	Object[] leadingItems = this.leadingItems;
			Object[] trailingItems = this.trailingItems;
	    	
	    	if ((leadingItems != null && leadingItems.length > 0)
	    			|| (trailingItems != null && trailingItems.length > 0)
	    			|| (items != null && !items.isEmpty())) {
	    		
	    		List list = new ArrayList();
	    		if (leadingItems != null && leadingItems.length > 0) {
	    			Collections.addAll(list, leadingItems);
	    		}
	    		
	    		if (items != null && !items.isEmpty()) {
	    			empty = list.isEmpty();
	    			
	    			for (Object item : items) {
	    				if (empty || !containsItem(list, item)) {
	    					list.add(item); 
	    				}
	    			}
	    		}
	    		
	    		if (trailingItems != null && trailingItems.length > 0) {
	    			empty = list.isEmpty();
	    			
	    			for (Object item : trailingItems) {
	    				if (empty || !containsItem(list, item)) {
	    					list.add(item); 
	    				}
	    			}
	    		}
	    		this.items=list;
	    	}else {
				// With nothing at all to show, the adapter receives null.
				this.items=null;
			}
	    	
			List listItems =this.items;

	    	// Created once. Later calls reset the rows in place.
	    	if (adapter == null) {
				adapter = createAdapter();
				adapter.setTextProvider(this);
				adapter.setItems(listItems);
				getListView().setAdapter(adapter);
			}else {
				adapter.resetItems(listItems);
				adapter.notifyDataSetChanged();
			}
	        
	        if (getHeaderView() != null) {
				// The header is shown only when there are rows and "select_title_invisible" was
				// not set.
				if (adapter.getCount()>0&&!titleInvisible) {
					setTitleVisible(true);
				}else {
					setTitleVisible(false);
				}
			}
	        
	        // Reapplied after every rebuild, since merging can move positions.
	        updateCheckedState();
		}
	 protected void onDataReady() {
		 
	}
	 
	protected SelectListAdapter createAdapter() {
		// Returns the existing adapter when one is already set.
		if (adapter == null) {
			FragmentActivity activity = getActivity();
			boolean shouldShowCheckBox = this.isSelectable();
			boolean checkBoxInVisible = this.checkboxInvisible;
			adapter = new SelectListAdapter(activity, checkBoxInVisible, (byte) 0);
		}
		return adapter;
	}
    
	@Override
	public String getItemText(Object choice) {
		return (String) choice;
	}
	
	protected final String itemLabel(Object choice) {
		String str = this != null ? this.getItemText((T) choice) : getItemText(choice);
		return str;
	}
	
    @Override
	protected final  void setHeaderTitle(View header) {
    	super.setHeaderTitle(header);
    	setTitleVisible(false);
	}
    
    protected void finishWithText(String text) {
    	Intent resultData = new Intent();
    	resultData.putExtra("selected_text", text);
    	finishWithResult(resultData);
	}
    
    protected final void setSelectedId(String selectedItemId) {
		selectedId = selectedItemId;
	}
    
	protected String getItemValue(Object choice) {
		return null;
	}
	
	@Override
    protected String getHeaderTitle() {
    	Bundle args = getArguments();
    	if (args != null && args.containsKey("select_title")) {
    		return args.getString("select_title");
    	}
    	return super.getHeaderTitle();
    }
    
    protected Object[] getLeadingItems() {
		return null;
	}
    
    protected boolean isSelectable() {
		return !showAddButton();
	}
    
    /**
     * The preselected text is appended so it stays pickable when missing from the items; the
     * dedupe drops it when it is already present.
     */
    protected Object[] getTrailingItems() {
		if (!StringUtil.isEmpty(selectedText)) {
			return new Object[] { selectedText };
		}
		return null;
	}
    
    protected void updateCheckedState() {
    	int count = 0;
		ListView listView = getListView();
		listView.clearChoices();
	    
		if (items != null && !items.isEmpty()) {
			// selectedId takes precedence over selectedText. The base getItemValue returns null,
			// so id matching only succeeds in subclasses that override it. Only the first match is
			// checked, offset by the header count.
			if (!StringUtil.isEmpty(selectedId)) {
				for (Object item : items) {
					if (selectedId.equals(getItemValue(item))) {
						listView.setItemChecked(listView.getHeaderViewsCount() + count, true);
						return;
					}
					count++;
				}
				
			} else if (!StringUtil.isEmpty(selectedText)) {
				for (Object item : items) {
					if (selectedText.equals(itemLabel(item))) {
						listView.setItemChecked(listView.getHeaderViewsCount() + count, true);
						return;
					}
					count++;
				}
			}
		}
	}
    
 	@Override
 	public void onActivityCreated(Bundle savedInstanceState) {
 		super.onActivityCreated(savedInstanceState);
 		

		// Read here, after onCreate has loaded the arguments that getTrailingItems depends on.
		leadingItems = getLeadingItems();
		trailingItems=getTrailingItems();
		// Replaces items with the merged list.
		setItems(items);
		onDataReady();
 	}
 	
	@Override
	protected final void initListView(LayoutInflater inflater, View rootView) {
		super.initListView(inflater, rootView);
		Bundle args = getArguments();
		if (args != null && args.containsKey("title")) {
			String titleText = args.getString("title");
			// A "title" key holding null shows an empty title.
			if (titleText == null) {
				 titleText = "";
			}
			UiUtils.setTitleTextOf(rootView, titleText);
		}
	}
    
         
 	@Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
     	if (resultCode != Activity.RESULT_OK) {
     		super.onActivityResult(requestCode, resultCode, data);
     		return;
     	}
     	
     	switch (requestCode) {
     	// Request 0 returns its "text" extra as the selection.
     	case 0:
     		String text = data.getStringExtra("text");
     		finishWithText(text);
     		break;
     	default:
     		super.onActivityResult(requestCode, resultCode, data);
     	}
     }
    

 	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	Bundle bundle = getArguments();
    	if (bundle != null) {
    		selectedText = bundle.getString("selected_text");
    		selectedId = bundle.getString("selected_id");
    		
    		String[] items = bundle.getStringArray("text_items");
    		checkboxInvisible = bundle.getBoolean("checkbox_invisible", false);
    		if (items != null && items.length > 0) {
    			this.items = new ArrayList();
        		Collections.addAll(this.items, items);
			}
    		titleInvisible = bundle.getBoolean("select_title_invisible", false);
    	}
    	
    }
    
 	@Override
     public void onDestroyView() {
     	super.onDestroyView();
     	if (items != null) {
     		try {
 				items.clear();
 			} catch (Exception e) {}
     		items = null;
		}
     }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
    	Object choice = parent.getItemAtPosition(position);
    	String text = itemLabel(choice);
    	onItemChosen(position, text);
   }
    /**
     * Finishes at once with the clicked label. BaseSelectFragment routes its immediate-pick clicks
     * here.
     */
    protected void onItemChosen(int position, String text) {
		finishWithText(text);
	}
    protected final String getSelectedId() {
		return selectedId;
    }
    protected final String getSelectedText(){
    	return selectedText;
    }

    /**
     * Replaces the preselected text (as "selected_text" sets it) and rechecks the matching row.
     */
    protected final void setSelectedText(String text) {
    	selectedText = text;
    	updateCheckedState();
    }
    
    protected final List getItems(){
    	return items;
    }
}
