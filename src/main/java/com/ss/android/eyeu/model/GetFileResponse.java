package com.ss.android.eyeu.model;

import java.util.List;

/**
 * 资源文件列表接口的数据
 */
public class GetFileResponse {
    /**
     * delay_time is in seconds: the earliest next fetch of the list.
     */
    public List<CloudFile> files;
    /**
     * In seconds; multiply by 1000 before using it with millisecond timers.
     */
    public long delay_time;
}
