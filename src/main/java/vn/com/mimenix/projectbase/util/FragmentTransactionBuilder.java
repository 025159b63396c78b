/*
 * Collects the choices for one fragment transaction and applies them only in commit, so the
 * setters can be called in any order. The same tag names the fragment in the container and, when
 * addToBackStack was called, the back-stack entry.
 */
package vn.com.mimenix.projectbase.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Builds and commits one fragment transaction into a container: replace (the default) or add,
 * with optional arguments, tag and back-stack entry.
 */
public class FragmentTransactionBuilder {
    public enum TransactionType {
        REPLACE, ADD
    }

    private final int containerId;
    private final FragmentManager fragmentManager;
    private final Fragment fragment;
    private String tag;
    private boolean addToBackStack;
    private TransactionType type = TransactionType.REPLACE;

    public FragmentTransactionBuilder(int containerId, FragmentManager fragmentManager, Fragment fragment) {
        this.containerId = containerId;
        this.fragmentManager = fragmentManager;
        this.fragment = fragment;
    }

    /**
     * A null bundle keeps the arguments the fragment already has.
     */
    public FragmentTransactionBuilder setAgument(Bundle bundle) {
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return this;
    }

    public FragmentTransactionBuilder setBacktackTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FragmentTransactionBuilder setType(TransactionType type) {
        this.type = type;
        return this;
    }

    public FragmentTransactionBuilder addToBackStack() {
        addToBackStack = true;
        return this;
    }

    /**
     * Each call begins a new transaction. commit returns the back-stack entry id when the
     * transaction was added to the back stack, otherwise a negative number.
     */
    public int commit() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (type == TransactionType.ADD) {
            transaction.add(containerId, fragment, tag);
        } else {
            // Any type other than ADD, null included, replaces, so the fragments already in the
            // container are removed.
            transaction.replace(containerId, fragment, tag);
        }
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        return transaction.commit();
    }
}
