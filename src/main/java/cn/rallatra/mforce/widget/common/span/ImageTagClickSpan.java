/*
 * Clickable span for one image tag. A click opens the image viewer over every URL in the shared
 * list, starting at the clicked one. The list is the same ArrayList that ImageTagSpan keeps
 * filling while it scans, so by click time it holds every tag of the text.
 */
package cn.rallatra.mforce.widget.common.span;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment.Image;

import java.util.ArrayList;

final class ImageTagClickSpan extends ClickableSpan {

    private Context context;

    private ArrayList<String> imageUrls;

    private String clickedUrl;

    ImageTagClickSpan(Context context, ArrayList<String> imageUrls, String clickedUrl) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.clickedUrl = clickedUrl;
    }

    @Override
    public void onClick(View widget) {
        if (imageUrls == null || imageUrls.isEmpty()) {
            return;
        }

        ArrayList<String> imageLinks = this.imageUrls;
        String clickedLink = clickedUrl;
        // Falls back to position 0 when the clicked URL is null or not in the list; a null URL is
        // compared as an empty string. For example, with the list [a, b, c] and b clicked, the
        // position is 1.
        int currentPosition = 0;
        if (imageLinks != null && !imageLinks.isEmpty()) {
            for (int i = 0; i < imageLinks.size(); i++) {
                String link = imageLinks.get(i);
                clickedLink = clickedLink == null ? "" : clickedLink;
                if (clickedLink.equals(link)) {
                    currentPosition = i;
                    break;
                }
            }
        }
        // Each URL becomes an Image with only its remote URI set, kept in list order so
        // currentPosition still points at the clicked image.
        ArrayList<Image> images = new ArrayList<Image>();
        for (String imageUri : imageUrls) {
            Image item = new Image();
            item.setRemoteUri(imageUri);
            images.add(item);
        }
        Intent intent = ViewImages.createImagesIntent(context, images, currentPosition);
        intent = ViewImages.enableSave(intent);
        intent = ViewImages.setTitleBarStrategy(intent, 9);
        context.startActivity(intent);
    }

}
