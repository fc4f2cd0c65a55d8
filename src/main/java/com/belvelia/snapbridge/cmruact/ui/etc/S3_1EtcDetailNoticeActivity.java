/*
 * Shows one notice's title, date and link, reading all three from the private "noticeData" shared
 * preferences, and opens the link with ACTION_VIEW when the detail area is tapped. onCreate fills
 * the text views before attaching the click handler. The handler reads the link back from the body
 * view, so the text that view holds is what gets parsed as the URI. The action bar's home button
 * closes the screen.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.media.NoticeItem;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

public class S3_1EtcDetailNoticeActivity extends BaseActivity {

	TextView titleView = null;
	TextView dateView = null;
	TextView bodyView = null;

	NoticeItem helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.s3_1_etc_detail_notice);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.I_4686);

		helper = new NoticeItem();

		titleView = (TextView)findViewById(R.id.noticeTitle);
		dateView = (TextView)findViewById(R.id.noticeDate);
		bodyView = (TextView)findViewById(R.id.noticeBody);

		// A missing key falls back to an empty string, so that view shows nothing.
		SharedPreferences data = getSharedPreferences("noticeData", MODE_PRIVATE);
		titleView.setText(data.getString("title", ""));
		dateView.setText(data.getString("date", ""));
		bodyView.setText(data.getString("url", ""));

		RelativeLayout base = (RelativeLayout) findViewById(R.id.noticeDetail);
		base.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				// The body view holds the stored "url" value, so the URI is built from that value
				// as displayed.
				Uri uri = Uri.parse(bodyView.getText().toString());

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				startActivity(intent);
			}
		});


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without adding any items, so the options menu has no entries.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Finishing here still lets the call fall through to the superclass handler below.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
