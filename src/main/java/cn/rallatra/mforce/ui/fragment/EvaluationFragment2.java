/*
 * Lets the user rate with three tappable icons and returns the rating to the caller. newInstance
 * copies "ranting" (default 1) and "title" from an Intent into arguments. onViewCreated reads them
 * back, wires the title bar and the three icons, and draws the starting state. The rating field
 * and each icon's selected flag are kept in step through updateStars. The OK button sends the
 * rating back under the same "ranting" key.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class EvaluationFragment2 extends DualPanelFragment 
        implements View.OnClickListener {

    public static EvaluationFragment2 newInstance(Intent args) {
        EvaluationFragment2 fragment = new EvaluationFragment2();
        Bundle arg = new Bundle();
        // The key is spelled "ranting" everywhere in this class and in the result, so callers must
        // use that spelling.
        arg.putInt("ranting", args.getIntExtra("ranting", 1));
        arg.putString("title", args.getStringExtra("title"));
        fragment.setArguments(arg);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.foot_evaluation, container, false);
    }

    @Override
    public void onViewCreated(View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arg = getArguments();
        // Restored from arguments on each view creation, so a recreated view starts from the
        // passed value, not from later taps.
        rating = arg.getInt("ranting", 1);
        
        final String title = arg.getString("title");
        // A missing title shows as empty text instead of passing null to the title view.
        UiUtils.setTitleTextOf(view, title != null ? title : "");
        UiUtils.setupTitleLeftBack(view, this);
        UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);
        
        starOne = (ImageView) view.findViewById(R.id.ic_read_01);
        starOne.setOnClickListener(this);
        starTwo = (ImageView) view.findViewById(R.id.ic_read_02);
        starTwo.setOnClickListener(this);
        starThree = (ImageView) view.findViewById(R.id.ic_read_03);
        starThree.setOnClickListener(this);
        
        // Must run after the three icons are found, since updateStars touches all of them.
        updateStars(rating);
    }
    
    /**
     * Sets selected state and image together: 0 lights none, 1 lights the first, 2 lights the
     * first two, and any other value (3, or out of range such as -1 or 5) lights all three.
     * onClick reads isSelected to decide the next rating, so both must stay in step.
     */
    private void updateStars(int rating) {
        if (rating == 0) {
            starOne.setSelected(false);
            starTwo.setSelected(false);
            starThree.setSelected(false);
            starOne.setImageResource(R.drawable.icon_read_flower_normal);
            starTwo.setImageResource(R.drawable.icon_read_flower_normal);
            starThree.setImageResource(R.drawable.icon_read_flower_normal);
        } else if (rating == 1) {
            starOne.setSelected(true);
            starTwo.setSelected(false);
            starThree.setSelected(false);
            starOne.setImageResource(R.drawable.icon_read_flower_press);
            starTwo.setImageResource(R.drawable.icon_read_flower_normal);
            starThree.setImageResource(R.drawable.icon_read_flower_normal);
        } else if (rating == 2) {
            starOne.setSelected(true);
            starTwo.setSelected(true);
            starOne.setImageResource(R.drawable.icon_read_flower_press);
            starTwo.setImageResource(R.drawable.icon_read_flower_press);
            starThree.setImageResource(R.drawable.icon_read_flower_normal);
            starThree.setSelected(false);
        } else {
            starOne.setSelected(true);
            starTwo.setSelected(true);
            starThree.setSelected(true);
            starOne.setImageResource(R.drawable.icon_read_flower_press);
            starTwo.setImageResource(R.drawable.icon_read_flower_press);
            starThree.setImageResource(R.drawable.icon_read_flower_press);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;

            // Returns the current rating, which may be 0 if the user cleared every icon.
            case R.id.title_right_btn: {
                Intent data = new Intent();
                data.putExtra("ranting", rating);
                finishWithResult(data);
                break;
            }
                
            case R.id.ic_read_01: {
                // Tapping a lit icon sets the rating to one below its position, whatever the
                // higher icons show. For example, at rating 3 a tap on the second icon gives
                // rating 1, not 2.
                if (starOne.isSelected()) {
                    rating = 0;
                } else {
                    rating = 1;
                }
                updateStars(rating);
                break;
            }
                
            case R.id.ic_read_02: {
                if (starTwo.isSelected()) {
                    rating = 1;
                } else {
                    rating = 2;
                }
                updateStars(rating);
                break;
            }
            
            case R.id.ic_read_03: {
                if (starThree.isSelected()) {
                    rating = 2;
                } else {
                    rating = 3;
                }
                updateStars(rating);
                break;
            }

            default:
                break;
        }
    }
    
    /**
     * Overwritten in onViewCreated, so this default only matters before the view exists.
     */
    private int rating = 1;
    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;

}
