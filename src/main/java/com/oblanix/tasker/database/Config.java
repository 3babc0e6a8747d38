package com.oblanix.tasker.database;

/**
 * 帮手上传订单价格和图片数据的Config配置
 */

public class Config {
    /** 数据库中的表名**/
    public static final String TABLE_IMG_UPLOAD       = "img_upload";
}
