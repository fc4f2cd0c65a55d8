/*
 * Helper that removes one entry from the front of a ListCommand's queue on each call and sends it
 * through the processor's connection, so repeated calls walk the list in order. It updates the
 * command's target, result, progress and state, and in one case the processor's state.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.ListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

import java.util.ArrayList;

/**
 * ステップ実行.<br />
 * 
 * エントリリストの次のコマンドを実行するヘルパークラス。
 * 
 */
final class StepRunner {

    /**
     * エントリリストの先頭を取り出し、要素があればコマンド送信を開始する.<br >
     * 1. リストに1つでも要素があれば実行.<br >
     * リストが空でフラグが立っている場合はプロセッサの状態を5にする.<br >
     * 
     * @param processor コマンド実行に使用するプロセッサ
     * @param command 対象コマンド
     * @return 実行しなければtrue、したらfalse
     */
    public static boolean run(com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor, ListCommand command) {
        boolean executed = false;

        ArrayList<com.belvelia.snapbridge.cmruact.communication.camera.parse.PropertyValues> entries = command.entries;
        boolean cancelRequested = command.enabled;

        // 1. 要素があれば、コマンド送信を開始したこととして扱う
        if (entries.size() > 0) {
            com.belvelia.snapbridge.cmruact.communication.camera.parse.PropertyValues property = entries.remove(0);
            ArrayList<Integer> properties = property.values;

            // An entry whose values list is empty is still removed, but nothing is sent. In that
            // case executed stays false and the caller sees the same result as for an empty queue.
            if (properties.size() > 0) {
                // Only the first value of the entry is sent. Any further values in it are
                // discarded together with the entry.
                int main = properties.get(0);
                ValueHolder holder = new ValueHolder(main);
                command.target = holder;

                int result = processor.connection.sendCommandWithData(4104, holder.value, 0, 0, 0, null);
                command.result = 4104;
                command.progress = result;
                command.state = 2;

                executed = true;
            }
        } else {
            if (cancelRequested) {
                processor.state = 5;
            }
        }

        return !executed;
    }
}
