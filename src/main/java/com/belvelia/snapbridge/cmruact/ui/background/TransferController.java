/*
 * Runs image import from the camera in manual and auto modes, on an EventDispatchThread tied to an
 * LSBackgroundService. Manual work is a queue of images (manualTransferList) with a parallel queue
 * of modes. Auto work is the entry list taken from the camera's transfer list. startTransfer
 * checks free storage against the head image and asks transferSession for it. The two completion
 * methods then update ProgressCounts and drop the head entry. In ProgressCounts, firstCount counts
 * done, secondCount failed and thirdCount total. waitSyncEvent and onSyncWaitEvent form a
 * wait/notify handshake on syncLock, letting one thread block until a given message id arrives and
 * read its arg1. The lists are guarded by synchronized(this).
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;
import com.belvelia.snapbridge.cmruact.communication.camera.records.CommandPayload;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CommandSender;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ListResult;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ResultEntry;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 画像転送の制御
 */
public final class TransferController extends EventDispatchThread {

    /**
     * 転送ID
     */
    public static int currentTransferId;

    /** コンストラクタ */
    public TransferController(final LSBackgroundService service, final ServiceType sType) {
        super(service, sType);
        // Manual and auto progress are counted separately. The lock is created here, so it exists
        // before any wait or notify can run.
        manualTransferCounts = new ProgressCounts();
        autoTransferCounts = new ProgressCounts();
        syncLock = new Object();
    }

    /**
     * Function  :  setCurrentTransferId.
     * @param value  :   転送ID
     */
    public static void setCurrentTransferId(final int value) {
        // currentTransferId is static, so every controller instance reads and writes the same
        // value, without synchronization.
        currentTransferId = value;
    }

    /**
     * Function  :  getCurrentTransferId.
     * @return 転送ID
     */
    public static int getCurrentTransferId() {
        return currentTransferId;
    }

    /** 手動転送リスト */
    public List<ValueHolder> manualTransferList = null;

    /** 転送モードリスト */
    public List<Integer> manualTransferModes = null;

    /** 自動転送リスト */
    private ArrayList<ResultEntry> autoTransferList;

    /**
     * 画像ファイルサイズ保存
     * 0:オリジナルサイズ（OriImage） 1:2mp
     */
    int imageSizeMode;

    /** 自動転送 抽出リスト */
    public ListResult pendingTransferList = null;

    /** 取込カウント管理(手動) */
    public ProgressCounts manualTransferCounts = null;

    /** 取込カウント管理(自動) */
    public ProgressCounts autoTransferCounts = null;

    /** リトライカウント */
    int retryCount = 0;

    /** wait用イベントハンドラ */
    private volatile int syncWaitEventId;

    /** wait用レスポンスハンドラ */
    private volatile int syncWaitResEventId;

    /** wait用arg1値 */
    private volatile int syncWaitArg1 = 0;

    /** 同期用 */
    private final Object syncLock;

    /** 転送用画像情報 */
    private ValueHolder currentImageInfo = null;

    /** 転送用オブジェクト情報 */
    private ShootingInfo currentObjectInfo = null;

    /** 停止フラグ */
    public boolean stopRequested = false;

    /** 転送ステップ */
    public int transferStep = 1;

    /** 転送保留 */
    public boolean transferPending = false;

    /** 中断 */
    public boolean transferAborted = false;

    /** 自動転送通知済み */
    public boolean autoTransferStarted = false;

    /** 自動転送開始時刻 (yyyy-MM-dd HH:mm:ss, GMT) */
    public String transferStartTime = null;

    /**
     * 現在時刻 (BackgroundCameraController.parseTimestampMillis の形式)
     *
     * @return 時刻文字列
     */
    public String currentTimestamp() {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe.
        // Locale.US and GMT keep the string independent of device settings.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return format.format(new java.util.Date());
    }

    /**
     * 自動取り込み開始: カメラの転送リスト要求から始める
     */
    public void startAutoImport() {
        // The same id is a key in MessageEventTable.msgIdTable, where getEventIdIndex maps it to
        // 3.
        service.postToHandler(262147, 0, 0, null);
    }

