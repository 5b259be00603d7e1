/*
 * Public-field record of one order channel: names, image, link and active flag.
 */
package com.draranor.mamabunz.Model;

public class OrderChannelObject {

    public String chanel_name;
    public String chanel_name_local;
    public String chanel_img;
    public String chanel_link_and;
    public boolean chanel_active;

}
