/*
 * Runs a camera settings screen with two selectable values, ids 57189 and 57190. The values are
 * taken from SettingIds.BUTTON_CONTROL_VALUES and SettingIds.LCD_AUTOMATIC_EXTINCTION_VALUES and
 * shown in their rows. Tapping a row opens that setting's own detail activity, and
 * processNextRequest runs on every resume.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public class T3_20MovieRecordingSettingActivity
  extends SettingBaseActivity
  implements View.OnClickListener
{
  private ActionBar actionBar = null;
  
  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    // The button control row opens T4_19ButtonControlActivity and the LCD row opens
    // T4_20LCDAutomaticExtinctionActivity; other views are ignored.
    if (id != R.id.set_button_control)
    {
      if (id == R.id.set_lcd_automatic_extinction) {
        startActivity(new Intent(this, T4_20LCDAutomaticExtinctionActivity.class));
      }
    }
    else {
      startActivity(new Intent(this, T4_19ButtonControlActivity.class));
    }
  }
  
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.t3_20_movie_recording_setting);
    actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    actionBar.setTitle(R.string.I_5138);
    // The two ids match the two items below in the same order.
    deviceIds = new int[] { 57189, 57190 };
    // The anonymous list subclass looks up the views in its initializer, which only works because
    // setContentView has already run.
    items = new ArrayList<SettingBaseActivity.SettingItem>()
    {
      {
        add(new SettingBaseActivity.SettingItem(57189, 3, SettingIds.BUTTON_CONTROL_VALUES, true,
            findViewById(R.id.set_button_control),
            findViewById(R.id.set_button_control_separator),
            findViewById(R.id.button_control_value)));
        add(new SettingBaseActivity.SettingItem(57190, 3, SettingIds.LCD_AUTOMATIC_EXTINCTION_VALUES, true,
            findViewById(R.id.set_lcd_automatic_extinction),
            findViewById(R.id.set_lcd_automatic_extinction_separator),
            findViewById(R.id.lcd_automatic_extinction_value)));
      }
    };
    mode = 0;
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Item id 16908332 finishes the screen, and the item is still passed on to super.
    if (item.getItemId() == 16908332) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // processNextRequest runs each time the screen resumes, including on return from either detail
    // activity.
    processNextRequest();
  }
}
