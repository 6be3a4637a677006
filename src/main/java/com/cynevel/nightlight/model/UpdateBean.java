/*
 * Holds update metadata strings: build, name, version, URLs and changelog, all public.
 */
package com.cynevel.nightlight.model;

public class UpdateBean {

    public String build;
    public String name;
    public String update_url;
    public String version;
    public String direct_install_url;
    public String install_url;
    public String changelog;
}
