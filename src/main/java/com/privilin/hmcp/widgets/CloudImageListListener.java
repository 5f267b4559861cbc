package com.privilin.hmcp.widgets;

/**
 * Receives the image list of the cloud instance (an "image_list" message of the instance ws server).
 */
public interface CloudImageListListener {
    /**
     * The list arrives as one String; this interface does not parse it into items.
     */
    void onSuccess(String imageList);
}
