package com.wa.sdk.core;

/**
 * One row of the component config: the class that implements a module for a platform.
 */
public class WAComponent {

    private final String plaf;
    private final String module;
    private final String className;

    public WAComponent(String plaf, String module, String className) {
        this.plaf = plaf;
        this.module = module;
        this.className = className;
    }

    public String getPlaf() {
        return plaf;
    }

    public String getModule() {
        return module;
    }

    public String getClassName() {
        return className;
    }
}
