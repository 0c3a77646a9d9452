/*
 * Callback receiving the person object that was clicked.
 */
package cn.rallatra.mforce.ui.view;

public interface OnPersonClickListener<T> {
    public void onPersonClick (T person);
}
