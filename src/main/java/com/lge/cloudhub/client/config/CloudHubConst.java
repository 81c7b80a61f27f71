/*
 * Fixed client values: a version code and name, a package name, and a log tag.
 */
package com.lge.cloudhub.client.config;

public class CloudHubConst {
    public static final int CLIENT_VERSION_CODE = 111000;
    public static final String CLIENT_VERSION_NAME = "1.11.0";

    public static final String PACKAGE_NAME = "com.lge.cloudhub";
    public static final String LOG_TAG_NAME = "CloudHub Client";
}
