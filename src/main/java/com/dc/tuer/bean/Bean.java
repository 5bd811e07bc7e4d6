package com.dc.tuer.bean;

import java.util.List;

/**
 * Model of the bundled asset bean.json ({"sites":[...]}) that ForumAdapter loads through a mock
 * processor.
 */
public class Bean {

    private List<SitesBean> sites;

    public List<SitesBean> getSites() {
        return sites;
    }

    /**
     * One row of the sites array; the adapter reads none of its fields.
     */
    public static class SitesBean {
    }
}
