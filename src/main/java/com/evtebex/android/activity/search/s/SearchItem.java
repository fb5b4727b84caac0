/*
 * Plain holder for one search result: the dynamic entry's id and owner member id, which row taps
 * pass on to open screens, its title, which filtering matches against, the searched keyword, and
 * three strings the activity fills with result counts. Setters accept any value, and the string
 * fields stay null until set.
 */
package com.evtebex.android.activity.search.s;

public class SearchItem {
    private int dynaId;
    private int memberId;

    public int getDynaId() {
        return dynaId;
    }

    public void setDynaId(int dynaId) {
        this.dynaId = dynaId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setCount(String count) {
        this.count = count;
    }

    private String title;
    public String getTitle() {
        return title;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private String count;
    public String getCount() {
        return count;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    private String keyword;
    public String getKeyword() {
        return keyword;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
    private String total;
    public String getTotal() {
        return total;
    }

    private String extra;
    public String getExtra() {
        return extra;
    }

}
