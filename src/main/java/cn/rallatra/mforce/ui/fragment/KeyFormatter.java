package cn.rallatra.mforce.ui.fragment;

/**
 * Row texts of a sectioned list whose second line is a key derived from the item
 * (getSectionName); subclasses supply the icon, the title and that key.
 */
public abstract class KeyFormatter<T> implements ItemTextProvider<T> {

    public abstract String getSectionName(T data);

    @Override
    public String getContent(T item) {
        // By default the second line is the section key itself; subclasses may override it to show
        // other text.
        return getSectionName(item);
    }
}
