/*
 * Copies edits from one row's name or mobile field into the matching PersonInfo in the fragment's
 * persons list, then asks the fragment to recheck input. Each watcher keeps one field id for its
 * lifetime. Its row position is reset whenever the row view is rebound to another person.
 */
package cn.rallatra.mforce.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.soldalix.mforce.R;

final class FieldTextWatcher<T> implements TextWatcher {
    final MultiPersonFragment fragment;
    private int fieldId;
    private int position;

    public FieldTextWatcher(MultiPersonFragment fragment, int fieldId) {
        this.fragment = fragment;
        this.fieldId = fieldId;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Field ids other than name and mobile are ignored. Clearing a field to empty still
        // updates the person but skips checkInputValid.
        if (fieldId == R.id.name) {
            ((PersonInfo) fragment.persons.get(position)).setName(s.toString());
            if (s.length() > 0) {
                fragment.checkInputValid();
            }
        } else if (fieldId == R.id.mobile_num) {
            ((PersonInfo) fragment.persons.get(position)).setMobile(s.toString());
            if (s.length() > 0) {
                fragment.checkInputValid();
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