    /**
     * 手動転送を開始できない: 残りをすべて失敗として数える
     */
    public void updateProgressCounts() {
        // Every image not yet done is marked failed, overwriting earlier failures rather than
        // adding to them. For example, a total of 10 with 4 done gives 6 failed; the queue is then
        // emptied.
        manualTransferCounts.secondCount = manualTransferCounts.thirdCount - manualTransferCounts.firstCount;
        clearManualTransferList();
    }

    /**
     * PTPセッションを閉じる
     */
    public void closeSession() {
        service.transferSession.closeSession();
    }

    /**
     * 転送開始
     * @param transmode 取り込みモード（手動/自動）
     * @param imageInfo 画像情報
     * @param out  イベント定義
     * @return 処理結果コード
     */
    public int startTransfer(final TransferSettings.TransferMode transmode,
                      final ValueHolder imageInfo, final ServiceState out) {
        // These defaults apply to NKL_REMOTE and any other mode: countInfo stays null, the storage
        // block is skipped, and 1 is returned without touching out.state.
        int remotemode = 0;
        int tranMode = 1;
        int resultCode = 1;
        ProgressCounts countInfo = null;
        // The per-transfer flags start cleared on every attempt, matching the reset done by both
        // completion methods.
        this.transferStep = 1;
        this.transferPending = false;
        this.transferAborted = false;
           /* 転送モード判別 */

        if (TransferSettings.TransferMode.NKL_AUTO == transmode) {
           /* 自動取り込み */
            countInfo = autoTransferCounts;
            // For auto mode the remote size mode comes from ptpManager. The 2 MB size check
            // further down uses this instance's own imageSizeMode.
            remotemode = service.ptpManager.imageSizeMode;
            tranMode = 8;
        } else if (TransferSettings.TransferMode.NKL_MANUAL == transmode) {
           /* 手動取り込み */
            countInfo = manualTransferCounts;
            // For manual mode the mode comes from ptpManager's getManualTransferMode, so a queued
            // manual entry must exist there.
            remotemode = service.ptpManager.getManualTransferMode();
            tranMode = 2;

        }

        if (TransferSettings.TransferMode.NKL_REMOTE != transmode) {
            ShootingInfo objInfo = null;
            long objSize = 0; /* 画像のファイルサイズ */
            long freeSize = 0; /* カードの空き容量 */
            // This is the minimum free space, in the same unit as getAvailableStorageMb, that must
            // remain after the image is stored.
            int filesize = 100;
            boolean commareq = false;

            if (imageInfo != null) {

                objInfo = service.transferSession.requestObjectInfo(imageInfo);
                if (null != objInfo) {
                    if (imageSizeMode == 1) {
                        // In mode 1 the expected size is fixed at 2097152 bytes, which is 2 in the
                        // division by 1048576 below.
                        objSize = 2097152L;
                    } else {
                        // In other modes the byte size comes from objInfo.durationSeconds.
                        objSize = objInfo.durationSeconds;
                    }

                        /* 空き容量を取得 */
                    freeSize = LSBackgroundService.getAvailableStorageMb();
                    // Worked example: with 500 free and a 2097152-byte image, imagesize is 2 and
                    // 498 remains, which passes the 100 check. With 101 free and a 5 MiB image, 96
                    // remains and the import is stopped.
                    long imagesize = objSize / 1048576L;
                        /* ファイルサイズとカード容量を比較 */
                    freeSize = freeSize - imagesize;
                    new StringBuilder("reqCommonTransferGetImage getFreeStorage:")
                            .append(LSBackgroundService.getAvailableStorageMb());
                    new StringBuilder("reqCommonTransferGetImage getObjectCompressedSize:")
                            .append(objInfo.durationSeconds / 1048576L);

                    // Kept so that a later auto failure can write an error record. When it is
                    // null, onAutoTransferComplete writes no record.
                    currentObjectInfo = objInfo;
                } else {
                    currentObjectInfo = null;
                }
                // Also false when the object info request returns null, so no image is requested
                // without its info.
                if ((objInfo != null)
                        && (freeSize >= (long) (filesize))) {
                    commareq = true;
                } else {
                /* 容量超過の場合取り込みを中断させる */
                    commareq = false;


                    if (countInfo != null) {
                        int total = countInfo.thirdCount;
                        int gotcount = countInfo.firstCount;
                        int failcount = countInfo.secondCount;
                        // This sets failcount to total minus done. For example, 10 total, 3 done
                        // and 2 failed gives 7 failed, so every unfinished image counts as failed.
                        failcount += (total - gotcount - failcount);
                        countInfo.secondCount = failcount;
                    }

                    // Manual mode drops the whole queue. Auto mode with object info asks for the
                    // camera condition instead. Auto mode without object info does neither.
                    if (TransferSettings.TransferMode.NKL_AUTO != transmode) {
                        // 手動転送のための対応

                        clearManualTransferList();
                    } else if (null != objInfo) {
                           /* 空き容量不足のためNoteを自動停止中に切り換え */
                        service.transferSession.requestGetDscCondition();
                    }
                }

                if (commareq) {
                    int datatype = 0;
                    // Data type is 2 for manual and 1 for auto. The default case covers any other
                    // mode that reaches here.
                    switch (transmode) {
                        case NKL_MANUAL:
                            datatype = 2;
                            break;

                        case NKL_AUTO:
                            datatype = 1;
                            break;

                        default:
                            datatype = 0;
                            break;
                    }

                    // The request result replaces commareq, so a failed request also returns 6.
                    commareq = service.transferSession.requestGetImage(0, imageInfo,
                            remotemode, datatype);
                }
            }
            // Also reached when imageInfo is null, since commareq never leaves false then.
            if (!commareq) {
                resultCode = 6;
            } else {
                // Kept so that cancelCurrentTransfer knows which image to stop.
                this.currentImageInfo = imageInfo;
                resultCode = 0;
            }
            // Set to 8 or 2 for auto and manual (1 for other non-remote modes), whether or not the
            // image request succeeded.
            out.state = tranMode;
        }
        return resultCode;
    }

