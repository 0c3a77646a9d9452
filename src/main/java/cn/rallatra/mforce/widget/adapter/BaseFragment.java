package cn.rallatra.mforce.widget.adapter;

/**
 * Class list of a grade ("gradeClassList"): the class contacts (type 11) of the signed-in user,
 * listed and opened as in ContactListFragment2. Subclasses free their own helpers in
 * releaseResources, which runs when the widget releases its loaders.
 */
public class BaseFragment extends ContactListFragment2 {

    @Override
    protected int getContactType() {
        return 11;
    }

    /**
     * Frees what a subclass holds besides its loaders.
     */
    protected void releaseResources() {
    }

    /**
     * Final, so a subclass frees its own helpers through releaseResources instead; it runs
     * whenever the widget releases its loaders.
     */
    @Override
    protected final void releaseLoaders() {
        releaseResources();
    }
}
