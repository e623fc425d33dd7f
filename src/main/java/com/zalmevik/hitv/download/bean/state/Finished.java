package com.zalmevik.hitv.download.bean.state;

import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.util.CalculateDate;

/**
 * The whole file is downloaded; entering the state stamps the end date.
 */
public class Finished extends TaskState {
    public Finished() {
        super(DownloadTask.STATUSFINISH);
    }

    @Override
    public void init(DownloadTask task) {
        task.setEndDate(CalculateDate.today().getTime());
        task.setErrorCode(0);
    }
}