    /**
     * wait用イベントハンドラ
     *
     * @param msg メッセージ
     * @return 処理結果
     */
    public Boolean onSyncWaitEvent(final Message msg) {
        boolean waitEvent = false;
        new StringBuilder("resPtpSyncWaitEvent msg.what:").append(msg.what)
                .append(", mSyncWaitEventId:")
                .append(syncWaitEventId);
        // Only the awaited id is consumed; any other message returns false and leaves the waiter
        // blocked.
        if (msg.what == syncWaitEventId) {
            waitEvent = true;
            // The reply id is stored before taking the lock. If waitSyncEvent has not reached its
            // check yet, it sees the match and skips waiting.
            syncWaitResEventId = msg.what;
           /* 同期を取る */
            synchronized (this.syncLock) {
                new StringBuilder("resPtpSyncWaitEvent msg:")
                        .append(msg);
                // arg1 is written under the same lock the waiter holds while checking, so the
                // notify cannot fall between that check and the wait.
                syncWaitArg1 = msg.arg1;
                this.syncLock.notify();
            }
        }
        return waitEvent;
    }

    /**
     * wait用イベントID設定
     * @param msgId イベントID
     */
    public void setSyncWaitEventId(final int msgId) {
        // Clearing the stored reply id means a reply from an earlier wait cannot satisfy this one.
        // Calling this before sending a request lets a fast reply, arriving before waitSyncEvent,
        // still count.
        syncWaitEventId = msgId;
        syncWaitResEventId = 0;
    }

    /**
     * 自動転送リストを設定
     *
     * @param ssList リスト
     */
    public void setAutoTransferList(final ListResult ssList) {
        synchronized (this) {
            pendingTransferList = null;
            // A null list clears pendingTransferList but leaves autoTransferList as it was.
            if (ssList != null) {
                pendingTransferList = ssList;
                // This refers to the same list object as pendingTransferList.entries, so the head
                // removals in onAutoTransferComplete change that list too.
                autoTransferList = this.pendingTransferList.entries;
                new StringBuilder("setAutoTransferList mAutoTransferList:")
                        .append(autoTransferList);
            }
        }
    }

