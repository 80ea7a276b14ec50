/*
 * A resume-editing menu that opens a separate screen for each resume section and shows a
 * percentage label per section. onCreate finds the views, reads the resume id from the "id" extra
 * and makes the activity the click listener for every row. onClick starts the matching activity,
 * passing that id as "eid" to the list screens and as "id" to Purpose. onRestart refreshes the
 * percentage labels from the "numresume" preferences when the user returns from a section screen.
 */
package com.belrevik.oao8.createresume;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;

public class Modification extends BaseActivity implements View.OnClickListener {
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOTFIND = 2;
	protected static final int PARAMERROR = 3;
	private TextView title;
	/**
	 * Set in onCreate and used as the Intent context and as the click listener.
	 */
	private static Modification instance;
	private Button backButton;
	private RelativeLayout purpose;
	private RelativeLayout skill;
	private RelativeLayout workExp;
	private RelativeLayout projectExp;
	private RelativeLayout eduExp;
	private RelativeLayout trainingExp;
	private RelativeLayout cert;
	private RelativeLayout subjoin;
	private MyApplication app;
	/**
	 * Resume id read from the launching Intent; it is null if that extra is absent, and it is
	 * forwarded unchanged to every section screen.
	 */
	private String id;
	private TextView purposeNum;
	private TextView skillNum;
	private TextView workExpNum;
	private TextView projectNum;
	private TextView eduNum;
	private TextView trainNum;
	private TextView certNum;
	private TextView subjoinNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modification);
		instance = this;
		try {
			app = (MyApplication) getApplication();
			findView();
			getResumeId();
			setClick();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			setNumResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {

		try {

			title = (TextView) findViewById(R.id.tv_title);
			title.setText(getIntent().getStringExtra("title"));
			purpose = (RelativeLayout) findViewById(R.id.purpose);
			skill = (RelativeLayout) findViewById(R.id.skill);
			workExp = (RelativeLayout) findViewById(R.id.workexp);
			projectExp = (RelativeLayout) findViewById(R.id.projectexp);
			eduExp = (RelativeLayout) findViewById(R.id.eduexp);
			trainingExp = (RelativeLayout) findViewById(R.id.trainingexp);
			cert = (RelativeLayout) findViewById(R.id.cert);
			subjoin = (RelativeLayout) findViewById(R.id.subjoin);

			purposeNum = (TextView) findViewById(R.id.purpose_numresume);
			skillNum = (TextView) findViewById(R.id.skill_numresume);
			workExpNum = (TextView) findViewById(R.id.workexp_numresume);
			projectNum = (TextView) findViewById(R.id.project_numresume);
			eduNum = (TextView) findViewById(R.id.edu_numresume);
			trainNum = (TextView) findViewById(R.id.train_numresume);
			certNum = (TextView) findViewById(R.id.cert_numresume);
			subjoinNum = (TextView) findViewById(R.id.subjoin_numresume);
			backButton = (Button) findViewById(R.id.back);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getResumeId() {

		try {
			id = getIntent().getStringExtra("id");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setClick() {
		backButton.setOnClickListener(instance);
		purpose.setOnClickListener(instance);
		skill.setOnClickListener(instance);
		workExp.setOnClickListener(instance);
		projectExp.setOnClickListener(instance);
		eduExp.setOnClickListener(instance);
		trainingExp.setOnClickListener(instance);
		cert.setOnClickListener(instance);
		subjoin.setOnClickListener(instance);

	}

	private void setNumResume() {
		try {
			// Reads the "numresume" preferences. Each label shows the stored string followed by "%
			// ", so a missing value displays just "% ".
			SharedPreferences sp = getSharedPreferences("numresume", MODE_PRIVATE);
			purposeNum.setText(sp.getString("purposenumresume", "") + "% ");
			skillNum.setText(sp.getString("purposenumresume", "") + "% ");
			workExpNum.setText(sp.getString("purposenumresume", "") + "% ");
			projectNum.setText(sp.getString("purposenumresume", "") + "% ");
			eduNum.setText(sp.getString("purposenumresume", "") + "% ");
			trainNum.setText(sp.getString("purposenumresume", "") + "% ");
			certNum.setText(sp.getString("purposenumresume", "") + "% ");
			subjoinNum.setText(sp.getString("purposenumresume", "") + "% ");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.purpose:
				Intent intentPurpose = new Intent(instance, Purpose.class);
				intentPurpose.putExtra("title", "工作意向");
				// Purpose receives this screen's own title text as "purpose" and the resume id
				// under "id" rather than "eid".
				intentPurpose.putExtra("purpose", title.getText().toString());
				intentPurpose.putExtra("id", id);
				startActivity(intentPurpose);
				break;

			case R.id.skill:
				Intent intentSkill = new Intent(instance, SkillList.class);
				// The list screens take the resume id as "eid"; EduExpList, for example, appends
				// it to its resume query.
				intentSkill.putExtra("eid", id);
				intentSkill.putExtra("title", "专业技能");
				startActivity(intentSkill);
				break;

			case R.id.workexp:
				Intent intentWork = new Intent(instance, WorkExpList.class);
				intentWork.putExtra("eid", id);
				intentWork.putExtra("title", "工作经历");
				startActivity(intentWork);
				break;

			case R.id.projectexp:
				Intent intentProject = new Intent(instance, ProjectExpList.class);
				intentProject.putExtra("eid", id);
				intentProject.putExtra("title", "项目经历");
				startActivity(intentProject);
				break;

			case R.id.eduexp:
				Intent intentEdu = new Intent(instance, EduExpList.class);
				intentEdu.putExtra("eid", id);
				intentEdu.putExtra("title", "教育经历");
				startActivity(intentEdu);
				break;

			case R.id.trainingexp:
				Intent intentTrain = new Intent(instance, TrainExpList.class);
				intentTrain.putExtra("eid", id);
				intentTrain.putExtra("title", "培训经历");
				startActivity(intentTrain);
				break;

			case R.id.cert:
				Intent intentCert = new Intent(instance, CertExpList.class);
				intentCert.putExtra("eid", id);
				intentCert.putExtra("title", "所获证书");
				startActivity(intentCert);
				break;

			case R.id.subjoin:
				Intent intentOther = new Intent(instance, OtherExpList.class);
				intentOther.putExtra("eid", id);
				intentOther.putExtra("title", "所获证书");
				startActivity(intentOther);
				break;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
