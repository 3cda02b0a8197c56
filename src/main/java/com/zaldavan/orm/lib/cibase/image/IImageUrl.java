package com.zaldavan.orm.lib.cibase.image;

import java.io.Serializable;

/**
 * An entry the image screens show by its picture url.
 */
public interface IImageUrl extends Serializable {
    String getImageUrl();
}
