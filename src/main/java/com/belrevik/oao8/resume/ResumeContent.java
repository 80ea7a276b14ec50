/*
 * Shows one résumé, identified by the "tid" intent extra, in an activity that opens only a
 * progress dialog at first. A background thread fetches every section through NetPerform and
 * stores the results in fields, then posts SUCCESS or FAIL to the handler. On SUCCESS the UI
 * thread inflates the layout, then in order looks up views (findView), attaches click listeners
 * (setClick), hides empty sections (setShow) and fills the rest (setAll). Coded values are turned
 * into display text through the DBManager's query lookups. Each section header then toggles its
 * content between visible and gone when tapped.
 */
package com.belrevik.oao8.resume;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.resumeadapter.CertAdapter;
import com.belrevik.oao8.resumeadapter.EduexpAdapter;
import com.belrevik.oao8.resumeadapter.OtherAdapter;
import com.belrevik.oao8.resumeadapter.ProjectExpAdapter;
import com.belrevik.oao8.resumeadapter.SkillAdapter;
import com.belrevik.oao8.resumeadapter.TrainAdapter;
import com.belrevik.oao8.resumeadapter.WorkExpAdapter;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示简历内容
 */
public class ResumeContent extends BaseActivity implements View.OnClickListener {

	/**
	 * Loading dialog shown in onCreate; it is cancelled on every handled message before the page
	 * is filled or closed.
	 */
	private CustomProgressDialog pro;
	private static final String TAG = "ResumeContent";
	/**
	 * Set to the current activity in onCreate. The handler, runnable, adapters and click
	 * registration all use it as the Context and listener.
	 */
	private static ResumeContent instance;
	/**
	 * Message codes for the handler. This class itself sends only SUCCESS and FAIL; NOTFIND and
	 * PARAMERROR are handled if they arrive.
	 */
	protected static final int SUCCESS = 1;
	protected static final int NOTFIND = 2;
	protected static final int PARAMERROR = 3;
	protected static final int FAIL = 0;

	MyApplication app;

	/**
	 * Loaded into pasteWebView by setPaste. Nothing in this class assigns it.
	 */
	String docBody = null;

	/**
	 * Created in onCreate and closed in onDestroy. It turns the coded values in rpi and the skill
	 * list into display text.
	 */
	private DBManager manager;

	private Button backButton;

	// 显示简历内容一级标题
	private LinearLayout personInfo;
	private LinearLayout jobPurpose;
	private LinearLayout pasteLayout;
	private LinearLayout workExp;
	private LinearLayout project;
	private LinearLayout eduExp;
	private LinearLayout specialtySkill;
	private LinearLayout cert;
	private LinearLayout train;
	private LinearLayout other;
	private LinearLayout link;
	// 显示内容
	private LinearLayout personContent;
	private LinearLayout purposeContent;
	private LinearLayout otherContent;
	private LinearLayout linkContent;
	private WebView pasteWebView;
	private LinearLayout personLayout;
	private LinearLayout purposeLayout;
	private LinearLayout pasteLayout2;
	private LinearLayout workExpLayout;
	private LinearLayout projectExpLayout;
	private LinearLayout eduExpLayout;
	private LinearLayout specialtyLayout;
	private LinearLayout certLayout;
	private LinearLayout trainLayout;
	private LinearLayout otherLayout;
	private LinearLayout linkLayout;
	private ImageView personImage;
	private ImageView jobImage;
	private ImageView pasteImage;
	private ImageView workExpImage;
	private ImageView projectImage;
	private ImageView eduExpImage;
	private ImageView skillImage;
	private ImageView certImage;
	private ImageView trainImage;
	private ImageView otherImage;
	private ImageView linkImage;
	private TextView title;
	private TextView age;
	private TextView native1;
	private TextView residence;
	private TextView phoneTextView;
	private TextView emailTextView;
	private TextView qQTextView;
	private TextView mobileTextView;
	private TextView salary;
	private TextView jobType;
	private TextView jobAddress;
	private TextView description;
	private TextView edu;
	private TextView exp;
	private TextView sex;
	private TextView name;
	private NoScrollListView skillListView;
	private NoScrollListView trainListView;
	private NoScrollListView workExplist;
	private NoScrollListView projectExpList;
	private NoScrollListView eduExpList;
	private NoScrollListView certListView;
	private NoScrollListView otherListView;
	private TextView other_titel;
	private TextView other_describe;
	private TextView report;
	private TextView hy;
	private TextView job_classId;
	private TextView resumeName;
	/**
	 * Assigned on the worker thread by runnable and read by the UI-thread setters only after
	 * SUCCESS has been handled. Its getDoc value also decides whether the attachment section is
	 * shown.
	 */
	ResumePersonInfo rpi;
	// 各个替换模块的存储容器
	List<ResumeSkillInfo> skillList = new ArrayList<ResumeSkillInfo>();
	/**
	 * Like skillList above, each section list starts empty and is replaced as a whole by the
	 * background fetch. setShow hides a section whose list is null or empty.
	 */
	List<ResumeWorkInfo> workList = new ArrayList<ResumeWorkInfo>();
	List<ProjectInfo> projectList = new ArrayList<ProjectInfo>();
	List<EduInfo> eduList = new ArrayList<EduInfo>();
	List<TrainInfo> trainList = new ArrayList<TrainInfo>();
	List<CertInfo> certList = new ArrayList<CertInfo>();
	protected List<OtherInfo> otherList = new ArrayList<OtherInfo>();

