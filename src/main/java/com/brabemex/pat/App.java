/*
 * Read-only holder for one update entry: a name, a version name, a numeric version, update text,
 * an update flag and a package download address, each exposed only through a getter.
 */
package com.brabemex.pat;

public class App {

    private String name;
    private String vername;
    private int version;
    private String upinfo;
    private int updateappture;
    private String apkurl;

    public String getName() {
        return name;
    }

    public String getVername() {
        return vername;
    }

    public int getVersion() {
        return version;
    }

    public String getUpinfo() {
        return upinfo;
    }

    public int getUpdateappture() {
        return updateappture;
    }

    public String getApkurl() {
        return apkurl;
    }
}
