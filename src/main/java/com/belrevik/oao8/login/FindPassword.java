/*
 * Empty activity whose behaviour comes entirely from BaseActivity.
 */
package com.belrevik.oao8.login;

import com.belrevik.oao8.util.BaseActivity;

public class FindPassword extends BaseActivity {

}
