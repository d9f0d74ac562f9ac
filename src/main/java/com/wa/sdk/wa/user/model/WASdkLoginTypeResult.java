package com.wa.sdk.wa.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the login-way query: the login ways in the server's order, and the count the
 * server gave.
 */
public class WASdkLoginTypeResult extends WAResult<List<WASdkLoginType>> {

    private int size;

    public WASdkLoginTypeResult() {
        data = new ArrayList<>();
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void addData(WASdkLoginType type) {
        data.add(type);
    }
}
