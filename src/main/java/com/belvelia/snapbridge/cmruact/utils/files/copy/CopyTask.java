/*
 * Defines a copy lifecycle as a Runnable. run calls prepare, copyData, cleanup and finish in that
 * order on the calling thread, and subclasses supply each step.
 */
package com.belvelia.snapbridge.cmruact.utils.files.copy;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * コピーの実処理を実行するクラス.
 */
public abstract class CopyTask implements Runnable {

    /** ログ出力用. */
    private static final String tag = "b";
    /** コピー状態の更新通知受け取り者. */
    final Set<CopyListener> listeners = Collections.synchronizedSet(new HashSet<CopyListener>());

    /**
     * コピー状態の更新通知受け取り者を追加.
     *
     * @param listener 追加するリスナー
     */
    public final synchronized void addListener(final CopyTask.CopyListener listener) {
        this.listeners.add(listener);
    }

    protected abstract void prepare();

    protected abstract void finish(final boolean result);

    protected abstract boolean copyData();

    protected abstract void cleanup();

    /**
     * cleanup runs before finish, so streams are closed before listeners hear the result; finish
     * receives copyData's boolean unchanged.
     */
    @Override
    public void run() {
        prepare();
        final boolean result = copyData();
        cleanup();
        finish(result);
    }

    /**
     * コピー状態の更新通知を受け取るコールバック.
     */
    public interface CopyListener {

        /**
         * コピー処理完了通知.
         *
         * @param result 処理結果
         */
        void onFinished(boolean result);

    }

}
