package cn.rallatra.mforce.widget.base.grid;

/**
 * Callbacks of the media grid: its pick-image and take-photo options, and a failed import.
 */
public abstract interface MediaActionListener {

    void onPickImageChosen();

    void onTakePhotoChosen();

    void onImportFailed();
}
