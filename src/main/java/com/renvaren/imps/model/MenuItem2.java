/*
 * Holds one menu entry: an int id, an int icon value and a display name, set through the
 * three-argument constructor or through setters.
 */
package com.renvaren.imps.model;

public class MenuItem2 {
    /**
     * Both ints read 0 when built with the no-argument constructor.
     */
    int menuid, icon;
    String name;


    /**
     * Leaves name null and both ints at 0.
     */
    public MenuItem2() {
    }

    public MenuItem2(int menuid, int icon, String name) {
        this.menuid = menuid;
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public int getMenuid() {
        return menuid;
    }

    public String getName() {
        return name;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
