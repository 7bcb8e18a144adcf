/*
 * Holds one filter's name, file path, opaque data, type and strength. The three-argument
 * constructor leaves type empty and strength at its 0.48 default.
 */
package com.ss.android.eyeu.camera.effect;

public class FilterParam {

    /** 名字*/
    public String name = "";
    /** 文件路径*/
    public String path = "";
    public Object data;
    /** 滤镜的类型*/
    public String type = "";
    /** 滤镜的强度*/
    public float strength = 0.48f;

    public FilterParam() {
    }

    public FilterParam(String name ,Object data,String path) {
        this.name = name;
        this.data = data;
        this.path = path;
    }
}
