/*
 * Tracks one learning session for a training task and reports it as a LearningRecordReport. A
 * session runs reportStart, then any number of reportDuration calls, then reportEnd or
 * reportMediaEnd. Each call fills start, end and learn-time fields on the one shared record, then
 * logs the record and, if it is flagged, uploads it. mLastReportTime links the calls: start and
 * duration calls stamp it, and both end calls measure the final learn time from it. Every call
 * logs the record locally, but the network upload happens only when the record's report flag is
 * set.
 */
package com.zalmevik.hiclass.util;

import android.content.Context;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.LearningRecordReport;
import com.zalmevik.hiclass.model.ReportLearningResult;
import com.zalmevik.hiclass.model.ScheduleResult;

import java.io.Serializable;

public class LearningRecordUtil implements Serializable {

  private static final long serialVersionUID = 3689569380803237155L;
  /**
   * The single record changed by every report call; getRecord hands out this same object, so
   * callers edit it in place before reporting.
   */
  private final LearningRecordReport mRecord = new LearningRecordReport();
  /**
   * Wall-clock millis of the last start or duration report; reportEnd and reportMediaEnd measure
   * their learn time from it. Starts at 0.
   */
  private long mLastReportTime = 0;
  private OnMediaEndReportListener onMediaEndReportListener;

  /**
   * Every instance begins with fixed source type and file category values; getDeepCopy later
   * overwrites both from the source record.
   */
  public LearningRecordUtil() {
    mRecord.setSourceType(7);
    mRecord.setFileCategory(1);
  }

  /**
   * Builds a tracker bound to a training id and task; no timing starts until reportStart.
   */
  public static LearningRecordUtil getInstance(long trainId, ScheduleResult.Task item) {
    LearningRecordUtil recordUtil = new LearningRecordUtil();
    recordUtil.getRecord().setTrainInfoId(trainId);
    recordUtil.getRecord().setTarget(item);
    return recordUtil;
  }

  /**
   * Copies the listed record fields one by one into a fresh instance. mLastReportTime and the
   * listener are not copied, so an end call on the copy before any start or duration call measures
   * from 0, gets a learn time far above the cap and reports 0.
   */
  public LearningRecordUtil getDeepCopy() {
    LearningRecordUtil recordUtil = new LearningRecordUtil();
    recordUtil.getRecord().setReport(mRecord.isReport());
    recordUtil.getRecord().setChildId(mRecord.getChildId());
    recordUtil.getRecord().setChildType(mRecord.getChildType());
    recordUtil.getRecord().setCompleteFlag(mRecord.getCompleteFlag());
    recordUtil.getRecord().setCostTime(mRecord.getCostTime());
    recordUtil.getRecord().setCourseKLDId(mRecord.getCourseKLDId());
    recordUtil.getRecord().setCredit(mRecord.getCredit());
    recordUtil.getRecord().setCurrentDuration(mRecord.getCurrentDuration());
    recordUtil.getRecord().setCurrentPage(mRecord.getCurrentPage());
    recordUtil.getRecord().setCustomerId(mRecord.getCustomerId());
    recordUtil.getRecord().setEndTime(mRecord.getEndTime());
    recordUtil.getRecord().setFileCategory(mRecord.getFileCategory());
    recordUtil.getRecord().setFileId(mRecord.getFileId());
    recordUtil.getRecord().setFileType(mRecord.getFileType());
    recordUtil.getRecord().setKldCreditHours(mRecord.getKldCreditHours());
    recordUtil.getRecord().setKldId(mRecord.getKldId());
    recordUtil.getRecord().setKldType(mRecord.getKldType());
    recordUtil.getRecord().setNoteTitle(mRecord.getNoteTitle());
    recordUtil.getRecord().setLearnTime(mRecord.getLearnTime());
    recordUtil.getRecord().setParentType(mRecord.getParentType());
    recordUtil.getRecord().setPoints(mRecord.getPoints());
    recordUtil.getRecord().setSectionId(mRecord.getSectionId());
    recordUtil.getRecord().setSourceType(mRecord.getSourceType());
    recordUtil.getRecord().setStartTime(mRecord.getStartTime());
    recordUtil.getRecord().setTaskId(mRecord.getTaskId());
    recordUtil.getRecord().setTotalDuration(mRecord.getTotalDuration());
    recordUtil.getRecord().setTotalPage(mRecord.getTotalPage());
    recordUtil.getRecord().setTrainInfoId(mRecord.getTrainInfoId());
    recordUtil.getRecord().setUserRight(mRecord.getUserRight());
    recordUtil.getRecord().setCourseIsFee(mRecord.getCourseIsFee());
    recordUtil.getRecord().setSpecialAreaId(mRecord.getSpecialAreaId());
    return recordUtil;
  }

