/*
 * Name and path of an uploaded or downloaded cloud file, kept as a plain getter/setter bean with
 * no checks on set.
 */
package com.privilin.hmcp.beans;

/**
 * <p>上传/下载的云端文件</p>
 */
public class CloudFile {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
