/*
 * Holds two edges, primary and secondary, as a public pair that can be changed.
 */
package com.zaldavan.orm.lib.cibase.image.crop.edge;

import com.zaldavan.orm.base.annotation.NotProguard;

@NotProguard
public class EdgePair {
    public Edge primary;
    public Edge secondary;

    public EdgePair(Edge primary, Edge secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
