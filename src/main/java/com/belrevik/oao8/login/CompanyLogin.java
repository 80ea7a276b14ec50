/*
 * Fragment login form that inflates the userlogin layout and routes clicks on its login button to
 * onClick. The entered name and password are compared with fixed strings. A match opens
 * MainActivity; any other input shows a toast saying the account or password is wrong and asking
 * the user to re-enter it.
 */
package com.belrevik.oao8.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belrevik.oao8.phpyun.MainActivity;
import com.belrevik.oao8.phpyun.R;

public class CompanyLogin extends Fragment implements View.OnClickListener {

	private Button loginButton, registerButton;
	private EditText nameEditText, passwordEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.userlogin, container, false);
		findView(view);
		// Only the login button is registered with this listener, so the default branch in onClick
		// covers any other view that is passed in.
		loginButton.setOnClickListener(this);
		return view;
	}

	private void findView(View view) {
		loginButton = (Button) view.findViewById(R.id.b_login);
		nameEditText = (EditText) view.findViewById(R.id.et_name);
		passwordEditText = (EditText) view.findViewById(R.id.et_password);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.b_login:
				String name = nameEditText.getText().toString();
				String password = passwordEditText.getText().toString();
				// The comparison is exact and case-sensitive with no trimming, so "admin " with a
				// trailing space fails.
				if (name.equals("admin") && password.equals("admin")) {
					Intent intent = new Intent(getActivity(), MainActivity.class);
					startActivity(intent);
					break;
				} else {
					Toast.makeText(getActivity(), "您输入的账号或密码错误，请重新输入", Toast.LENGTH_LONG).show();
					break;
				}

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
