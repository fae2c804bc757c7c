/*
 * Holds a backup entry's display name and its icon int, both set at construction and only read
 * afterwards.
 */
package com.Altabex.altabex.vigormesh.Params;

/**
 * A row of RestoreActivity's backup list.
 */
public class ConfigItem {
    private String name;
    private int icon;

    public ConfigItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
