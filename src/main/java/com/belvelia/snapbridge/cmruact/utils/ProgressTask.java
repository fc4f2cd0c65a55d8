/*
 * Shows a non-cancelable horizontal progress dialog while a worker thread calls a Stepper with
 * step numbers 0, 1, 2 and so on, advancing the bar once for each step that returns RUNNING. Any
 * other result, or an interrupt, ends the loop. The worker then dismisses the dialog and posts
 * onCancelled or onCompleted to the main looper.
 */
package com.belvelia.snapbridge.cmruact.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * ブロッキング処理を裏で動かしながら進行度インジケータを表示するモーダルダイアログ
 * @brief 長時間ブロッキング処理でのモーダルダイアログ表示を実現するユーティリティ
 */
public class ProgressTask {

    public interface Stepper {
        /**
         * @brief 処理を進行させる
         * @param step 処理ステップ (0 起点)
         * @return 処理状況
         * @see ProgressState
         */
        int step(int step);
    }

    public interface CompletionListener {
        /**
         * @brief 処理終了時に呼ばれる
         * @param success 成功時 true
         */
        void onCompleted(boolean success);

        /**
         * @brief キャンセル時に呼ばれる
         */
        void onCancelled();
    }

    static public final class ProgressState {
        public static final int RUNNING = 1;
        public static final int FINISHED = 2;
        public static final int CANCELLED = 3;

        private static final int[] ALL_STATES = { RUNNING, FINISHED, CANCELLED };

        protected ProgressState() {
        }
    }

    final public ProgressDialog dialog;
    final Handler handler;
    /**
     * Set by the first start call and never cleared, so an instance runs its stepper at most once.
     */
    Thread worker;
    Stepper task;
    CompletionListener listener;
    /**
     * Counts steps that returned RUNNING. With max 5 and a stepper returning RUNNING for steps 0
     * to 4 and FINISHED at 5, the bar ends full at 5.
     */
    int progress = 0;
    /**
     * Read by the worker after its loop to choose onCancelled over onCompleted.
     */
    boolean cancelled = false;

    /**
     * @brief キャンセルボタン用のリスナを作る
     * @param task 中断するタスク
     */
    public static DialogInterface.OnClickListener cancelListener(ProgressTask task) {
        return new ProgressCancelListener(task);
    }

    /**
     * @brief コンストラクタ
     * @param c コンテキスト
     * @param msg インジケータ上部に表示されるメッセージ
     * @param max 進行度インジケータの最大値
     */
    public ProgressTask(
        Context c,
        CharSequence msg,
        int max
    ) {
        // Bound to the context's main looper so listener callbacks run on the UI thread, not on
        // the worker.
        handler = new Handler(c.getMainLooper());
        dialog = new ProgressDialog(c);
        dialog.setMessage(msg);
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(max);
        dialog.incrementProgressBy(0);
        // Back presses and outside touches don't close the dialog, so it closes only when the
        // worker dismisses it.
        dialog.setCancelable(false);
        progress = 0;
    }

    /**
     * @brief 処理開始
     * @param task タスク
     * @param listener 終了通知リスナ
     */
    public void start(final Stepper task, final CompletionListener listener) {
        // A second start is ignored, even after the first run has finished.
        if (null != worker) {
            return;
        }
        this.task = task;
        this.listener = listener;
        dialog.show();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                int step = 0;
                // Stays CANCELLED if the thread is interrupted before the first step.
                int state = ProgressState.CANCELLED;

                while (false == Thread.currentThread().isInterrupted()) {
                    // A null stepper counts as CANCELLED and ends the loop at once.
                    state = (null != ProgressTask.this.task)
                        ? ProgressTask.this.task.step(step)
                        : ProgressState.CANCELLED;

                    if (ProgressState.RUNNING != state) {
                        break;
                    }

                    if (null != ProgressTask.this.task) {
                        ProgressTask.this.progress++;
                        ProgressTask.this.dialog.setProgress(ProgressTask.this.progress);
                    }
                    step++;
                }
                ProgressTask.this.dialog.dismiss();

                if (true == ProgressTask.this.cancelled) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != ProgressTask.this.listener) {
                                ProgressTask.this.listener.onCancelled();
                            }
                        }
                    });
                }
                else {
                    final boolean success = (state == ProgressState.CANCELLED);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != ProgressTask.this.listener) {
                                ProgressTask.this.listener.onCompleted(success);
                            }
                        }
                    });
                }
            }
        });
        worker.start();
    }

}
