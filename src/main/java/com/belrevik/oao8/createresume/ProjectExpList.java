/*
 * Shows the project-experience entries of one resume (chosen by the "eid" Intent extra) in a list,
 * and lets the user open, add or delete an entry. Loading and deleting each run as a Runnable on a
 * new thread that posts a form to the server and reports back by sending a message code to
 * handler, which updates the list and dialogs on the main thread. The threads and handler share
 * projectExpList, deleteId and error. deleteId must be set by onItemClick before deleteRunnable
 * runs, and error is written just before DELETESUCCESS is sent. onCreate starts the first load,
 * and onRestart reloads when the user comes back to this screen.
 */
package com.belrevik.oao8.createresume;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.resume.ProjectInfo;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectExpList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener
{

	private LinearLayout add;
	private TextView addTextView;
	private ListView projectListView;
	List<ProjectInfo> projectExpList = new ArrayList<ProjectInfo>();
	private Button backButton;
	private Button editButton;
	private TextView title;
	private String uid;
	/**
	 * Id of the entry last tapped. It is set in onItemClick before the confirmation dialog appears
	 * and is read later by deleteRunnable on its worker thread.
	 */
	private String deleteId;
	/**
	 * Result code of the last delete request, written on the worker thread and read by handler: 1
	 * reloads the list, 2 and 3 show a toast, and any other value is ignored.
	 */
	private int error;
	/**
	 * Set in onCreate and used as both the Context and the click listener throughout, including
	 * inside the inner classes.
	 */
	private static ProjectExpList instance;
	private CustomProgressDialog pro;
	MyApplication app;
	/**
	 * Message codes that the two runnables send to handler.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;

	protected static final int NOTFIND = 2;
	protected static final int PARAMERROR = 3;
	protected static final int DELETESUCCESS = 4;
	/**
	 * Raw response body of the most recent load, kept after parsing.
	 */
	protected String docBody;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilllist);
		instance = this;
		try
		{
			app = (MyApplication) getApplication();
			findView();
			// The dialog is created after instance is set, because instance is its Context.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后");
			pro.show();
			// The dialog is shown before the load thread starts, so a reply cannot arrive before
			// there is a dialog to cancel. The FAIL, SUCCESS and NOTFIND branches of handler all
			// cancel it.
			new Thread(runnable).start();
			setClick();
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}

	}

	private void findView()
	{
		try
		{
			SharedPreferences pref = getSharedPreferences("loginstate",
					MODE_PRIVATE);
			// Falls back to "0" when no login state is saved. The same value is later sent as uid
			// in delete requests.
			uid = pref.getString("uid", "0");
			editButton = (Button) findViewById(R.id.edit);
			projectListView = (ListView) this
					.findViewById(R.id.optionList);
			add = (LinearLayout) findViewById(R.id.add);
			addTextView = (TextView) findViewById(R.id.addtext);
			title = (TextView) findViewById(R.id.tv_title);
			// The screen title comes from the launching Intent.
			title.setText(getIntent().getStringExtra("title"));
			backButton = (Button) findViewById(R.id.back);
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

	private void setClick()
	{
		try
		{

			addTextView.setText("添加项目经历");
			// The activity itself handles taps on the add row, the back button and list items.
			add.setOnClickListener(instance);
			backButton.setOnClickListener(instance);
			projectListView.setOnItemClickListener(instance);
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

	/**
	 * Backed directly by projectExpList, using the position as the item id.
	 */
	public class ProjectSimpleAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return projectExpList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return projectExpList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			try
			{
				ViewHolder viewholder;
				// Rows are recycled through the ViewHolder stored in the view tag, so findViewById
				// runs only when a row is first inflated.
				if (convertView == null)
				{
					viewholder = new ViewHolder();
					convertView = View.inflate(instance,
							R.layout.listnameinfo, null);
					viewholder.title = (TextView) convertView
							.findViewById(R.id.title);
					viewholder.delete = (ImageView) convertView
							.findViewById(R.id.delete);
					convertView.setTag(viewholder);
				}
				else
				{
					viewholder = (ViewHolder) convertView.getTag();
				}
				viewholder.title.setText(projectExpList.get(position).getName());
				viewholder.delete.setImageResource(R.drawable.delete);

				// Delete-icon visibility follows editButton's label: "编辑" hides the icon, and "保存"
				// shows it and routes its taps to onClick. Any other label leaves whatever
				// visibility a recycled row already had.
				if (editButton.getText().equals("编辑"))
				{
					viewholder.delete.setVisibility(View.GONE);
				}
				else if (editButton.getText().equals("保存"))
				{
					viewholder.delete.setVisibility(View.VISIBLE);
					viewholder.delete.setOnClickListener(instance);
				}
			}
			catch (Exception e)
			{

				e.printStackTrace();
			}
			return convertView;
		};

		class ViewHolder
		{
			TextView title;
			ImageView delete;
		}

	}

	/**
	 * Runs when the user returns to this screen, for example from ProjectExp after adding or
	 * editing. The list is reloaded without a progress dialog.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		try
		{
			new Thread(runnable).start();
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

	Handler handler = new Handler()
	{
		// The Handler is built during field initialisation, so it is bound to the thread that
		// creates the activity, which is the main thread. Every UI change from the worker threads
		// goes through here.
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
				case FAIL:
					Toast.makeText(instance, "网络异常，请重试",
							Toast.LENGTH_SHORT).show();
					if (pro.isShowing())
					{
						pro.cancel();
					}
					break;

				case SUCCESS:
					// Tools.addPage receives the whole message, whose obj holds the parsed rows
					// and whose arg1 is 1.
					Tools.addPage(projectExpList, msg);
					// A new adapter is set after every successful load.
					projectListView.setAdapter(new ProjectSimpleAdapter());
					if (pro.isShowing())
					{
						pro.cancel();
					}
					break;
				case NOTFIND:
					Toast.makeText(instance, "没有查到该简历", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing())
					{
						pro.cancel();
					}
					break;
				case PARAMERROR:
					break;
				case DELETESUCCESS:
					// result code returned by the delete request
					switch (error)
					{
					case 1:
						// The list is cleared and the adapter notified first, so the deleted row
						// disappears at once. A fresh load then refills the list.
						projectExpList.clear();
						((BaseAdapter) projectListView.getAdapter()).notifyDataSetChanged();
						new Thread(runnable).start();
						break;
					case 2:
						Toast.makeText(instance, "删除失败，请重试",
								Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "参数错误，请重试",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
			catch (Exception e)
			{

				e.printStackTrace();
			}
		}
	};
	/**
	 * 加载简历的所有项目经历，连同结果交给 handler，由它在主线程填入 projectExpList
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				HttpPost post = new HttpPost(app.URI + "?c=resume_list");
				SharedPreferences sp = getSharedPreferences("loginstate", MODE_PRIVATE);
				List<NameValuePair> postValue = new ArrayList<NameValuePair>();
				// Sends the saved uid, the resume's eid, the fixed type "3", a safekey and the
				// credential fields from "loginstate". A missing preference is sent as an empty
				// string, or as "0" for uid.
				postValue.add(new BasicNameValuePair("uid", sp.getString("uid", "0")));
				postValue.add(new BasicNameValuePair("eid", getIntent().getStringExtra("eid")));
				postValue.add(new BasicNameValuePair("type", "3"));
				postValue.add(new BasicNameValuePair("safekey", DES2.encode(app.Des, app.Des)));
				postValue.add(new BasicNameValuePair("desname", sp.getString("desname", "")));
				postValue.add(new BasicNameValuePair("username", sp.getString("username", "")));
				postValue.add(new BasicNameValuePair("desword", sp.getString("desword", "")));
				post.setEntity(new UrlEncodedFormEntity(postValue, "UTF-8"));
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					docBody = EntityUtils.toString(entity);
					JSONObject jsonObj = new JSONObject(docBody);
					// A missing "error" key gives "" from optString. parseInt then throws, and the
					// catch block reports FAIL.
					int error = Integer.parseInt(jsonObj.optString("error"));
					// Only code 1 counts as a result. Any other code is reported as NOTFIND.
					if (error == 1) {
						// Each element of "list2" becomes one ProjectInfo. Keys that are absent
						// become "" through optString.
						JSONArray arr = jsonObj.getJSONArray("list2");
						List<ProjectInfo> rows = new ArrayList<ProjectInfo>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject item = arr.getJSONObject(i);
							ProjectInfo info = new ProjectInfo();
							info.setId(item.optString("id"));
							info.setSdate(item.optString("sdate"));
							info.setEdate(item.optString("edate"));
							info.setName(item.optString("name"));
							info.setSys(item.optString("sys"));
							info.setTitle(item.optString("title"));
							info.setContent(item.optString("content"));
							rows.add(info);
						}
						// The message carries SUCCESS, arg1 = 1, arg2 = 0 and the rows list as
						// obj.
						handler.sendMessage(handler.obtainMessage(SUCCESS, 1, 0, rows));
					} else {
						handler.sendEmptyMessage(NOTFIND);
					}
				} else {
					// Non-200 bodies are consumed so the shared client can release the connection.
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id)
	{
		try
		{
			// The id is captured here, before any dialog appears, so a confirmed delete applies to
			// the row that was tapped.
			deleteId = projectExpList.get(position).getId();
			String[] strings = { "删除此项", "进入查看" };
			new AlertDialog.Builder(instance).setItems(strings,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{

							// Choosing "删除此项" opens a second dialog. Only its "确定" button starts
							// deleteRunnable, and "取消" just closes it.
							case 0:
								new AlertDialog.Builder(instance).setTitle(
										strings[which]).setNegativeButton("取消",
										new DialogInterface.OnClickListener()
										{
											public void onClick(
													DialogInterface dialog,
													int which)
											{
												dialog.cancel();
											}
										}).setPositiveButton("确定",
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(
													DialogInterface dialog,
													int which)
											{
												new Thread(deleteRunnable)
														.start();
											}
										}).show();
								break;
							case 1:
								// Opens ProjectExp pre-filled with every field of the tapped
								// entry, including its id.
								Intent projectexp = new Intent(instance,
										ProjectExp.class);
								projectexp.putExtra("id",
										projectExpList.get(position).getId());
								projectexp.putExtra("eid", getIntent()
										.getStringExtra("eid"));
								projectexp.putExtra("sdate",
										projectExpList.get(position).getSdate());
								projectexp.putExtra("edate",
										projectExpList.get(position).getEdate());
								projectexp.putExtra("name",
										projectExpList.get(position).getName());
								projectexp.putExtra("sys",
										projectExpList.get(position).getSys());
								projectexp.putExtra("title",
										projectExpList.get(position).getTitle());
								projectexp
										.putExtra("content", projectExpList.get(
												position).getContent());
								startActivity(projectexp);
								break;
							default:
								break;
							}
						}
					}).setPositiveButton("取消",
					new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					}).show();
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

	Runnable deleteRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				HttpClient httpClient = app.getHttpClient();
				String url = app.URI + "?c=del_resume";

				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Identifies the row by deleteId, names the "project" table and passes the uid
				// read in findView. The credential fields are re-read from "loginstate".
				params.add(new BasicNameValuePair("id", deleteId));
				params.add(new BasicNameValuePair("table", "project"));
				params.add(new BasicNameValuePair("uid", uid));
				SharedPreferences pref = getSharedPreferences("loginstate",
						MODE_PRIVATE);
				String safekey=DES2.encode("YOUR_KEY", "YOUR_KEY");
				params.add(new BasicNameValuePair("safekey", safekey));
				params.add(new BasicNameValuePair("desname",pref.getString("desname","")));
				params.add(new BasicNameValuePair("username",pref.getString("username","")));
				params.add(new BasicNameValuePair("desword",pref.getString("desword","")));
				
				System.out.println("id:" + deleteId + ",table:cert,uid:" + uid);
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = httpClient.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200)
				{

					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					Log.i("删除结果", result);
					JSONObject object = new JSONObject(result);
					// Same parsing as the load path: a missing "error" key makes parseInt throw,
					// which ends in FAIL instead of DELETESUCCESS.
					error = Integer.parseInt(object.optString("error"));
					handler.sendEmptyMessage(DELETESUCCESS);
				} else {
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}

			}
			catch (Exception e)
			{
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
			case R.id.back:
				finish();
				break;
			case R.id.add:
				// Opens ProjectExp with an empty id and empty fields, carrying only the resume's
				// eid. Ids other than back and add do nothing.
				Intent projectexp = new Intent(instance, ProjectExp.class);
				projectexp.putExtra("id", "");
				projectexp.putExtra("eid", getIntent().getStringExtra("eid"));
				projectexp.putExtra("sdate", "");
				projectexp.putExtra("edate", "");
				projectexp.putExtra("name", "");
				projectexp.putExtra("sys", "");
				projectexp.putExtra("title", "");
				projectexp.putExtra("content", "");
				startActivity(projectexp);
				break;

			default:
				break;
			}
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}
}
