/*
 * Runnable that scrolls the student form's ScrollView by how far the tapped view's top has moved
 * since AddStudentFragment stored it in addParentTop.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.view.View;

final class ScrollToViewTop implements Runnable {
    final AddStudentFragment owner;
    final View view;

    ScrollToViewTop(AddStudentFragment addStudentFragment, View v) {
        owner = addStudentFragment;
        view = v;
    }

    @Override
    public void run() {
        int curTop = view.getTop();
        owner.scrollView.scrollBy(0, curTop - owner.addParentTop);
    }
}
