package com.zaldavan.orm.lib.cibase.player.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A video the player plays: its id (the key of its play history), title, and its sources, one
 * per definition.
 */
public class IVideoUrl implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public List<Source> sources = new ArrayList<Source>();

    public static class Source implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public String url;

        public Source(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }
}
