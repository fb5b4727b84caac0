package com.evtebex.android.model;

import com.alibaba.fastjson.JSONArray;

public class ProfileBlock {

    String tag;
    String icon;
    String title;
    String label;
    String subtitle;
    String summary;

    int total;
    int offset;
    int limit;
    int typeId;
    String url;
    int sortOrder;
    int priority;
    int dynamicId;

    JSONArray items = new JSONArray();

    public JSONArray getItems() {
        return items;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLimit() {
        return limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getTotal() {
        return total;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSummary() {
        return summary;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public int getPriority() {
        return priority;
    }

    public String getLabel() {
        return label;
    }

    public String getTag() {
        return tag;
    }

    public String getContent() {
        return icon;
    }

    public String getCreateTime() {
        return url;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }
}
