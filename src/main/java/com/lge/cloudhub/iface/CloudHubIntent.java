/*
 * String constants shared by every sender and receiver of this app's intents: action names for
 * account, upload, authorization, download and guide events, plus the keys under which values
 * travel in an intent's extras. The class holds no state and no methods. Intent matching compares
 * these values as plain strings, so changing one breaks any component still using the old text.
 */
package com.lge.cloudhub.iface;

public class CloudHubIntent {

    /**
     * Account management actions. Each value sits under the same dotted namespace as the other
     * actions, so it cannot collide with another app's action of the same short name.
     */
    public static final String ACTION_ADD_ACCOUNT       = "com.lge.cloudhub.action.ADD_ACCOUNT";
    public static final String ACTION_REMOVE_ACCOUNT    = "com.lge.cloudhub.action.REMOVE_ACCOUNT";
    public static final String ACTION_UPDATE_ACCOUNT    = "com.lge.cloudhub.action.UPDATE_ACCOUNT";

    /**
     * Actions whose names ask for lists of accounts or upload targets. The class itself defines no
     * payload; the content travels under the EXTRA_ keys below.
     */
    public static final String ACTION_ACCOUNT_LIST      = "com.lge.cloudhub.action.ACCOUNT_LIST";
    public static final String ACTION_UPLOAD_LIST       = "com.lge.cloudhub.action.UPLOAD_LIST";
    public static final String ACTION_UPLOAD_ACCOUNT_LIST = "com.lge.cloudhub.action.UPLOAD_ACCOUNT_LIST";

    /**
     * Past-tense counterparts of the add, remove and update actions above, named as notices after
     * the change rather than requests for it.
     */
    public static final String ACTION_ACCOUNT_ADDED     = "com.lge.cloudhub.action.ACCOUNT_ADDED";
    public static final String ACTION_ACCOUNT_REMOVED   = "com.lge.cloudhub.action.ACCOUNT_REMOVED";
    public static final String ACTION_ACCOUNT_UPDATED   = "com.lge.cloudhub.action.ACCOUNT_UPDATED";

    /**
     * Requests and responses are separate action strings. A receiver therefore filters on exactly
     * one of each pair and can tell a reply from a new request.
     */
    public static final String ACTION_UPLOAD_REQUEST    = "com.lge.cloudhub.action.UPLOAD_REQUEST";
    public static final String ACTION_UPLOAD_RESPONSE   = "com.lge.cloudhub.action.UPLOAD_RESPONSE";
    public static final String ACTION_UPLOAD_HERE_REQUEST = "com.lge.cloudhub.action.UPLOAD_HERE_REQUEST";
    public static final String ACTION_UPLOAD_HERE_RESPONSE = "com.lge.cloudhub.action.UPLOAD_HERE_RESPONSE";
    public static final String ACTION_AUTHORIZE_REQUEST = "com.lge.cloudhub.action.AUTHORIZE_REQUEST";
    public static final String ACTION_AUTHORIZE_RESPONSE= "com.lge.cloudhub.action.AUTHORIZE_RESPONSE";

    /**
     * Actions named for a download notification being clicked or dismissed, and for pausing or
     * resuming a download.
     */
    public static final String ACTION_DOWNLOAD_NOTI_CLICKED = "com.lge.cloudhub.action.DOWNLOAD_NOTI_CLICKED";
    public static final String ACTION_DOWNLOAD_NOTI_DELETED = "com.lge.cloudhub.action.DOWNLOAD_NOTI_DELETED";
    public static final String ACTION_PAUSE_DOWNLOAD = "com.lge.cloudhub.action.PAUSE_DOWNLOAD";
    public static final String ACTION_RESUME_DOWNLOAD= "com.lge.cloudhub.action.RESUME_DOWNLOAD";

    public static final String ACTION_SHOW_GUIDE = "com.lge.cloudhub.action.SHOW_GUIDE";

    /**
     * Extra keys, unlike the actions, are short unprefixed strings. They only need to be unique
     * among the extras of one intent. Access and auth each come as a token, a secret and an expiry
     * key.
     */
    public static final String EXTRA_PACKAGE_NAME       = "package.name";
    public static final String EXTRA_PROVIDER_ID        = "provider.id";
    public static final String EXTRA_ACCESS_TOKEN       = "access.token";
    public static final String EXTRA_ACCESS_SECRET      = "access.secret";
    public static final String EXTRA_ACCESS_EXPIRED_IN  = "access.expired.in";
    public static final String EXTRA_ACCOUNT_ID         = "account.id";
    public static final String EXTRA_AUTH_TOKEN         = "auth.token";
    public static final String EXTRA_AUTH_SECRET        = "auth.secret";
    public static final String EXTRA_AUTH_EXPIRED_IN    = "auth.expired.in";

    public static final String EXTRA_VERSION_NAME       = "version.name";
    public static final String EXTRA_VERSION_CODE       = "version.code";

    /**
     * Both a singular and a plural content-type key exist. The sender and receiver must agree on
     * which one carries a single value and which one carries a collection.
     */
    public static final String EXTRA_TYPE               = "type";
    public static final String EXTRA_CONTENT_TYPE       = "content.type";
    public static final String EXTRA_CONTENT_TYPES      = "content.types";
    public static final String EXTRA_CONTENT_LIST       = "content.list";
    public static final String EXTRA_PACKAGE_NAMES      = "package.names";
    public static final String EXTRA_DESTIN_FOLDER      = "destin.folder";
    public static final String EXTRA_RESULT             = "result";

    /**
     * One key per host screen named in the constant. The value each key carries is set by whoever
     * fills the intent.
     */
    public static final String EXTRA_SHOW_AT_MUSIC          = "show.at.music";
    public static final String EXTRA_SHOW_AT_VIDEOS         = "show.at.videos";
    public static final String EXTRA_SHOW_AT_GALLERY        = "show.at.gallery";
    public static final String EXTRA_SHOW_AT_OFFICE         = "show.at.office";
    public static final String EXTRA_SHOW_AT_FILEMANAGER    = "show.at.filemanager";

    /**
     * Keys named for counts of inserted and deleted items, as a result would report them.
     */
    public static final String EXTRA_INSERTED_COUNT     = "inserted.count";
    public static final String EXTRA_DELETED_COUNT      = "deleted.count";
}
