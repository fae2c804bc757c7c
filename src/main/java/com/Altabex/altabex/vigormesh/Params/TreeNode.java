package com.Altabex.altabex.vigormesh.Params;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A node of DataManager's parameter cache: one part of a dotted parameter name, its value and its
 * children by name. The session thread writes while the screens read.
 */
public class TreeNode {
    private final String name;
    /**
     * This field is volatile so a value set by the session thread is seen by the reading screens
     * without a lock.
     */
    private volatile String value;
    private final ConcurrentHashMap<String, TreeNode> children = new ConcurrentHashMap<>();

    public TreeNode(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public boolean hasChildWithName(String name) {
        return children.containsKey(name);
    }

    public TreeNode getChildByName(String name) {
        return children.get(name);
    }

    public void addChild(TreeNode child) {
        // Children are keyed by the child's own name, so adding a second child with the same name
        // replaces the first one.
        children.put(child.name, child);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