  public LearningRecordReport getRecord() {
    return mRecord;
  }

  public void reportStart(OnMediaEndReportListener listener) {
    // The opening report carries learn time 0 and end time -1, and the start stamp becomes the
    // base for the next end calculation.
    mRecord.setStartTime(UtilTools.getTimeInMillis());
    mRecord.setLearnTime(0L);
    mRecord.setEndTime(-1L);
    mLastReportTime = mRecord.getStartTime();
    report(listener);
  }

  public void reportDuration(OnMediaEndReportListener listener) {
    reportDuration(1, listener);
  }

  public void reportDuration(float speed, OnMediaEndReportListener listener) {
    // Reports a fixed 30 seconds scaled by speed and rounded half up, not measured time; for
    // example, speed 1.5 gives (int)(45 + 0.5) = 45.
    mRecord.setLearnTime((int) (30 * speed + 0.5f));
    mLastReportTime = UtilTools.getTimeInMillis();
    report(listener);
  }

  public void reportEnd(OnMediaEndReportListener listener) {
    reportEnd(1, listener);
  }

  public void reportEnd(float speed, OnMediaEndReportListener listener) {
    mRecord.setEndTime(UtilTools.getTimeInMillis());

    // Elapsed seconds since the last stamp, scaled by speed and rounded: 12,000 ms at speed 2
    // gives 24000 / 1000 + 0.5 = 24.5, truncated to 24.
    long learnTime = (long) ((mRecord.getEndTime() - mLastReportTime) * speed / 1000 + 0.5f);

    // A value above one 30-second interval at this speed is reported as 0: 24 <= 60 is kept, but
    // 40,000 ms at speed 1 gives 40 > 30 and reports 0.
    if (learnTime <= 30 * speed) {
      mRecord.setLearnTime(learnTime);
    } else {
      mRecord.setLearnTime(0L);
    }

    report(listener);
  }

  public void reportMediaEnd(float speed, OnMediaEndReportListener onMediaEndReportListener) {
    // Uses the same timing as reportEnd, but stores the listener and uploads directly instead of
    // going through report.
    this.onMediaEndReportListener = onMediaEndReportListener;
    mRecord.setEndTime(UtilTools.getTimeInMillis());

    long learnTime = (long) ((mRecord.getEndTime() - mLastReportTime) * speed / 1000 + 0.5f);

    if (learnTime <= 30 * speed) {
      mRecord.setLearnTime(learnTime);
    } else {
      mRecord.setLearnTime(0L);
    }
    Context context = HiClassApp.getInstance().getApplicationContext();
    BusinessLogReport.reportLearningRecord(context, mRecord);

    if (!mRecord.isReport()) {
      return;
    }

    // The callback uses the listener passed to this call, which shadows the field, so a later
    // call's listener does not receive this result. Failures are ignored.
    RequestUtil.getInstance().reportLearningRecord(null, mRecord,
      new RequestUtil.RequestCallback<ReportLearningResult.Data>() {
        @Override
        public void success(ReportLearningResult.Data result) {
          if (onMediaEndReportListener != null) {
            onMediaEndReportListener.onBackSuccess(result);
          }
        }

        @Override
        public void fail(int code, String msg) {
        }
      });
  }

  /**
   * Stores the listener and logs the record locally, then uploads only when the record's report
   * flag is set; with the flag off nothing is sent and the listener is never called.
   */
  private void report(OnMediaEndReportListener listener) {
    onMediaEndReportListener = listener;
    Context context = HiClassApp.getInstance().getApplicationContext();
    BusinessLogReport.reportLearningRecord(context, mRecord);

    if (!mRecord.isReport()) {
      return;
    }

    RequestUtil.getInstance().reportLearningRecord(null, mRecord,
      new RequestUtil.RequestCallback<ReportLearningResult.Data>() {
        @Override
        public void success(ReportLearningResult.Data result) {
          // Reads the field when the response arrives, so if another report call replaced the
          // listener in the meantime, the newer listener receives this result.
          OnMediaEndReportListener currentListener = onMediaEndReportListener;
          if (currentListener != null) {
            currentListener.onBackSuccess(result);
          }
        }

        @Override
        public void fail(int code, String msg) {
        }
      });
  }

  /**
   * Receives the server result of a successful upload; failures produce no call.
   */
  public interface OnMediaEndReportListener {
    void onBackSuccess(ReportLearningResult.Data data);
  }
}
