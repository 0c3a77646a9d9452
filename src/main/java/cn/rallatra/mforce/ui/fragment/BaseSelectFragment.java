/*
 * Base for list screens that pick text items and return them to the caller as a comma-joined
 * "selected_text" result. The "select_type" argument chooses the mode: "1", "2" and "2_1" turn on
 * multiple-choice mode with a confirm button. Any other value, including the default "1_1",
 * finishes on the first item tapped. onCreate reads preselected ids and texts from getSelectedId
 * and getSelectedText, and updateCheckedState applies them as list checks, ids first. Type "1"
 * imitates single choice inside multiple-choice mode by tracking checkedPosition.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.base.ToastFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseSelectFragment<T> extends TextSelectListFragment<T> {

    protected String selectType;
    protected boolean multiSelect;
    /**
     * For type "1", whether the row at checkedPosition is currently checked; a repeat tap on the
     * same row flips it.
     */
    protected boolean singleChecked;
    protected List<String> selectedTexts;
    protected List<String> selectedIds;
    /**
     * Last row tapped in type "1"; -1 means none yet.
     */
    protected int checkedPosition=-1;

    private Button confirmButton;

    /**
     * "1" is single, "1_1" single required, "2" multiple, "2_1" multiple required; other values
     * leave the header text unchanged.
     */
    protected void setSelectTypeTitle(String selectType) {
        TextView headerTitle=(TextView)getHeaderView().findViewById(R.id.header_title);
        if ("1".equals(selectType)) {
            headerTitle.setText(R.string.widget_select_single);
        }
        else if("1_1".equals(selectType)){
        	headerTitle.setText(R.string.widget_select_single_required);
        }
        else if("2".equals(selectType)){
        	headerTitle.setText(R.string.widget_select_multiple);
        }
        else if("2_1".equals(selectType)){
        	headerTitle.setText(R.string.widget_select_multiple_required);
        }
        
    }
    
    @Override
    protected final void finishWithText(String text) {
    	Intent resultData = new Intent();
    	resultData.putExtra("selected_text", text);
    	finishWithResult(resultData);
	}
    
    protected String getCheckedText(){
    	// Example: checked rows "A" and "C" give "A,C"; no checked rows give an empty string.
    	StringBuilder sb=new StringBuilder();
    	boolean first=true;
    	ListView listView = getListView();
		SparseBooleanArray positions = listView.getCheckedItemPositions();
		if (positions != null) {
			for (int i = 0; i < positions.size(); i++) {
				// The array can keep entries for rows that were unchecked, with value false, so
				// only true entries are joined.
				if (positions.valueAt(i)) {
					int key = positions.keyAt(i);
					// keyAt gives the list position including headers, which getItemAtPosition
					// expects; items are assumed to be Strings.
					String text = (String) listView.getItemAtPosition(key);
					if (first) {
						sb.append(text);
						first=false;
					}
					else{
						sb.append(",");
						sb.append(text);
					}
				}
			}
		}
		return sb.toString();
    }
    
    @Override
	protected final Object[] getTrailingItems() {
		return null;
	}
    
    @Override
	protected final void updateCheckedState() {
    	int count = 0;
		ListView listView = getListView();
		// Clears first so rows checked earlier but absent from the selection end up unchecked.
		listView.clearChoices();
		
		List items = this.getItems();
		
		if (items != null && !items.isEmpty()) {
			// Ids win: texts are matched only when no ids were supplied.
			if (selectedIds != null && !selectedIds.isEmpty()) {
				for (Object item : items) {
					if (selectedIds.contains(getItemValue(item))) {
						// count indexes the items, and header views shift list positions; for
						// example, with one header the third item is checked at position 3.
						listView.setItemChecked(listView.getHeaderViewsCount() + count, true);
					}
					count++;
				}
			} else if (selectedTexts != null && !selectedTexts.isEmpty()) {
				for (Object item : items) {
					// Matches the item itself against the texts, whereas ids are matched through
					// getItemValue.
					if (selectedTexts.contains(item)) {
						listView.setItemChecked(listView.getHeaderViewsCount() + count, true);
					}
					count++;
				}
			}
		}
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any non-OK result goes to the parent unchanged.
    	if (resultCode != Activity.RESULT_OK) {
    		super.onActivityResult(requestCode, resultCode, data);
    		return;
    	}
    	
    	switch (requestCode) {
    	case 0:
    		// A result for request 0 carries its text in the "text" extra and finishes this picker
    		// with it directly.
    		String text = data.getStringExtra("text");
    		finishWithText(text);
    		break;
    	default:
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
  	@Override
  	public void onClick(View v) {
  		int id = v.getId();
  		switch (id) {
  		case R.id.title_left_btn:
  			getActivity().onBackPressed();
  			break;
  		case R.id.title_right_btn:
  			String text = getCheckedText();
  	    	// Only "2_1" requires a choice; "1" and "2" may finish with empty text.
  	    	if(StringUtil.isEmpty(text)&&"2_1".equals(selectType)){
  	    		((ToastFragment) this).showShortToast(R.string.select_product_one_more);
  	    	}else{
  	    		finishWithText(text);
  	    	}
  			break;
  		default:
  			super.onClick(v);
  		}
  	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		// Created before reading arguments, so both lists are non-null after onCreate even without
		// a selection.
		selectedTexts = new ArrayList<String>();
    	selectedIds = new ArrayList<String>();
    	
    	Bundle bundle = getArguments();
    	if(bundle!=null){
    		selectType = bundle.getString("select_type");
    	}
    	
    	if (StringUtil.isEmpty(selectType)) {
    		// A missing type means single required, which finishes on the first tap.
    		selectType = "1_1";
		}

    	String selectedValue=getSelectedId();
    	String selectedText = getSelectedText();
    	
    	if (!StringUtil.isEmpty(selectedValue)) {
    		// Example: "3,5" becomes ["3","5"]; values are not trimmed, so "3, 5" yields " 5".
    		selectedIds.addAll(Arrays.asList(selectedValue.split(",")));
		}
    	
    	if(!StringUtil.isEmpty(selectedText)){
    		selectedTexts.addAll(Arrays.asList(selectedText.split(",")));
    	}
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
    	Object choice = parent.getItemAtPosition(position);
    	String text = itemLabel(choice);
    	
    	// For "2" and "2_1" nothing happens here; in multiple-choice mode the ListView toggles the
    	// row's check itself.
    	if (multiSelect) {
    		if ("1".equals(selectType)) {
    			ListView listView = getListView();
        		// Trace: tap row 2 checks it, tap row 2 again unchecks it, then tap row 4 unchecks
        		// 2 and checks 4, since a new row resets singleChecked before the flip.
        		if (checkedPosition!=-1) {
        			listView.setItemChecked(checkedPosition, false);
				} else {
        			listView.clearChoices();
				}
        		
        		if(checkedPosition!=position){
        			singleChecked=false;
        		}
        		
        		if (!singleChecked) {
					singleChecked=true;
				}else {
					singleChecked=false;
				}

        		listView.setItemChecked(position, singleChecked);
        		checkedPosition=position;
			}
		} else {
			// Single-choice types hand the position and label straight to onItemChosen.
			onItemChosen(position, text);
		}
    }
       
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	// The confirm button starts hidden and is shown only for the multiple-choice types below.
    	confirmButton = UiUtils.setTitleRightButton(view, this);
    	confirmButton.setText(R.string.ok);
    	confirmButton.setVisibility(View.GONE);

    	if (!StringUtil.isEmpty(this.selectType)) {
    		String type=this.selectType;
    		
    	   setSelectTypeTitle(type);
    	   
    	   // "1" gets multiple-choice mode too, with single selection imitated in onItemClick.
    	   if ("2".equals(type)||"2_1".equals(type)||"1".equals(type)) {
    		   multiSelect = true;
        	   getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        	   
        	   confirmButton.setVisibility(View.VISIBLE);
    	   }
    	}
    }
}
