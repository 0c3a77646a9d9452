package cn.rallatra.mforce.widget.base.grid;

/**
 * Media lifecycle callbacks for start, pause and stop.
 */
public abstract interface MediaActionListener {

    void onStart2();

    void onPause2();

    void onStop2();
}
