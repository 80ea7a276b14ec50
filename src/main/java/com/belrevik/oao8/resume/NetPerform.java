package com.belrevik.oao8.resume;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预览简历时从服务器取简历的各个模块。
 * GET URI?c=resume_show&id=简历id&uid=用户uid，回复
 * {"error":1,"info":{个人信息与求职意向},"skill":[],"work":[],"project":[],"edu":[],"training":[],"cert":[],"other":[]}；
 * error 为 2 表示没有该简历，3 表示参数不全，此时通知 ResumeContent 的 handler 并抛出异常。
 */
public class NetPerform {

	/**
	 * 取整份简历
	 */
	private static JSONObject getResume(String id, ResumeContent instance) throws Exception {
		MyApplication app = (MyApplication) instance.getApplication();
		String url = app.URI + "?c=resume_show&id=" + id + "&uid=" + app.getUid();
		JSONObject json = new JSONObject(HttpUtil.getRequest(url));
		int error = json.optInt("error");
		if (error == 2) {
			instance.handler.sendEmptyMessage(ResumeContent.NOTFIND);
			throw new Exception("没有该简历");
		} else if (error == 3) {
			instance.handler.sendEmptyMessage(ResumeContent.PARAMERROR);
			throw new Exception("参数不全");
		}
		return json;
	}

	/**
	 * 取简历的一个模块，没有时为空数组
	 */
	private static JSONArray getSection(String id, ResumeContent instance, String key) throws Exception {
		JSONArray array = getResume(id, instance).optJSONArray(key);
		if (array == null) {
			array = new JSONArray();
		}
		return array;
	}

	/**
	 * 个人信息与求职意向，附件内容放入 docBody
	 */
	public static ResumePersonInfo getResumePersonInfo(String id, ResumeContent instance) throws Exception {
		JSONObject object = getResume(id, instance).getJSONObject("info");
		ResumePersonInfo info = new ResumePersonInfo();
		info.setTitle(object.optString("title"));
		info.setDoc(object.optString("doc"));
		info.setSex(object.optString("sex"));
		info.setExp(object.optString("exp"));
		info.setName(object.optString("name"));
		info.setBirthday(object.optString("birthday"));
		info.setDomicile(object.optString("domicile"));
		info.setAddress(object.optString("address"));
		info.setEdu(object.optString("edu"));
		info.setDescription(object.optString("description"));
		info.setHy(object.optString("hy"));
		info.setType(object.optString("type"));
		info.setSalary(object.optString("salary"));
		info.setReport(object.optString("report"));
		info.setJob_classid(object.optString("job_classid"));
		info.setTelphone(object.optString("telphone"));
		info.setEmail(object.optString("email"));
		instance.docBody = object.optString("docbody");
		return info;
	}

	/**
	 * 专业技能
	 */
	public static List<ResumeSkillInfo> getResumeSkill(String id, ResumeContent instance) throws Exception {
		JSONArray array = getSection(id, instance, "skill");
		List<ResumeSkillInfo> list = new ArrayList<ResumeSkillInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			list.add(new ResumeSkillInfo(object.optString("id"), object.optString("eid"), object.optString("skill"),
					object.optString("ing"), object.optString("name"), object.optString("longtime")));
		}
		return list;
	}

	/**
	 * 工作经历
	 */
	public static List<ResumeWorkInfo> getResumeWork(String id, ResumeContent instance) throws Exception {
		JSONArray array = getSection(id, instance, "work");
		List<ResumeWorkInfo> list = new ArrayList<ResumeWorkInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ResumeWorkInfo info = new ResumeWorkInfo();
			info.setId(object.optString("id"));
			info.setSdate(object.optString("sdate"));
			info.setEdate(object.optString("edate"));
			info.setName(object.optString("name"));
			info.setDepartment(object.optString("department"));
			info.setTitle(object.optString("title"));
			info.setContent(object.optString("content"));
			list.add(info);
		}
		return list;
	}

	/**
	 * 项目经历
	 */
	public static List<ProjectInfo> getprojectList(String id, ResumeContent instance) throws Exception {
		JSONArray array = getSection(id, instance, "project");
		List<ProjectInfo> list = new ArrayList<ProjectInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ProjectInfo info = new ProjectInfo();
			info.setId(object.optString("id"));
			info.setSdate(object.optString("sdate"));
			info.setEdate(object.optString("edate"));
			info.setName(object.optString("name"));
			info.setSys(object.optString("sys"));
			info.setTitle(object.optString("title"));
			info.setContent(object.optString("content"));
			list.add(info);
		}
		return list;
	}

	/**
	 * 教育经历
	 */
	public static List<EduInfo> geteduList(String id, ResumeContent instance) throws Exception {
		JSONArray array = getSection(id, instance, "edu");
		List<EduInfo> list = new ArrayList<EduInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			EduInfo info = new EduInfo();
			info.setId(object.optString("id"));
			info.setSdate(object.optString("sdate"));
			info.setEdate(object.optString("edate"));
			info.setName(object.optString("name"));
			info.setSpecialty(object.optString("specialty"));
			info.setTitle(object.optString("title"));
			info.setContent(object.optString("content"));
			list.add(info);
		}
		return list;
	}

	/**
	 * 培训经历
	 */
	public static List<TrainInfo> gettrainList(String id, ResumeContent instance) throws Exception {
		JSONArray array = getSection(id, instance, "training");
		List<TrainInfo> list = new ArrayList<TrainInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			list.add(new TrainInfo(object.optString("id"), object.optString("sdate"), object.optString("edate"),
					object.optString("organs"), object.optString("course"), object.optString("cert"),
					object.optString("content")));
		}
		return list;
	}

	/**
	 * 证书
	 */
	public static List<CertInfo> getcertList(String id, ResumeContent instance) throws Exception {
		JSONArray array = getSection(id, instance, "cert");
		List<CertInfo> list = new ArrayList<CertInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			CertInfo info = new CertInfo();
			info.setId(object.optString("id"));
			info.setSdate(object.optString("sdate"));
			info.setEdate(object.optString("edate"));
			info.setName(object.optString("name"));
			info.setTitle(object.optString("title"));
			info.setContent(object.optString("content"));
			list.add(info);
		}
		return list;
	}

	/**
	 * 其他
	 */
	public static List<OtherInfo> getotherList(String id, ResumeContent instance) throws Exception {
		JSONArray array = getSection(id, instance, "other");
		List<OtherInfo> list = new ArrayList<OtherInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			OtherInfo info = new OtherInfo();
			info.setId(object.optString("id"));
			info.setEid(object.optString("eid"));
			info.setUid(object.optString("uid"));
			info.setTitle(object.optString("title"));
			info.setContent(object.optString("content"));
			list.add(info);
		}
		return list;
	}
}
