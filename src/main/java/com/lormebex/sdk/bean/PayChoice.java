/*
 * Filled by Gson from the pay_choices answer. id and packageName have no setters, so only parsed
 * JSON sets them. isGooglePlay tells store payments apart by the store app's package name.
 */
package com.lormebex.sdk.bean;

/**
 * A way to pay: type 1 a store or pay app (packageName), 2 a telco order, 3 the web pay page.
 */
public class PayChoice {

    private int id;
    private String name;
    private int type;
    private String packageName;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isGooglePlay() {
        return "com.android.vending".equals(packageName);
    }
}
