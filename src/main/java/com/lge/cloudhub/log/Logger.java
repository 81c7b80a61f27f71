/*
 * Static logging facade over android.util.Log. A bit mask of enabled message types decides what
 * gets written, and that mask is derived from a coarse level. Every message is prefixed with the
 * simple class name and method of the code that called the log method, read from the stack trace.
 * The static initializer sets the tag to "CloudHub" and asks for LEVEL_PARTIAL. setLogLevel lowers
 * any requested level to LEVEL_MINIMUM unless a system property is non-zero.
 */
package com.lge.cloudhub.log;

import android.util.Log;
import android.webkit.ConsoleMessage;

import com.lge.cloudhub.util.PropertyUtil;

import java.util.Locale;

public class Logger {

    /**
     * Coarse levels accepted by setLogLevel. Each one maps to a combination of the TYPE_ bits
     * below.
     */
    public static final int LEVEL_NONE      = 0;
    public static final int LEVEL_MINIMUM   = 1;
    public static final int LEVEL_PARTIAL   = 2;
    public static final int LEVEL_ALL       = 3;

    /**
     * One bit per message type. They are OR'd into logTypes, and isLoggable tests a single bit
     * with AND.
     */
    private static final int TYPE_VERBOSE   = 1 << 0;
    private static final int TYPE_DEBUG     = 1 << 1;
    private static final int TYPE_INFO      = 1 << 2;
    private static final int TYPE_WARN      = 1 << 3;
    private static final int TYPE_ERROR     = 1 << 4;
    private static final int TYPE_CONSOLE   = 1 << 5;

    private static String tagName;
    private static int logTypes;

    static {
        // The tag must be set before any message is logged, because every Log call reads tagName.
        setTagName("CloudHub");
        setLogLevel(LEVEL_PARTIAL);
    }

    /**
     * Passing null keeps the current tag. The return value is the tag now in effect.
     */
    public static String setTagName(String name) {
        if(name == null) {
            name = tagName;
        }
        return tagName = name;
    }

    public static int setLogLevel(int level) {

        // The property is read with default 0, so when it is unset or 0 only warnings and errors
        // pass. Example: setLogLevel(LEVEL_ALL) then returns 1 and sets the mask to WARN|ERROR =
        // 8|16 = 24.
        if (PropertyUtil.getAsInteger("persist.vendor.lge.service.main.enable", 0) == 0) {
            level = LEVEL_MINIMUM;
        }

        // A level outside 0..3 matches no case. The mask keeps its previous value, yet that level
        // is still returned.
        switch(level) {
        case LEVEL_NONE: logTypes = 0; break;
        case LEVEL_MINIMUM: logTypes = TYPE_WARN | TYPE_ERROR; break;
        case LEVEL_PARTIAL: logTypes = TYPE_INFO | TYPE_WARN | TYPE_ERROR; break;
        case LEVEL_ALL: logTypes = TYPE_VERBOSE | TYPE_DEBUG | TYPE_INFO | TYPE_WARN | TYPE_ERROR | TYPE_CONSOLE; break;
        }
        return level;
    }

    /**
     * True only at LEVEL_ALL, the one level whose mask includes TYPE_DEBUG.
     */
    public static boolean isDebuggable() {
        return isLoggable(TYPE_DEBUG);
    }

    /**
     * The module argument is accepted but never written to the output. These overloads produce the
     * same text as the ones without it.
     */
    public static void V(Module module, String format, Object... args) {
        if(isLoggable(TYPE_VERBOSE)) {
            Log.v(tagName, getMessage(format, args));
        }
    }

    public static void D(Module module, String format, Object... args) {
        if(isLoggable(TYPE_DEBUG)) {
            Log.d(tagName, getMessage(format, args));
        }
    }

    public static void I(Module module, String format, Object... args) {
        if(isLoggable(TYPE_INFO)) {
            Log.i(tagName, getMessage(format, args));
        }
    }

    public static void W(Module module, String format, Object... args) {
        if(isLoggable(TYPE_WARN)) {
            Log.w(tagName, getMessage(format, args));
        }
    }

    public static void E(Module module, String format, Object... args) {
        if(isLoggable(TYPE_ERROR)) {
            Log.e(tagName, getMessage(format, args));
        }
    }