	/**
	 * Created during field initialisation, so messages are handled on the thread that builds the
	 * activity. All view work after the background fetch goes through here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					// The real layout is inflated only now, so the views that findView looks up
					// exist only after data has arrived. findView must run before setClick and the
					// setters, or those fields are still null.
					setContentView(R.layout.resumecontent);
					findView();
					setClick();
					setShow();
					setAll();
					// The dialog is closed after the content is set, so the user never sees a
					// half-filled page.
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FAIL:
					// 没有该简历或参数不全时 NetPerform 已提示并结束本页
					if (!isFinishing()) {
						Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_LONG).show();
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					// Each failure branch closes the page after its toast. Only FAIL first checks
					// isFinishing, because the page may already be closing.
					finish();
					break;
				case NOTFIND:
					Toast.makeText(instance, "对不起，没有查到该简历", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					finish();
					break;
				case PARAMERROR:
					Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					finish();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		// Must be assigned before the dialog is created and the thread starts, since both, and
		// every later message, use it.
		instance = this;
		try {
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("载入中，请稍后");
			pro.show();
			// The network calls run off the UI thread. Their results come back only through
			// handler messages.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 通过网络从服务器端获取数据
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The sections are fetched one after another with the same tid. An exception from
				// any call skips all later fetches and sends FAIL instead of SUCCESS.
				rpi = NetPerform.getResumePersonInfo(getIntent().getStringExtra(
						"tid"), instance);
				skillList = NetPerform.getResumeSkill(
						getIntent().getStringExtra("tid"), instance);
				workList = NetPerform.getResumeWork(
						getIntent().getStringExtra("tid"), instance);
				projectList = NetPerform.getProjectList(
						getIntent().getStringExtra("tid"), instance);
				eduList = NetPerform.getEduList(
						getIntent().getStringExtra("tid"), instance);
				trainList = NetPerform.getTrainList(
						getIntent().getStringExtra("tid"), instance);
				certList = NetPerform.getCertList(
						getIntent().getStringExtra("tid"), instance);
				otherList = NetPerform.getOtherList(
						getIntent().getStringExtra("tid"), instance);
				// Sent only after all eight fetches return without throwing. An empty or null list
				// still counts as success.
				handler.sendEmptyMessage(SUCCESS);
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Wrapped in a try so a missing or failed manager does not break activity teardown.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 总体到Layout的映射
	 */
	private void getAllLayout() {
		try {
			personInfo = (LinearLayout) findViewById(R.id.personinfo);
			jobPurpose = (LinearLayout) findViewById(R.id.purpose);
			pasteLayout = (LinearLayout) findViewById(R.id.paste);
			workExp = (LinearLayout) findViewById(R.id.workexp);
			project = (LinearLayout) findViewById(R.id.project);
			eduExp = (LinearLayout) findViewById(R.id.eduexp);
			specialtySkill = (LinearLayout) findViewById(R.id.specialtyskill);
			cert = (LinearLayout) findViewById(R.id.cert);
			train = (LinearLayout) findViewById(R.id.train);
			other = (LinearLayout) findViewById(R.id.other);
			link = (LinearLayout) findViewById(R.id.link);
			// Content containers are looked up along with the section headers, so findView gets
			// both from one call.
			getLayoutContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getLayoutContent() {
		try {
			pasteWebView = (WebView) findViewById(R.id.pastewebview);
			personContent = (LinearLayout) findViewById(R.id.person_content);
			purposeContent = (LinearLayout) findViewById(R.id.purpose_content);
			otherContent = (LinearLayout) findViewById(R.id.other);
			linkContent = (LinearLayout) findViewById(R.id.link_content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示当前简历中包含的模块，若无则隐藏
	 */
	private void setShow() {
		try {
			// The visibility of each list-based section follows its data. For example, an empty
			// certList hides the cert header layout.
			setSingleShow(workList, workExp);
			setSingleShow(projectList, project);
			setSingleShow(eduList, eduExp);
			setSingleShow(skillList, specialtySkill);
			setSingleShow(certList, cert);
			setSingleShow(trainList, train);
			setSingleShow(otherList, other);
			// A doc value of "0" hides the attachment section. Any other value leaves it visible.
			// A null rpi or doc throws and is printed after the list sections have already been
			// handled.
			if (rpi.getDoc().equals("0")) {
				pasteLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示不同模块
	 * 
	 * @param list
	 *            模块容器
	 * @param layout
	 *            模块布局
	 */
	private void setSingleShow(List<?> list, LinearLayout layout) {
		try {
			// Sections are only ever hidden here, never made visible again. A non-empty list
			// leaves the layout as it was inflated.
			if (list == null || list.size() < 1) {
				layout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取开关映射的布局
	 */
	private void getImageLayout() {
		try {
			personLayout = (LinearLayout) findViewById(R.id.person_image_layout);
			purposeLayout = (LinearLayout) findViewById(R.id.purpose_image_layout);
			pasteLayout2 = (LinearLayout) findViewById(R.id.paste_image_layout);
			workExpLayout = (LinearLayout) findViewById(R.id.workexp_image_layout);
			projectExpLayout = (LinearLayout) findViewById(R.id.projectexp_image_layout);
			eduExpLayout = (LinearLayout) findViewById(R.id.eduExp_image_layout);
			specialtyLayout = (LinearLayout) findViewById(R.id.specialty_image_layout);
			certLayout = (LinearLayout) findViewById(R.id.cert_image_layout);
			trainLayout = (LinearLayout) findViewById(R.id.train_image_layout);
			otherLayout = (LinearLayout) findViewById(R.id.other_image_layout);
			linkLayout = (LinearLayout) findViewById(R.id.link_image_layout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取开关
	 */
	private void getAllSwitch() {
		try {
			personImage = (ImageView) findViewById(R.id.personinfo_on_off);
			jobImage = (ImageView) findViewById(R.id.personjob_on_off);
			pasteImage = (ImageView) findViewById(R.id.paste_on_off);
			workExpImage = (ImageView) findViewById(R.id.personexp_on_off);
			projectImage = (ImageView) findViewById(R.id.project_on_off);
			eduExpImage = (ImageView) findViewById(R.id.eduexp_on_off);
			skillImage = (ImageView) findViewById(R.id.skill_on_off);
			certImage = (ImageView) findViewById(R.id.certificate_on_off);
			trainImage = (ImageView) findViewById(R.id.train_on_off);
			otherImage = (ImageView) findViewById(R.id.other_on_off);
			linkImage = (ImageView) findViewById(R.id.link_on_off);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setClick() {
		try {
			// The activity is the single listener for the back button and all eleven header
			// toggles. onClick tells them apart by view id.
			backButton.setOnClickListener(instance);
			personLayout.setOnClickListener(instance);
			pasteLayout2.setOnClickListener(instance);
			purposeLayout.setOnClickListener(instance);
			workExpLayout.setOnClickListener(instance);
			projectExpLayout.setOnClickListener(instance);
			eduExpLayout.setOnClickListener(instance);
			specialtyLayout.setOnClickListener(instance);
			certLayout.setOnClickListener(instance);
			trainLayout.setOnClickListener(instance);
			otherLayout.setOnClickListener(instance);
			linkLayout.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * backButton is looked up here, so this must run before setClick or registering the listener
	 * fails and is caught.
	 */
	private void getOwn() {
		try {
			backButton = (Button) findViewById(R.id.back);
			title = (TextView) findViewById(R.id.tv_title);
			name = (TextView) findViewById(R.id.name);
			sex = (TextView) findViewById(R.id.sex);
			exp = (TextView) findViewById(R.id.exp);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setOwn() {
		try {
			name = (TextView) findViewById(R.id.name);
			title.setText(getIntent().getStringExtra("title"));
			// Sex and experience are stored as codes and shown through the "user" lookup table.
			// title comes straight from the "title" intent extra.
			sex.setText(manager.query(rpi.getSex(), "user"));
			exp.setText(manager.query(rpi.getExp(), "user"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取个人信息
	 */
	private void getPersonInfo() {
		try {
			age = (TextView) findViewById(R.id.birthday);
			native1 = (TextView) findViewById(R.id.native1);
			residence = (TextView) findViewById(R.id.residence);
			description = (TextView) findViewById(R.id.description);
			edu = (TextView) findViewById(R.id.edu);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置个人信息
	 */
	private void setPersonInfo() {
		System.out.println(rpi.getName()+"kkkkkkkkkkkkkkkkkkkkkk");
		try {
			name.setText(rpi.getName());
			age.setText(rpi.getBirthday());
			native1.setText(rpi.getDomicile());
			residence.setText(rpi.getAddress());
			// Education is a code shown through the "user" table. The other personal fields are
			// shown as stored in rpi.
			edu.setText(manager.query(rpi.getEdu(), "user"));
			description.setText(rpi.getDescription());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取求职期望
	 */
	private void getJobPurpose() {
		try {
			hy = (TextView) findViewById(R.id.hy);
			jobAddress = (TextView) findViewById(R.id.jobaddress);
			jobType = (TextView) findViewById(R.id.type);
			salary = (TextView) findViewById(R.id.salary);
			report = (TextView) findViewById(R.id.report);
			job_classId = (TextView) findViewById(R.id.job_classid);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置求职期望
	 */
	private void setJobPurpose() {
		try {
			// Each code is looked up in its own table: "industry" for hy, "function" for
			// each id of job_classid, and "user" for salary, type and report.
			hy.setText(manager.query(rpi.getHy(), "industry"));
			jobAddress.setText(rpi.getAddress());
			jobType.setText(manager.query(rpi.getType(), "user"));
			salary.setText(manager.query(rpi.getSalary(), "user"));
			report.setText(manager.query(rpi.getReport(), "user"));
			// job_classid is a comma-separated list of codes. Each is looked up in "function" and
			// rejoined with commas. For example, "12,15" becomes "A,B," before the trim. A null
			// job_classid throws after the other fields are set, leaving this text unset.
			String[] classIds = rpi.getJob_classid().split(",");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < classIds.length; i++) {
				sb.append(manager.query(classIds[i], "function")).append(",");
			}
			// Removes the trailing comma added by the loop. Since split always returns at least
			// one element, the buffer is never empty here.
			sb.deleteCharAt(sb.length() - 1);
			job_classId.setText(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置附件
	 */
	private void setPaste() {
		try {
			// loadData renders the string as inline HTML in the WebView with UTF-8 text, with no
			// separate base URL or page load.
			pasteWebView.loadData(docBody, "text/html;charset=UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取工作经验
	 */
	private void getWorkExp() {
		try {
			workExplist = (NoScrollListView) findViewById(R.id.workexplist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置工作经验
	 */
	private void setWorkExp() {
		try {
			// Each list section gets a new adapter over the list fetched for it. NoScrollListView
			// is used so the lists sit inside the page's layout.
			workExplist.setAdapter(new WorkExpAdapter(workList, instance));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取项目经验
	 */
	private void getProjectExp() {
		try {
			projectExpList = (NoScrollListView) findViewById(R.id.projectlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置项目经验
	 */
	private void setProjectExp() {
		try {
			projectExpList
					.setAdapter(new ProjectExpAdapter(projectList, instance));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取教育经验
	 */
	private void getEduExp() {
		try {
			eduExpList = (NoScrollListView) findViewById(R.id.eduexplist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置教育经验
	 */
	private void setEduExp() {
		try {
			eduExpList.setAdapter(new EduexpAdapter(eduList, instance));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取技能
	 */
	private void getSkill() {
		try {
			skillListView = (NoScrollListView) findViewById(R.id.optionList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置技能
	 */
	private void setSkill() {
		try {
			// Unlike the other adapters, the skill adapter also receives the DBManager, for
			// turning its codes into text.
			skillListView.setAdapter(new SkillAdapter(skillList, instance,
					manager));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取证书
	 */
	private void getCert() {
		try {
			certListView = (NoScrollListView) findViewById(R.id.certlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置证书
	 */
	private void setCert() {
		try {
			certListView.setAdapter(new CertAdapter(certList, instance));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取培训经历
	 */
	private void getTrain() {
		try {
			trainListView = (NoScrollListView) findViewById(R.id.trainlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置培训经历
	 */
	private void setTrain() {
		try {
			trainListView.setAdapter(new TrainAdapter(trainList, instance));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取其他模块
	 */
	private void getOther() {
		try {
			otherListView = (NoScrollListView) findViewById(R.id.otherlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置其他模块
	 */
	private void setOther() {
		try {
			otherListView.setAdapter(new OtherAdapter(instance, otherList));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取联系方式
	 */
	private void getLink() {
		try {
			mobileTextView = (TextView) findViewById(R.id.mobile);
			phoneTextView = (TextView) findViewById(R.id.phone);
			emailTextView = (TextView) findViewById(R.id.email);
			qQTextView = (TextView) findViewById(R.id.qq);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置联系方式
	 */
	private void setLink() {
		try {
			// Only the mobile number and email are filled from rpi.
			mobileTextView.setText(rpi.getTelphone());
			emailTextView.setText(rpi.getEmail());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 映射
	 */
	private void findView() {
		// All lookups run on the freshly inflated layout. Because each helper catches its own
		// exceptions, a missing view in one section does not stop the lookups for later sections.
		getOwn();
		getAllLayout();
		getImageLayout();
		getAllSwitch();
		getPersonInfo();
		getJobPurpose();
		getWorkExp();
		getProjectExp();
		getEduExp();
		getSkill();
		getCert();
		getTrain();
		getOther();
		getLink();
	}

	/**
	 * 设置多项Item
	 */
	private void setAll() {
		// Fills every section regardless of setShow, so hidden sections still get data. Each
		// setter fails on its own without stopping the others.
		setOwn();
		setPersonInfo();
		setJobPurpose();
		setPaste();
		setWorkExp();
		setProjectExp();
		setEduExp();
		setSkill();
		setCert();
		setTrain();
		setOther();
		setLink();
	}

	/**
	 * 开关效果设置
	 * 
	 * @param v
	 *            ，开关的View
	 */
	private void setImageClick(View v, ImageView i) {
		try {
			// Acts as a two-state toggle. VISIBLE becomes GONE with the packup icon, and GONE
			// becomes VISIBLE with the spread icon. An INVISIBLE view is left unchanged.
			if (v.getVisibility() == View.VISIBLE) {
				v.setVisibility(View.GONE);
				i.setImageResource(R.drawable.packup);
			} else if (v.getVisibility() == View.GONE) {
				v.setVisibility(View.VISIBLE);
				i.setImageResource(R.drawable.spread);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开关监听
	 */
	@Override
	public void onClick(View v) {
		try {
			// Each header id maps to its content view and arrow icon. For example, tapping
			// cert_image_layout toggles certListView and certImage.
			switch (v.getId()) {
			case R.id.person_image_layout:// 显示切换个人信息
				setImageClick(personContent, personImage);
				break;
			case R.id.purpose_image_layout:// 求职期望切换
				setImageClick(purposeContent, jobImage);
				break;
			case R.id.paste_image_layout:// 当前简历附件切换
				setImageClick(pasteWebView, pasteImage);
				break;
			case R.id.workexp_image_layout:// 工作经历切换
				setImageClick(workExplist, workExpImage);
				break;
			case R.id.projectexp_image_layout:// 项目经历切换
				setImageClick(projectExpList, projectImage);
				break;
			case R.id.eduExp_image_layout:// 教育经历切换
				setImageClick(eduExpList, eduExpImage);
				break;
			case R.id.specialty_image_layout:// 专业技能切换
				setImageClick(skillListView, skillImage);
				break;
			case R.id.cert_image_layout:// 证书切换
				setImageClick(certListView, certImage);
				break;
			case R.id.train_image_layout:// 培训经历切换
				setImageClick(trainListView, trainImage);
				break;
			case R.id.other_image_layout:// 其他切换
				setImageClick(otherListView, otherImage);
				break;
			case R.id.link_image_layout:// 联系方式切换
				setImageClick(linkContent, linkImage);
				break;
			case R.id.back:// 返回
				// The back button just closes the page. The fetched data and views go away with
				// the activity.
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
