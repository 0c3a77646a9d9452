/*
 * Holds one options dialog's state: title, listener, selected text, the dialog and its list parts,
 * and items keyed by index. addItems stores texts and marks the builder dirty; DialogHelper.update
 * copies that state into the dialog, and the click listeners call back through the listener.
 * release drops every reference and blocks further additions.
 */
package cn.rallatra.mforce.ui.view;

import android.app.Dialog;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class OptionsDialogBuilder {

    Dialog dialog;
    ListView listView;
    /**
     * Keyed by index, so a shorter later array overwrites only the first entries: {"A","B","C"}
     * then {"X"} leaves X, B, C.
     */
    LinkedHashMap<Integer, OptionItem> items = new LinkedHashMap<Integer, OptionItem>();
    OptionsAdapter adapter;

    /**
     * Set by send, cleared by update once items reach the adapter.
     */
    boolean dirty;

    CharSequence title = "";
    DialogItemListener listener;
    /**
     * Text of the item shown as checked; the AlertDialog variant marks it when update builds the
     * dialog.
     */
    String selectedItem;

    private LinkedList<OptionItem> recycled = new LinkedList<OptionItem>();

    private boolean released;

    OptionsDialogBuilder() {
    }

    public final Dialog getDialog() {
        return dialog;
    }

    public final void setListener(DialogItemListener listener) {
        this.listener = listener;
    }

    public final void setTitle(CharSequence title) {
        this.title = title;
    }

    public final void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Items get indexes 0 to length-1 in array order; after release this throws.
     */
    public void addItems(String[] items) {
        if (released) {
            throw new IllegalArgumentException();
        }

        int index = 0;
        for (String item : items) {
            send(index++, item);
        }
    }

    /**
     * After this, addItems throws and getDialog returns null.
     */
    public void release() {
        released = true;
        if (items != null) {
            items.clear();
            items = null;
        }
        if (recycled != null) {
            recycled.clear();
            recycled = null;
        }
        dialog = null;
        listView = null;
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        listener = null;
    }

    /**
     * Throws when the builder is collected without release having been called.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (!released) {
            throw new RuntimeException("Maybe forget to release OptionsInfo instance!");
        }
    }

    private void send(int index, CharSequence text) {
        if (released) {
            throw new IllegalArgumentException();
        }
        dirty = true;
        OptionItem toInflate;
        // An item is taken from the recycled list when one is there, otherwise created.
        if (!recycled.isEmpty()) {
            toInflate = recycled.removeLast();
        } else {
            toInflate = new OptionItem();
        }
        toInflate.index = index;
        toInflate.text = text;
        items.put(index, toInflate);
    }
}
