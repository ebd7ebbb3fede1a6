package com.zaldevo.base.asyncimage;

public class ImageTypes {
    /**
     * Types of image</br>
     * <ul>
     * <li>circular_image</li>
     * <li>rectangular_image</li>
     * </ul>
     */
    public enum ImageType {
        /**
         * Passed with each load request to MCImageView and on to BitmapProcessor.process.
         */
        CICLE_IMAGE,
        RECTANGULAR_IMAGE
    }

}
