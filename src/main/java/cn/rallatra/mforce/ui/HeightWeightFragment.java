/*
 * Lets the user edit a height and a weight and returns them to the caller. The caller gets a
 * result Intent whose "height_info" extra holds the BodyMeasure JSON. Existing values come in
 * through the "height_info" argument, and their presence also reveals a delete button. The delete
 * button asks for confirmation through a lazily built dialog, and confirming returns an empty
 * "height_info". Both fields use DecimalTextWatcher, so the text reaching parseFloat has a leading
 * digit and at most two decimals.
 */
package cn.rallatra.mforce.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.transport.data.BodyMeasure;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class HeightWeightFragment extends DualPanelFragment implements View.OnClickListener {

    private EditText heightEdit;
    private EditText weightEdit;
    private Button deleteButton;
    /**
     * Built on the first delete tap and reused after that. It is dismissed and dropped in
     * onDestroyView, so it never outlives the view.
     */
    private AlertDialog confirmDialog;
    
    public static HeightWeightFragment newInstance() {
        return new HeightWeightFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.growth_del:
            if (null == confirmDialog) {
                confirmDialog = UiUtils.createDialog(getActivity());
                confirmDialog.setTitle(getString(R.string.tip));
                confirmDialog.setMessage(getString(R.string.growth_weight_del_message));
                confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm), new HeightWeightClearListener(this));
                confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener)null);
                confirmDialog.setOnDismissListener(new HeightWeightDismissListener(this));
            }
            // The check stops repeated taps from showing the same dialog twice.
            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
            break;
        case R.id.title_left_btn:
            getActivity().onBackPressed();
            UiUtil.hideSoftInput(getActivity(), getView());
            break;
        case R.id.title_right_btn:
        {
            String strH = heightEdit.getText().toString();
            String strW = weightEdit.getText().toString();
            // At least one field must be filled. If both are empty, a toast appears and the screen
            // stays open.
            if (StringUtil.isEmpty(strH) && StringUtil.isEmpty(strW)) {
                showShortToast(getString(R.string.growth_input_height_or_weight));
                break;
            }
            BodyMeasure bm = new BodyMeasure();
            // Only the non-empty fields are set. For example, height "172.5" with an empty weight
            // sets only the height in the JSON.
            if(!StringUtil.isEmpty(strH)){
                float h = Float.parseFloat(strH);
                bm.setHeight(h);
            }
            
            if(!StringUtil.isEmpty(strW)){
                float w = Float.parseFloat(strW);
                bm.setWeight(w);
            }
            Intent i = new Intent();
            i.putExtra("height_info", bm.toJson());
            finishWithResult(i);
            UiUtil.hideSoftInput(getActivity(), getView());
        }
            break;
        default:
            break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_height_weight, container, false);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Closing the dialog here stops it from holding the destroyed view's activity. Nulling it
        // makes the next view build a fresh one.
        if (null != confirmDialog) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }
    
    @Override
    public void onViewCreated(View v,Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        
        UiUtils.setTitleTextOf(v, getString(R.string.growth_weight_title));
        
        UiUtils.setTitleLeftBackImage(v, this);
        
        UiUtils.setupTitleRightImageButton(v, this, R.drawable.ic_ok);
        
        heightEdit = (EditText)v.findViewById(R.id.growth_height);
        // Each field gets its own watcher, because a watcher edits the Editable it is attached to.
        heightEdit.addTextChangedListener(new DecimalTextWatcher());
        weightEdit = (EditText)v.findViewById(R.id.growth_weight);
        weightEdit.addTextChangedListener(new DecimalTextWatcher());
        
        Bundle extras = getArguments();
        deleteButton = (Button)v.findViewById(R.id.growth_del);
        // The delete button is only wired when a non-empty "height_info" parses to a BodyMeasure.
        // Otherwise it keeps its layout visibility and has no listener.
        if (extras != null) {
            if (extras.containsKey("height_info")) {
                String height_info = extras.getString("height_info");
                if(!StringUtil.isEmpty(height_info)){
                    BodyMeasure bm = BodyMeasure.fromJson(height_info);
                    if(bm != null){
                        deleteButton.setVisibility(View.VISIBLE);
                        deleteButton.setOnClickListener(this);
                        
                        float h=bm.getHeight();
                        float w = bm.getWeight();
                        
                        // Whole values are shown without a fractional part
                        int intH = 0;
                        // Whole numbers are shown without ".0". For example, h = 170.0 gives 17000
                        // % 100 == 0, so intH = 170 and the field shows "170". With h = 170.5 the
                        // remainder is 50, so intH stays 0 and the field shows "170.5".
                        if((h * 100) % 100 == 0){
                            intH = (int)Math.ceil(h);
                        }
                        
                        int intW = 0;
                        if((w * 100) % 100 == 0){
                            intW = (int)Math.ceil(w);
                        }
                        
                        // Because the test is intH > 0, a stored 0 is shown as "0.0".
                        String oldH=intH>0? String.valueOf(intH):String.valueOf(h);
                        String oldW=intW>0? String.valueOf(intW):String.valueOf(w);
                        
                        heightEdit.setText(String.valueOf(oldH));
                        weightEdit.setText(String.valueOf(oldW));
                    }
                    
                }
            }
        }
    }
}