    /**
     * 自動転送要求
     *
     * @param out リターンオブジェクト
     */
    public void onAutoTransferRequest(final ServiceState out) {
        if (hasAutoTransfers()) {
            // A pending auto list is dropped and autoTransferListWait is raised before the
            // request.
            service.autoTransferListWait = true;
            clearAutoTransferList();
        }

        // Both paths end in state 1 and post the same message carrying ptpManager's auto counts.
        out.state = 1;
        service.postToHandler(33816579, 0, 0,
                service.ptpManager.autoTransferCounts);
    }

    /**
     * 自動取り込み停止チェック
     *
     * @param out リターンオブジェクト
     * @param stopCode 停止コード
     */
    public void onTransferCheck(final ServiceState out, final int stopCode) {
        boolean complete = service.transferSession.requestEndTransfer();

        // Only a successful end-of-transfer request moves out.state to the caller's stopCode.
        // Otherwise the result matches onAutoTransferRequest.
        if (true == complete) {
            out.state = stopCode;
        } else {
            out.state = 1;
            service.postToHandler(33816579, 0, 0,
                    service.ptpManager.autoTransferCounts);
        }
    }

    /**
     * QuickViewAppへの処理開始通知送信
     *
     * @param mode 転送モード
     */
    public void sendBroadcastStartTransfer(final TransferSettings.TransferMode mode) {
        int msgId = 0;
        String action = "";
        if (TransferSettings.TransferMode.NKL_AUTO == mode) {
            action = "act_service_notify_auto_transfer_start";
            msgId = 20033;
        } else if (TransferSettings.TransferMode.NKL_MANUAL == mode) {
            action = "act_service_notify_manual_transfer_start";
            msgId = 20032;
        }
        // Modes other than auto and manual leave action empty, so nothing is broadcast.
        if (!action.equals("")) {
            Intent intent = new Intent(action);
            intent.putExtra("act_service_key_message_id", msgId);
            intent.putExtra("act_service_key_ret", 0);
            service.sendBroadcast(intent);
        }
    }

    /**
     * 転送リスト設定
     *
     * @param transList リスト
     * @param transmode 転送モード
     */
    public void addManualTransferList(final List<ValueHolder> transList, final int transmode) {
        synchronized (this) {
            /* 手動転送リストを保持 */
            if (manualTransferList == null) {
                // Both queues are created together and grow together, so index i of
                // manualTransferModes is always the mode of image i.
                manualTransferList = new ArrayList<>();
                manualTransferModes = new ArrayList<>();
            }
            for (int transIndex = 0; transIndex < transList.size(); transIndex++) {
                manualTransferList.add(transList.get(transIndex));
                manualTransferModes.add(transmode);
            }

            int total = manualTransferCounts.thirdCount;
            // The total grows by the batch size. For example, batches of 3 and then 2 give
            // thirdCount 5. An empty batch changes nothing.
            total += transList.size();
            manualTransferCounts.thirdCount = total;
        }
    }

    /**
     * 手動転送待ちのファイルが残っているかを返す
     *
     * @return 待ちがある場合のみtrue
     */
    public boolean takeEvent() {
        new StringBuilder("isManualTransferList lisnum:").append(this.getManualTransferCount());
        // Returns true only when the queue exists and still has an entry.
        return (manualTransferList != null)
                && (getManualTransferCount() > 0);
    }

    /**
     * 同期を取る
     * 引数イベントIDを待ちとする。
     *
     * @param eventId the msg id
     * @return 受信したイベントのarg1値
     */
    public int waitSyncEvent(final int eventId) {

        // This does not clear syncWaitResEventId, so a reply recorded after setSyncWaitEventId is
        // still accepted here.
        this.syncWaitEventId = eventId;

        synchronized (this.syncLock) {
            try {
                new StringBuilder("reqPtpSyncWaitEvent2 mSyncWaitEventId:")
                        .append(this.syncWaitEventId)
                        .append(", mSyncWaitResEventId:")
                        .append(this.syncWaitResEventId);
                // Waits only when the reply has not already arrived; a reply stored earlier
                // returns at once.
                if (this.syncWaitResEventId != this.syncWaitEventId) {
                    this.syncLock.wait();
                }

                // Both ids are cleared so that later messages with the same id are no longer
                // treated as the awaited reply.
                this.syncWaitResEventId = 0;
                this.syncWaitEventId = 0;

            } catch (InterruptedException e) {
                // An interrupt skips the id reset; the method then returns the last stored arg1.
                // The interrupt is kept, so a stopping worker's later waits end at once too.
                Log.getStackTraceString(e);
                Thread.currentThread().interrupt();
            }
        }

        // Returns the arg1 stored by onSyncWaitEvent, which is also the value used when no wait
        // was needed.
        return syncWaitArg1;
    }

