/*
 * Shows a full-screen preview of a local image whose path arrives in the fragment arguments, and
 * lets the user choose whether to send the original file. onCreate reads the path. onViewCreated
 * binds the title bar, image, check box, tip and footer. onActivityCreated loads the image and
 * records its formatted file size. The check box drives the size label and the tip, tapping the
 * image hides or shows the bars, and the send button hands the path plus a "hasOriginal" flag back
 * to the caller through finishWithResult.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

import ru.truba.touchgallery.TouchView.TouchImageView;

public final class ImagePreviewFragment extends DualPanelFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TouchImageView imageView;
    private CheckBox checkBox;
    private Button sendButton;
    private TextView originalText;
    private View tipView;
    private String fileSize;

    private View footerBar;
    private View titleBar;
    private int screenWidth;
    private String imagePath;

    /**
     * Copies only the "imagePath" extra from the launching intent into the arguments. A missing
     * extra is stored as null, and onCreate then calls closeSelf.
     */
    public static ImagePreviewFragment newInstance(Intent intent) {
        final ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString("imagePath", intent.getStringExtra("imagePath"));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty override: the preview adds nothing to the panel view it is given.
     */
    @Override
    protected void wrapWithPanel(View panel) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The path was read in onCreate. When it is empty this returns early, so no image is
        // loaded and fileSize stays null.
        if (StringUtil.isEmpty(imagePath)) {
            return;
        }

        final File file = new File(imagePath);

        // fileSize is set only here, so the size shown by onCheckedChanged is the file length at
        // load time. A missing file instead shows a toast and closes the preview.
        if (file.exists()) {
            fileSize = NetworkUtils2.formatFileSize(file.length());

            // The image is scaled exactly to the view and cached in memory. The transparent
            // drawable is used while loading, for an empty URI and on failure, so nothing is drawn
            // in those states.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheInMemory().a()
                    .showImageOnLoading(cn.soldalix.mforce.R.drawable.transparent)
                    .showImageForEmptyUri(cn.soldalix.mforce.R.drawable.transparent)
                    .showImageOnFail(cn.soldalix.mforce.R.drawable.transparent)
                    .build();

            ImageDisplay.displayWithOptions(imageView, imagePath, options);
        } else {
            showShortToast(cn.soldalix.mforce.R.string.select_original_image_original_not_found);
            closeSelf();
        }
        screenWidth = UiUtil.getStatusBarHeight(getActivity());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked gives the plain "original" label with the tip hidden. Checked shows the tip
        // and formats the label from the "original" string plus fileSize.
        if (!isChecked) {
            tipView.setVisibility(View.GONE);
            originalText.setText(getString(R.string.select_original_image_original));
        } else {
            tipView.setVisibility(View.VISIBLE);
            originalText.setText(getString(R.string.refresh_title_connect_state,
                    getString(R.string.select_original_image_original),
                    fileSize
            ));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.soldalix.mforce.R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            // A tap anywhere on the check row toggles the box, and the toggle then reaches
            // onCheckedChanged.
            case cn.soldalix.mforce.R.id.check_layout:
                checkBox.toggle();
                break;
            // With the box unchecked, the path is replaced by whatever ImageUtils.importImage
            // returns for it. With the box checked, the stored path goes back unchanged. Both
            // cases return the path and the flag to the caller.
            case cn.soldalix.mforce.R.id.btn_send:
                final Intent data = new Intent();
                // The local copy shadows the field, so the field keeps the original path even when
                // importImage returns another one.
                String imagePath = this.imagePath;
                boolean hasOriginal = checkBox.isChecked();
                if (!hasOriginal) {
                    imagePath = ImageUtils.importImage(getActivity(), imagePath);
                }
                data.putExtra("imagePath", imagePath);
                data.putExtra("hasOriginal", hasOriginal);
                finishWithResult(data);
                break;
            case cn.soldalix.mforce.R.id.image:
                getActivity().getWindow().getAttributes();

                // Tapping the image toggles the bars. Hiding also hides the tip. Showing brings
                // the tip back only while the box is checked, which keeps it in step with
                // onCheckedChanged.
                if (titleBar.getVisibility() == View.VISIBLE) {
                    titleBar.setVisibility(View.GONE);
                    tipView.setVisibility(View.GONE);
                    footerBar.setVisibility(View.GONE);
                } else {
                    titleBar.setVisibility(View.VISIBLE);
                    footerBar.setVisibility(View.VISIBLE);
                    if (checkBox.isChecked()) {
                        tipView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are expected here because newInstance always sets them.
        imagePath = getArguments().getString("imagePath");

        if (StringUtil.isEmpty(imagePath)) {
            closeSelf();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the returned view is attached by the fragment framework rather
        // than by the inflater.
        return inflater.inflate(cn.soldalix.mforce.R.layout.select_original_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = view.findViewById(cn.soldalix.mforce.R.id.title_bar);
        // This fragment is passed as the listener, and onClick handles the title_left_btn id by
        // calling onBackPressed.
        UiUtils.setupTitleLeftBack(view, this).setText(cn.soldalix.mforce.R.string.back);
        imageView = (TouchImageView) view.findViewById(cn.soldalix.mforce.R.id.image);
        imageView.setOnClickListener(this);

        checkBox = (CheckBox) view.findViewById(cn.soldalix.mforce.R.id.checkbox);
        sendButton = (Button) view.findViewById(cn.soldalix.mforce.R.id.btn_send);

        originalText = (TextView) view.findViewById(cn.soldalix.mforce.R.id.original_text);
        // The screen starts in the unchecked state: plain label and hidden tip, the same as
        // onCheckedChanged(false).
        originalText.setText(getString(R.string.select_original_image_original));
        tipView = view.findViewById(cn.soldalix.mforce.R.id.tip_text);
        tipView.setVisibility(View.GONE);
        footerBar = view.findViewById(cn.soldalix.mforce.R.id.footer_bar);
        View checkLayout = view.findViewById(cn.soldalix.mforce.R.id.check_layout);
        checkLayout.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
        sendButton.setOnClickListener(this);
    }
}
