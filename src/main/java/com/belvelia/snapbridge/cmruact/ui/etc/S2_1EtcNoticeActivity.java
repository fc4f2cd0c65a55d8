/*
 * Shows notices in a ListView, filling the public static notices list with five sample rows from
 * the notice array on each onCreate. Tapping a row reads it by position through a NoticeAdapter
 * and stores its date, title and link under "date", "title" and "url" in the private "noticeData"
 * preferences. It then starts S3_1EtcDetailNoticeActivity with an intent that carries no extras.
 * The action bar's unread action opens a popup: its release button empties notices and closes the
 * screen, while its cancel button only closes the popup.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvelia.snapbridge.cmruact.media.NoticeAdapter;
import com.belvelia.snapbridge.cmruact.media.NoticeItem;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.settings.PopupHelper;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

/**
 * S2_1etc通知画面のviewActivity
 */
public class S2_1EtcNoticeActivity extends BaseActivity {
    private ListView noticeListView=null;// お知らせ一覧ListView
    /**
     * Each row holds date, title and link in that order, matching the indexes 0, 1 and 2 read in
     * onCreate.
     */
    private final String notice[][] = {// テストお知らせデータ配列
            {"2015/10/1","お知らせサンプル","http://vendor.example/"},
        {"2015/10/12","お知らせサンプル　カメラの使い方","http://vendor.example/"},
            {"2015/12/1","お知らせサンプル　年末年始休業について","http://vendor.example/"},
            {"2016/1/1","お知らせサンプル　TEST","http://vendor.example/"},
            {"2016/2/4","お知らせサンプル　カメラの使用例","http://vendor.example/"}
    };
    private PopupHelper popupHelper = null;//ポップアップヘルパー
    private Dialog popupDialog = null;//ポップアップダイアログ
    /**
     * Static, so it outlives this activity and is replaced with a fresh list on every onCreate;
     * clearing it from the popup affects every reader of the field.
     */
    public static ArrayList<NoticeItem> notices;
    /**
     * Holds this activity for the anonymous listeners, which need it as a Context for intents,
     * adapters and the popup.
     */
    private Activity activity = null;

  @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_1_etc_notice);// 画面の表示
      // actionbar作る
      ActionBar actionBar= getActionBar();
      // getActionBar is dereferenced directly, so the theme must provide an action bar.
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setTitle(R.string.I_4686);
        //ポップアップ準備
        popupDialog = new Dialog(this);
        // The no-title feature is requested before anything shows the dialog, since Android
        // accepts window features only before content is set.
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupHelper = new PopupHelper();
        //ActivityとAdapterの為にコンテキストを渡す
        activity = this;
      //リストにデータをいれる
      notices = new ArrayList<NoticeItem>();
      // The bound 5 is tied to the row count of notice: extra rows would be skipped, and fewer
      // rows would throw ArrayIndexOutOfBoundsException.
      for (int i = 0; i < 5; i++){
        NoticeItem notice1 = new NoticeItem();
        notice1.date = notice[i][0];
        notice1.title = notice[i][1];
        notice1.link = notice[i][2];
        notices.add(notice1);
      }
      //ListViewに紐付け
      noticeListView = (ListView) findViewById(R.id.noticeListView);
      //Adapterの作成
      NoticeAdapter adapter = new NoticeAdapter(this);
      //Adapterをセット
      noticeListView.setAdapter(adapter);
      //リストの選択
        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //次ページへ遷移
                Intent intent = new Intent(activity, S3_1EtcDetailNoticeActivity.class);
                //クリックした行のデータ
                NoticeItem item = new NoticeItem();
                // The tapped row is taken by position from a new NoticeAdapter rather than from
                // parent.
                NoticeAdapter adapter = new NoticeAdapter(activity);
                item = (NoticeItem) adapter.getItem(position);
              SharedPreferences sharedPreferences = getSharedPreferences("noticeData", Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = sharedPreferences.edit();
              editor.putString("date",item.date);
              editor.putString("title",item.title);
              editor.putString("url",item.link);
              // commit writes synchronously, so the values are stored before the detail activity
              // starts.
              editor.commit();
                startActivity(intent);
            }
        });
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// if this activity has specific menu, return true
		//specific menuがあれば呼び出し。アクションバーにも表示される。
		getMenuInflater().inflate(R.menu.unread_notice_actionbar, menu);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ActionBar Back Button
        //アクションバーのボタンがセレクトされたか判定
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();//このactivityを終了
        } else if (id == R.id.action_unread) {
            //既読機能
            //ポップアップメニューを開く
            //リソースIDセット
            PopupHelper.showPopup(popupDialog, R.layout.unread_menu_popup, R.id.unreadMenuPopup, activity);
            bindPopupButton(R.id.releaseUnreadBtn);
            bindPopupButton(R.id.unreadCancel);
        }
        // Both branches still fall through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * ポップアップボタン押下の処理
     * 押した先のボタンIDで場合分け
     */
    private void bindPopupButton(final int buttonId) {
        // The id must be in the popup's current layout; findViewById returns null otherwise, and
        // setOnClickListener would then throw.
        View v = popupDialog.findViewById(buttonId);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel and any unlisted id only cancel the popup; the release button empties the
                // shared notices list, cancels the popup and finishes the activity.
                switch (buttonId) {
                    case R.id.unreadCancel:
                        popupDialog.cancel();
                        break;
                    case R.id.releaseUnreadBtn:
                        //既読処理
                        notices.clear();
                        //ポップアップダイアログを閉じる
                        popupDialog.cancel();
                        finish();
                        break;
                    default:
                        popupDialog.cancel();
                }
            }
        });
    }

}
