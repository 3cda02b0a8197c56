package com.zaldavan.orm.lib.cibase.image.crop.edge;

/**
 * The four edges of the crop frame.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM
}
