package com.cf.config;

public class AppConfig {

    // the H5 site's address; the site itself is not part of this project: point this at where it is served
    public static String url = "http://localhost:8080/";
}