    /**
     * Logs the throwable's full stack trace text after the caller prefix. A null throwable yields
     * only the prefix.
     */
    public static void E(Module module, Throwable e) {
        if(isLoggable(TYPE_ERROR)) {
            Log.e(tagName, getMessage(e));
        }
    }

    public static void V(String format, Object... args) {
        if(isLoggable(TYPE_VERBOSE)) {
            Log.v(tagName, getMessage(format, args));
        }
    }

    public static void D(String format, Object... args) {
        if(isLoggable(TYPE_DEBUG)) {
            Log.d(tagName, getMessage(format, args));
        }
    }

    public static void I(String format, Object... args) {
        if(isLoggable(TYPE_INFO)) {
            Log.i(tagName, getMessage(format, args));
        }
    }

    public static void W(String format, Object... args) {
        if(isLoggable(TYPE_WARN)) {
            Log.w(tagName, getMessage(format, args));
        }
    }

    public static void E(String format, Object... args) {
        if(isLoggable(TYPE_ERROR)) {
            Log.e(tagName, getMessage(format, args));
        }
    }

    public static void E(Throwable e) {
        if(isLoggable(TYPE_ERROR)) {
            Log.e(tagName, getMessage(e));
        }
    }

    /**
     * The tagName parameter shadows the static field, so console messages go under the tag the
     * caller passes, not the configured one.
     */
    public static void console(String tagName, ConsoleMessage cm) {
        if(!isLoggable(TYPE_CONSOLE)) return;
        if(cm == null) return;

        String sourceName = cm.sourceId();
        // Keeps only the last path segment of the source. Example: "assets/js/main.js" becomes
        // "main.js". A source with no slash, or a null one, is used as is.
        int index = (sourceName != null) ? sourceName.lastIndexOf("/") : -1;
        sourceName = index != -1 ? sourceName.substring(index + 1) : sourceName;

        String name =
            new StringBuilder(String.format(Locale.US, "[CONSOLE][%s:%d]",
                                            sourceName, cm.lineNumber())).
            append(" ").
            append(cm.message()).
            toString();

        // WebView console levels map to Log priorities: LOG to verbose, WARNING to warn, ERROR to
        // error, DEBUG to debug. Any other level goes to info.
        if(cm.messageLevel().equals(ConsoleMessage.MessageLevel.LOG)) {
            Log.v(tagName, name);

        } else if(cm.messageLevel().equals(ConsoleMessage.MessageLevel.WARNING)) {
            Log.w(tagName, name);

        } else if(cm.messageLevel().equals(ConsoleMessage.MessageLevel.ERROR)) {
            Log.e(tagName, name);

        } else if(cm.messageLevel().equals(ConsoleMessage.MessageLevel.DEBUG)) {
            Log.d(tagName, name);

        } else {
            Log.i(tagName, name);
        }
    }

    private static boolean isLoggable(int type) {
        return (logTypes & type) != 0;
    }

    private static String getCaller() {
        // Frame 3 assumes exactly this depth: [0] getCaller, [1] getMessage, [2] the public
        // V/D/I/W/E method, [3] the code that called it. Calling getMessage directly from outside
        // shifts the result one frame further up.
        StackTraceElement s = new Exception().getStackTrace()[3];
        String className = s.getClassName();
        String methodName = s.getMethodName();

        // Example: for class "a.b.Foo$1" and method "run" the prefix is "[Foo$1|run] ".
        return
            new StringBuilder(String.format(
                "[%s|%s]",
                className.substring(className.lastIndexOf(".") + 1),
                methodName)).
            append(" ").
            toString();
    }

    public static String getMessage(String format, Object... args) {
        // The string is formatted only when arguments are present. A message containing "%" with
        // no arguments is therefore logged verbatim instead of making String.format throw. A null
        // format logs only the prefix.
        int size = args != null ? args.length : 0;
        if((format != null) && (size != 0)) {
            format = String.format(format, args);
        }

        return
            new StringBuilder(getCaller()).
            append((format != null) ? format : "").
            toString();
    }

    public static String getMessage(Throwable e) {
        return
            new StringBuilder(getCaller()).
            append((e != null) ? Log.getStackTraceString(e) : "").
            toString();
    }
}
