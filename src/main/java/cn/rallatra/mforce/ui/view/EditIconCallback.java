/*
 * Callbacks for confirming, dismissing, or changing the icon or text of an EditIconView.
 */
package cn.rallatra.mforce.ui.view;

public interface EditIconCallback {
    void onConfirm();

    void onIconChanged(EditIconView view, String path);

    void onTextChanged(String input);

    void onDismiss();
}
