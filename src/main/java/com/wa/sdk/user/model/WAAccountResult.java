package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The bound-account query's result: the accounts in the order the server lists them.
 */
public class WAAccountResult extends WAResult {

    private final List<WAAccount> accounts = new ArrayList<>();

    public List<WAAccount> getAccounts() {
        return accounts;
    }

    public void add(WAAccount account) {
        accounts.add(account);
    }
}