    /**
     * 転送待ち画像情報を削除せずに返す
     *
     * @return 転送待ち画像情報。なければnull
     */
    public ValueHolder peekManualTransfer() {
        ValueHolder ret = null;
        synchronized (this) {
            if ((manualTransferList != null) && (getManualTransferCount() > 0)) {
                // The head is only read here; onTransferComplete is what removes it.
                ret = manualTransferList.get(0);
            }
        }
        return ret;
    }

    /**
     * 転送要求
     *
     * @param out リターンWork
     */
    public void onManualTransferRequest(final ServiceState out) {
        /* 既に待ちリストありならリストを破棄 */
        if (takeEvent()) {
            // Queued images are dropped, but the counts keep their totals.
            clearManualTransferList();
        }

        // Each new manual request starts with a zero retry count.
        this.retryCount = 0;
        out.state = 1;
        service.postToHandler(33816577, 0, 0,
                service.ptpManager.manualTransferCounts);
    }

    /**
     * QuickViewAppへ転送完了通知を送信
     *
     * @param transmode 転送モード
     */
    public void sendBroadcastTransferOneComp(final TransferSettings.TransferMode transmode) {
        ProgressCounts progress = null;
        int msgId = 0;
        String action = "";
        if (TransferSettings.TransferMode.NKL_AUTO == transmode) {
            action = "act_service_notify_auto_transfer_one_comp";
            msgId = 20063;
            progress = autoTransferCounts;
        } else if (TransferSettings.TransferMode.NKL_MANUAL == transmode) {
            action = "act_service_notify_manual_transfer_one_comp";
            msgId = 20006;
            progress = manualTransferCounts;
        }
        // Other modes send nothing. For auto and manual, the matching ProgressCounts object
        // travels with the broadcast.
        if (!action.equals("")) {
            Intent intent = new Intent(action);
            intent.putExtra("act_service_key_transfer_prog", progress);
            intent.putExtra("act_service_key_message_id", msgId);
            intent.putExtra("act_service_key_ret", 0);
            service.sendBroadcast(intent);
        }
    }

    /**
     * 転送待ちのリストのサイズを返す
     *
     * @return 転送待ちリストのサイズ
     */
    public int getManualTransferCount() {
        synchronized (this) {
            // Lock reentrancy lets this be called from within the other synchronized(this) blocks.
            return (manualTransferList != null) ? (manualTransferList.size()) : (0);
        }
    }

    /**
     * 転送完了
     *
     * @param errorCode 処理結果
     */
    public void onTransferComplete(final int errorCode) {
        // The counters are updated outside the lock; only the list removal is guarded.
        if (errorCode == 0) {
            int getcomp = manualTransferCounts.firstCount;
            getcomp++;
            manualTransferCounts.firstCount = getcomp;
        } else {
            int failcount = manualTransferCounts.secondCount;
            failcount++;
            manualTransferCounts.secondCount = failcount;
        }

        synchronized (this) {
            if ((manualTransferList != null) && (manualTransferList.size() > 0)) {
                // The head is removed from both queues so that image and mode entries stay
                // aligned. It is removed whether the transfer succeeded or failed.
                manualTransferList.remove(0);
                manualTransferModes.remove(0);
            }
        }

        this.transferStep = 1;
        this.transferPending = false;
        this.transferAborted = false;
    }

    /**
     * 転送待ちのリストをクリア
     */
    public void clearManualTransferList() {
        synchronized (this) {
            // The queues are emptied, not set to null, so a later addManualTransferList reuses
            // them. The counts are untouched.
            if (manualTransferList != null) {
                manualTransferList.clear();
                manualTransferModes.clear();
            }
        }
    }

