/*
 * Holds one work's fields as WorkInfoSQLHelper reads and writes them: a key, two paths, flags, a
 * type, optional tag and parent ids, an optional colour list and two long timestamps.
 */
package com.zaldelia.ixtafen.custom.canvas.database.model;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nullable;

/**
 * 作品数据
 */
public class WorkInfoBean implements Serializable {
    public String workKey;
    public String dataPath;
    public String preImagePath;
    public boolean paper = false;
    public int work_type = 0;
    public boolean post = false;

    public boolean isSingleColor = false;

    public @Nullable  String tid;
    public @Nullable String pId;
    //保留作品颜色数据
    public @Nullable List<String> colors;

    public long upAt;
    public long createAt;
}
