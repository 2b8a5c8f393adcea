/*
 * Public fields with no logic; their names match the keys of the JSON that the bridge's getInfos
 * returns.
 */
package com.cf.bean;

public class Info {
    public String pudid;
    public String chnid;
    public String model;
    public String ua;
    public String oaid;
    public String ver;
    public String pfrom;
    public String logoName;
    public String urlScheme;
    public String appVersion;
    public String appBundleVersion;
}
