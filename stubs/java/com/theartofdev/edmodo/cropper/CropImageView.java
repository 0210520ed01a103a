// Stand-in for the image cropper library's view (com.theartofdev.edmodo.cropper), written from this
// app's callers: they name only its Guidelines option. The stand-in crop has no UI, so the option
// is accepted and ignored.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
