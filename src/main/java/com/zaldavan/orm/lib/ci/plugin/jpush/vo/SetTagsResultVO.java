package com.zaldavan.orm.lib.ci.plugin.jpush.vo;

import com.zaldavan.orm.base.annotation.NotProguard;

import java.util.List;

/**
 * The result of an alias or tags operation as the page gets it: result ("0" ok), alias, tags.
 */
@NotProguard
public class SetTagsResultVO {
    private String result;
    private String alias;
    private List<String> tags;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
