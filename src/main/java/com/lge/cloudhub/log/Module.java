/*
 * Log categories whose toString gives a bracketed prefix built from one or more labels, instead of
 * the constant's name.
 */
package com.lge.cloudhub.log;

public enum Module {

    VERBOSE("VERBOSE"),
    DEBUG("DEBUG"),
    INFO("INFO"),
    WARN("WARN"),
    ERROR("ERROR"),

    // CloudHub modules.
    CLIENT("CLIENT"),
    HELPER("HELPER"),
    ACCOUNT("ACCOUNT"),
    PROVIDER("PROVIDER"),
    DATABASE("DATABASE"),
    SERVICE("SERVICE"),
    AGENT("AGENT"),
    API("API"),
    REST("REST"),
    HTTP_CLIENT("HTTP", "CLIENT"),
    HTTP_SERVER("HTTP", "SERVER"),
    UTIL("UTIL"),
    UPLOAD("UPLOAD"),
    TEST("TEST"),
    ;

    private String prefix = null;

    /**
     * Each label is wrapped in brackets and the results are joined. Example: HTTP_CLIENT gives
     * "[HTTP][CLIENT]" and UTIL gives "[UTIL]".
     */
    private Module(String... args) {
        StringBuffer buffer = new StringBuffer();

        if(args != null) {
            for(String arg: args) {
                buffer.append("[" + arg + "]");
            }
        }
        prefix = buffer.toString();
    }

    @Override
    public String toString() {
        return prefix;
    }
}
