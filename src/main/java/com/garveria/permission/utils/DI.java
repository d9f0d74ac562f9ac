/*
 * Reads caller details from the stack trace that Throwable records when the object is constructed,
 * so frame 0 is the method that ran new and higher indexes walk up its callers. Every method
 * fetches the trace again through getStackTrace, and funLog formats several frames into one
 * multi-line string.
 */
package com.garveria.permission.utils;

public class DI extends Exception {
    public int line() {
        StackTraceElement[] stackTrace = getStackTrace();
        if (stackTrace == null || stackTrace.length == 0) {
            return -1;
        }
        return stackTrace[0].getLineNumber();
    }

    /**
     * index must lie from 0 to the trace length minus 1; any other value throws
     * ArrayIndexOutOfBoundsException, because the guard only handles a null or empty trace.
     */
    public int line(int index) {
        StackTraceElement[] stackTrace = getStackTrace();
        if (stackTrace == null || stackTrace.length == 0) {
            return -1;
        }
        return stackTrace[index].getLineNumber();
    }

    public String fun() {
        StackTraceElement[] stackTrace = getStackTrace();
        if (stackTrace == null) {
            return "";
        }
        return stackTrace[0].getMethodName();
    }

    public String fun(int lvl) {
        StackTraceElement[] stackTrace = getStackTrace();
        if (stackTrace == null) {
            return "";
        }
        return stackTrace[lvl].getMethodName();
    }

    /**
     * Lists the innermost min(maxLvl, length) frames with the outermost first, each on its own
     * line as Class.method():(File:line). For example, maxLvl 3 on a 10-frame trace prints frames
     * 2, 1 and 0, and a maxLvl of 0 or less yields an empty string.
     */
    public String funLog(int maxLvl) {
        StackTraceElement[] stackTrace = getStackTrace();
        if (stackTrace == null) {
            return "";
        }

        int lvl = Math.min(maxLvl, stackTrace.length);

        StringBuilder log = new StringBuilder();
        for (int ii = lvl - 1; ii >= 0; ii--) {
            log.append("\n");

            StackTraceElement element = stackTrace[ii];
            log.append(element.getClassName())
                    .append(".")
                    .append(element.getMethodName())
                    .append("():(")
                    .append(element.getFileName())
                    .append(":")
                    .append(element.getLineNumber())
                    .append(")");
        }

        return log.toString();
    }
}
