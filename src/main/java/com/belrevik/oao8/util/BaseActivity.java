/*
 * Gives activities a shared options menu and shared back-key and menu-key handling, and registers
 * each one with ExitApplication when it is created. The options menu opens the main screen, the
 * person center or login (depending on a saved login flag), or more options. Back shows a toast on
 * the first press and calls ExitApplication.exit only on a second press within two seconds. The
 * menu key toggles the pop popup, which this class never assigns.
 */
package com.belrevik.oao8.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.belrevik.oao8.center.PersonCenter;
import com.belrevik.oao8.login.Login;
import com.belrevik.oao8.more.MoreOptions;
import com.belrevik.oao8.phpyun.MainActivity;
import com.belrevik.oao8.phpyun.R;

public class BaseActivity extends Activity {
    /**
     * Popup toggled by the menu key and shown at the bottom of view; while null, the menu key gets
     * default handling.
     */
    PopupWindow pop;

    View view;
    private static BaseActivity instance;

    /**
     * 必须在 Activity 的 onCreate 方法中调用，才能保证退出是整个应用的退出。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            registerForExit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    /**
     * Exceptions are printed and swallowed, so onCreate finishes even if registration with
     * ExitApplication fails.
     */
    private void registerForExit() {
        try {
            ExitApplication.getInstance().addActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.item01:
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    break;
                case R.id.item02:
                    // A missing state key reads as false, so a user with no saved flag is treated
                    // as logged out.
                    SharedPreferences sp = getSharedPreferences("loginstate",
                            Context.MODE_PRIVATE);
                    boolean state = sp.getBoolean("state", false);
                    if (state) {
                        Intent intent1 = new Intent(BaseActivity.this,
                                PersonCenter.class);
                        startActivity(intent1);
                        overridePendingTransition(R.anim.fade, R.anim.hold);
                    } else {
                        // 跳转至用户登录界面
                        Intent intent2 = new Intent(BaseActivity.this,
                                Login.class);
                        // commit() writes location=1 synchronously, so the value is stored before
                        // Login is started.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("location", 1);
                        editor.commit();
                        startActivity(intent2);
                        overridePendingTransition(R.anim.fade, R.anim.hold);
                    }
                    break;
                case R.id.item03:
                    Intent intent3 = new Intent(BaseActivity.this,
                            MoreOptions.class);
                    startActivity(intent3);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always exceed 2000 ms and show it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for back and for menu with a popup, so those key presses are consumed.
        boolean flag = true;

        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            try {
                // Example: a toast at t=10000 sets exitTime=10000; a press at 11500 gives 1500,
                // which is not over 2000, so the app exits; a press at 12500 gives 2500, so the
                // toast shows again and exitTime resets.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    System.out.println("xxxxxxxxxxxx" + (System.currentTimeMillis() - exitTime));
                    Toast.makeText(getApplicationContext(), "再按一次退出程序",
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    System.out.println("yyyyyyyyyy" + (System.currentTimeMillis() - exitTime));
                    ExitApplication.getInstance().exit(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (pop == null) return super.onKeyDown(keyCode, event);
            try {
                if (!pop.isShowing()) {
                    pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                } else {
                    pop.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Other keys get default handling; back always reports handled, menu when it has its popup.
            flag = super.onKeyDown(keyCode, event);

        }
        return flag;
    }

}