    /**
     * 自動取り込み完了
     *
     * @param errorCode エラーコード
     */
    public void onAutoTransferComplete(final int errorCode) {
        if (errorCode == 0) {
            int getcomp = autoTransferCounts.firstCount;
            getcomp++;
            autoTransferCounts.firstCount = getcomp;

            // The running total of imports lives in the "act_admiral" store. apply() writes it in
            // the background.
            PreferencesStore autoTransInProgressPref = new PreferencesStore(service, "act_admiral");
            int autoCompCount = autoTransInProgressPref.getInt("act_key_auto_transfer_count", 0);
            autoCompCount = autoCompCount + 1;
            PreferencesStore.Editor editor = autoTransInProgressPref.edit();
            editor.putInt("act_key_auto_transfer_count", autoCompCount);
            editor.apply();

            long currentTime;
            int autoGuiCompCount = 0;

            /* 自動転送完了接続中の件数更新 */
            autoGuiCompCount = service.getIntPref("act_key_auto_transfer_guinotify_compcount");
            autoGuiCompCount = autoGuiCompCount + 1;

            service.setIntPref("act_key_auto_transfer_guinotify_compcount", autoGuiCompCount);
            currentTime = System.currentTimeMillis();
            service.timerPassCount++;

            /* 自動転送の経過時間通知アラームを設定 */
            Intent intent = new Intent("act_service_action_message");
            intent.putExtra("BroadcastType", "act_service_notify_auto_transfer_time_pass");
            intent.setFlags(524292);
            // The request code and intent are the same each time, so setting the alarm on every
            // success moves the single pending alarm forward instead of adding another.
            PendingIntent broadcast = PendingIntent.getBroadcast(service, 4, intent, 134217728);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            // The alarm time is the current time moved forward by service.alarmIntervalHours in
            // calendar field 10.
            calendar.add(10, service.alarmIntervalHours);
            ((AlarmManager) service.getSystemService("alarm")).set(0, calendar.getTimeInMillis(), broadcast);

        } else {
            int failcount = autoTransferCounts.secondCount;
            failcount++;
            autoTransferCounts.secondCount = failcount;

            ImageFileManager cache;
            // A failure record is written only when startTransfer obtained object info for this
            // image.
            if (currentObjectInfo != null) {
                TransferSettings errorimage = new TransferSettings();
                cache = new ImageFileManager();
                String datetime = "";

                int retcount = 0;

                cache.initialize(service);

                errorimage.lastFileName = currentObjectInfo.label;
                errorimage.transferMode = TransferSettings.TransferMode.NKL_AUTO;
                TransferSettings parsedimage;
                // Mode 1 records a 2MP image and mode 0 an original-size image. Any other mode
                // leaves imageSize unset.
                if (imageSizeMode == 1) {
                    errorimage.imageSize = TransferSettings.ImageSize.NKL_2MP_JPEG;
                } else if (imageSizeMode == 0) {
                    errorimage.imageSize = TransferSettings.ImageSize.NKL_ORI_JPEG;
                }
                errorimage.completed = true;
                errorimage.errorMessage = service.serviceBinder
                        .getLabel(2);

                parsedimage = cache.getImageInfo(
                        TransferSettings.appDirectory,
                        0,
                        0);

                if (parsedimage != null) {
                    int tmpcount = parsedimage.retryCount;
                    datetime = parsedimage.pendingPath;
                    long now = System.currentTimeMillis();
                    // The elapsed time since the stored pendingPath timestamp is turned into whole
                    // hours.
                    now = now - BackgroundCameraController.parseTimestampMillis(datetime);
                    now = now / 1000L / 3600L;

                        /* 既に取り込みリトライ中の場合、リトライ回数をインクリメント */
                    if (now > 0) {
                        retcount = tmpcount + 1;
                    } else {
                        retcount = tmpcount;
                    }
                } else {
                    // With no earlier record, the retry count starts at 0.
                    retcount = 0;
                }
                errorimage.retryCount = retcount;
                cache.insertImageInfo(errorimage);
                cache.release();
            }
        }


        synchronized (this) {
            if ((autoTransferList != null) && (getAutoTransferCount() > 0)) {
                // The head entry is dropped after success or failure alike.
                autoTransferList.remove(0);
            }
        }
        this.transferStep = 1;
        this.transferPending = false;
        this.transferAborted = false;
        new StringBuilder("resCommonAutoGetImage getTotalFile:")
                .append(autoTransferCounts.thirdCount);
        new StringBuilder("resCommonAutoGetImage getTransferredFile:")
                .append(autoTransferCounts.firstCount);
        new StringBuilder("resCommonAutoGetImage getFailureFile:")
                .append(autoTransferCounts.secondCount);
    }

