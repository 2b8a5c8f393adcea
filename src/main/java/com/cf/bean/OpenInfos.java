/*
 * Holds the details for opening a micro app, set all at once by the constructor and readable as
 * public fields. toString names each field and prints a null one as "null".
 */
package com.cf.bean;

public class OpenInfos {
    public String xcxTitle;
    public String xcxDesc;
    public String appId;
    public String appUrl;
    public String shareId;
    public long micro_app_task_id;
    public String agent_client_key;

    /**
     * Arguments go to the fields of the same names, in the order they are declared.
     */
    public OpenInfos(String xcxTitle, String xcxDesc, String appId, String appUrl, String shareId, long micro_app_task_id, String agent_client_key) {
        this.xcxTitle = xcxTitle;
        this.xcxDesc = xcxDesc;
        this.appId = appId;
        this.appUrl = appUrl;
        this.shareId = shareId;
        this.micro_app_task_id = micro_app_task_id;
        this.agent_client_key = agent_client_key;
    }

    @Override
    public String toString() {
        return "OpenInfos{xcxTitle=" + xcxTitle + ", xcxDesc=" + xcxDesc + ", appId=" + appId + ", appUrl=" + appUrl
                + ", shareId=" + shareId + ", micro_app_task_id=" + micro_app_task_id + ", agent_client_key=" + agent_client_key + "}";
    }
}
