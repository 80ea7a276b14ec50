/*
 * Fetches a whole resume with one GET and splits it into typed sections for ResumeContent.
 * getResume downloads the reply and reports error 2 or 3 through the activity's handler before it
 * throws. It then caches the reply and its id in two static fields. getResumePersonInfo always
 * downloads again, while each section getter goes through getSection, which reuses the cached
 * reply when the id matches. Calling getResumePersonInfo first therefore lets every later section
 * getter read that same reply without another request.
 */
package com.belrevik.oao8.resume;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.util.HttpUtil;
import com.belrevik.oao8.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 预览简历时从服务器取简历的各个模块。
 * GET URI?c=resume_show&id=简历id&uid=用户uid，回复
 * {"error":1,"info":{个人信息与求职意向},"skill":[],"work":[],"project":[],"edu":[],"training":[],"cert":[],"other":[]}；
 * error 为 2 表示没有该简历，3 表示参数不全，此时通知 ResumeContent 的 handler 并抛出异常。
 */
public class NetPerform {

	// 最近一次取回的简历：ResumeContent 先取个人信息，再从同一份回复里读各个模块
	private static String resumeId;
	private static JSONObject resume;

	/**
	 * 取整份简历
	 */
	private static JSONObject getResume(String id, ResumeContent instance) throws Exception {
		MyApplication app = (MyApplication) instance.getApplication();
		// For example, id "7" with uid "3" gives URI + "?c=resume_show&id=7&uid=3".
		String url = app.URI + "?c=resume_show&id=" + id + "&uid=" + app.getUid();
		JSONObject json = new JSONObject(HttpUtil.getRequest(url));
		// optInt yields 0 when "error" is absent. Only 2 and 3 are treated as failures; any other
		// value falls through and is cached as a resume.
		int error = json.optInt("error");
		if (error == 2) {
			// The handler message goes out before the throw, so the activity can show the reason
			// while the caller still gets the exception.
			instance.handler.sendEmptyMessage(ResumeContent.NOTFIND);
			throw new Exception("没有该简历");
		} else if (error == 3) {
			instance.handler.sendEmptyMessage(ResumeContent.PARAMERROR);
			throw new Exception("参数不全");
		}
		// The cache is updated only after the error checks pass, so a failed reply never replaces
		// a previously cached resume.
		resumeId = id;
		resume = json;
		return json;
	}

	/**
	 * 取简历的一个模块，没有时为空表
	 */
	private static <T> List<T> getSection(String id, ResumeContent instance, String key, Class<T> cls)
			throws Exception {
		// resumeId starts out null and id.equals(null) is false, so the first section request
		// always downloads.
		JSONObject json = id.equals(resumeId) ? resume : getResume(id, instance);
		// The cached object is serialized back to text because Tools.jsonToList takes a string,
		// the element class's full name and the array key.
		List<T> list = Tools.jsonToList(json.toString(), cls.getName(), key);
		// A null from the parser becomes an empty list, so callers can iterate without a null
		// check.
		return list == null ? new ArrayList<T>() : list;
	}

	/**
	 * 个人信息与求职意向，附件内容放入 docBody
	 */
	public static ResumePersonInfo getResumePersonInfo(String id, ResumeContent instance) throws Exception {
		// getJSONObject throws when "info" is missing, unlike the optString reads below.
		JSONObject object = getResume(id, instance).getJSONObject("info");
		ResumePersonInfo info = new ResumePersonInfo();
		// optString returns "" for an absent key, so every field set here is non-null.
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
		// The attachment body is stored on the activity rather than in the returned object.
		instance.docBody = object.optString("docbody");
		return info;
	}

	/**
	 * The section getters differ only in the JSON key and the element class passed to getSection.
	 */
	public static List<ResumeSkillInfo> getResumeSkill(String id, ResumeContent instance) throws Exception {
		return getSection(id, instance, "skill", ResumeSkillInfo.class);
	}

	public static List<ResumeWorkInfo> getResumeWork(String id, ResumeContent instance) throws Exception {
		return getSection(id, instance, "work", ResumeWorkInfo.class);
	}

	public static List<ProjectInfo> getProjectList(String id, ResumeContent instance) throws Exception {
		return getSection(id, instance, "project", ProjectInfo.class);
	}

	public static List<EduInfo> getEduList(String id, ResumeContent instance) throws Exception {
		return getSection(id, instance, "edu", EduInfo.class);
	}

	public static List<TrainInfo> getTrainList(String id, ResumeContent instance) throws Exception {
		return getSection(id, instance, "training", TrainInfo.class);
	}

	public static List<CertInfo> getCertList(String id, ResumeContent instance) throws Exception {
		return getSection(id, instance, "cert", CertInfo.class);
	}

	public static List<OtherInfo> getOtherList(String id, ResumeContent instance) throws Exception {
		return getSection(id, instance, "other", OtherInfo.class);
	}
}
