/*
 * Input screen for a number: newInstance stores its settings as arguments through
 * BaseFragment.putArguments, and onViewCreated takes the base class's edit field, applies the
 * shared setup and then switches it to phone-number input.
 */
package cn.rallatra.mforce.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.rallatra.mforce.ui.fragment.BaseFragment;
import cn.rallatra.mforce.utils.NetworkUtils2;

public final class NumberInputFragment extends BaseFragment
{
  public static NumberInputFragment newInstance(String action, String hint, int MaxLength, String desc, String hintLength, int inputType, int errorMsgRes, boolean isPassword)
  {
    NumberInputFragment fragment = new NumberInputFragment();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);

    BaseFragment.putArguments(bundle, action, hint, MaxLength, desc, hintLength, inputType, errorMsgRes, isPassword);

    return fragment;
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    EditText editText = getEditText();
    NetworkUtils2.setupEditText(editText);

    // Set last, so this replaces any input type applied by the setup call or the base class.
    editText.setInputType(InputType.TYPE_CLASS_PHONE);
  }
}
