package com.zaldavan.orm.base.ui.adapter;

/**
 * What a list row's view carries as its tag: the row's position.
 */
public class TagBean {
    public int position;

    public TagBean(int position) {
        this.position = position;
    }
}