    /**
     * 取り込みモードを返す
     *
     * @return 取り込みモード
     */
    public int getManualTransferMode() {
        // Reads the mode of the head image, so a queued entry must exist; an empty or absent queue
        // throws.
        return manualTransferModes.get(0);
    }

    /**
     * 自動転送リスト
     *
     * @return 有無
     */
    public boolean hasAutoTransfers() {
        boolean bret = false;

        if (autoTransferList != null) {
            new StringBuilder("isAutoTransferList num:")
                    .append(getAutoTransferCount());
            // The count is read under the lock, but the null test above it is not.
            if (getAutoTransferCount() > 0) {
                bret = true;
            }
        }
        return bret;
    }

    /**
     * 自動転送リスト要求
     */
    public void requestAutoTransferList() {
        synchronized (this) {
            // The Message serves as an out-parameter: requestTransferList reports its status in
            // arg1. The lock is held through the camera request, so the other list methods wait
            // for it.
            Message msg = Message.obtain();
            msg.arg1 = 0;
            // カメラに転送リスト要求
            ListResult ssList = service.transferSession.requestTransferList(msg);
            // arg1 equal to 1 stores the new list. A list with total 29 raises
            // autoTransferListWait instead. Any other result keeps the current list.
            if (1 == msg.arg1) {
            /* 正常終了*/
                setAutoTransferList(ssList);
            } else if ((ssList != null) && (29 == ssList.total)) {
                service.autoTransferListWait = true;
            }
        }
    }

    /**
     * 自動転送の画像情報を返す
     *
     * @return 画像情報
     */
    public ValueHolder peekAutoTransfer() {
        ValueHolder ret = null;
        synchronized (this) {
            // The list must hold an entry when it is not null; callers check hasAutoTransfers
            // first, because an empty list throws here.
            ret = (autoTransferList != null) ? (autoTransferList.get(0).result) : (null);
        }
        return ret;
    }

    /**
     * 自動転送リストのサイズを返す
     *
     * @return リストのサイズ
     */
    public int getAutoTransferCount() {
        synchronized (this) {
            return (autoTransferList != null) ? (autoTransferList.size()) : (0);
        }
    }

    /**
     * 自動転送リストのクリア
     */
    public void clearAutoTransferList() {
        synchronized (this) {
            // Only the auto list is set to null; pendingTransferList still holds the last
            // ListResult.
            autoTransferList = null;
        }
    }

    /**
     * 現在の転送を中止する
     */
    public void cancelCurrentTransfer() {
        if (this.currentImageInfo != null) {
            BackgroundCameraController controller = service.transferSession;
            ValueHolder imageInfo = this.currentImageInfo;
            CommandSender sender = controller.ptpCommander;
            /* オペレーション34が利用可能なら中止コマンドを送信 */
            if (imageInfo != null && 1 == sender.dispatcher.isAvailable(34)) {
                Operation operation = sender.dispatcher.getCommandCode(34);
                CommandPayload payload = new CommandPayload(sender.sessionId,
                        34, operation, imageInfo);
                sender.dispatcher.enqueue(payload);
            }
        }
    }

    /**
     * ストレージ不足を通知
     */
    public void notifyStorageShortage() {
        // The user is told by broadcast when the app is in the foreground, and by a system
        // notification otherwise.
        if (service.isAppForeground()) {
            Intent intent = new Intent("act_service_notify_storage_shortage");
            intent.putExtra("act_service_key_message_id", 20030);
            intent.putExtra("act_service_key_ret", 1);
            service.sendBroadcast(intent);
        } else {
            /* 内部ストレージ不足通知処理(システム通知) */
            service.showNotification("act_service_notify_storage_shortage", (Object) null);
        }
        // Both paths raise the shortage flag and set the auto import preference to 0.
        service.storageShortage = true;
        service.setIntPref("act_key_auto_import_picture", 0);
    }

}
