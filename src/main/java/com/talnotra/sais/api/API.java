/*
 * Static calls between the app's screens and the school server. Each method puts its arguments
 * into a parameter map, sends it through UNet to a Urls endpoint, and turns the reply into beans
 * with Bean, Gson or org.json. Almost every method catches its own failures and returns an empty
 * list, a blank bean, null, false or -1 instead, so callers must check the return value rather
 * than catch exceptions. Some methods save results with AppContext.saveObject and read them back
 * with readObject when offline or when the request fails. Login sets up the shared User that
 * upSubscribe and setMyInfo later read and change, and subscription changes are mirrored to JPush
 * as "channel_<id>" tags.
 */
package com.talnotra.sais.api;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnotra.DB.DbHelper;
import com.talnotra.app.AppContext;
import com.talnotra.app.AppException;
import com.talnotra.sais.bean.AD;
import com.talnotra.sais.bean.AppInfo;
import com.talnotra.sais.bean.Bean;
import com.talnotra.sais.bean.Channel;
import com.talnotra.sais.bean.Comment;
import com.talnotra.sais.bean.Email;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.MessageFile;
import com.talnotra.sais.bean.NewStudent;
import com.talnotra.sais.bean.Notice;
import com.talnotra.sais.bean.Reply;
import com.talnotra.sais.bean.SchoolNotice;
import com.talnotra.sais.bean.StartInfo;
import com.talnotra.sais.bean.Subscribe;
import com.talnotra.sais.bean.SubscribeGroup;
import com.talnotra.sais.bean.Urls;
import com.talnotra.sais.bean.User;
import com.talnotra.sais.bean.Welcome;
import com.talnotra.utils.UNet;
import com.talnotra.utils.UString;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class API {
	public static final int PAGESIZE = 10;
	public static final int FILE_TYPE_NOTICE = 1;
	public static final int FILE_TYPE_EMAIL = 3;

	// 获取开机广告
	public static StartInfo getStartInfo() {

		// Always returns null, so callers must handle a missing start-up advert.
		return null;
	}


	// 得到截图的imgurl（拼接出的截图地址未被使用，返回原地址）
	public static String getInterceptionImage(String URLIMAGE,int winwidth,int winheight,int quality,int format,int zoomcrop,int sharpen){
		// &h=1280&w=110&q=76&f=1&zc=2&s=0&cc=fff
		String dig_msg = URLIMAGE;
		if (URLIMAGE != null && !URLIMAGE.isEmpty()) {

			dig_msg = Urls.INTERCEPTIONIMAGEHOST + URLIMAGE + "&h=" + winheight
					+ "&w=" + winwidth + "&q=" + quality + "&f=" + format
					+ "&zc=" + zoomcrop + "&s=" + sharpen + "&cc=fff";
		}
		return URLIMAGE;
	}
	
	// 得到灰度图片
	public static String getIGreyImage(String URLIMAGE,int winwidth,int winheight,int quality,int format,int zoomcrop,int sharpen){
		// Starting from "" instead of the input means a null or empty image URL gives back an
		// empty string, never null.
		String dig_msg = "";
		if (URLIMAGE != null && !URLIMAGE.isEmpty()) {
			// The image URL is appended unencoded after INTERCEPTIONIMAGEHOST, and height comes
			// before width. Example: "a.jpg", width 640, height 480, quality 80, format 1,
			// zoomcrop 2, sharpen 0 gives host + "a.jpg&h=480&w=640&q=80&f=1&zc=2&s=0&cc=fff".
			dig_msg = Urls.INTERCEPTIONIMAGEHOST + URLIMAGE + "&h=" + winheight
					+ "&w=" + winwidth + "&q=" + quality + "&f=" + format
					+ "&zc=" + zoomcrop + "&s=" + sharpen + "&cc=fff";
		}
		return dig_msg;		
	}
		
	// 获取统计数据
	/**
	 * @param appContext
	 * @param userid   用户id信息
	 * @param usertype  
	 * @param page  页面
	 * @return
	 * 报到数据
	 */
	public static List<NewStudent> getYBDstatistisc(AppContext appContext, int userid,int usertype,int page) {
		// If the request or parse throws, this empty list is returned. Otherwise the caller gets
		// whatever Json2ListBean produced.
		List<NewStudent> newStudent = new ArrayList<NewStudent>();
		Map<String, Object> params = new HashMap<String, Object>();
		// The new-student endpoints all send this fixed "pwd" field together with the caller's id
		// and user type.
		params.put("pwd", "YOUR_API_PASSWORD");
		params.put("uid", userid);
		params.put("usertype", usertype);
		params.put("page", page);

		try {
			String httpPost = UNet.httpPost(appContext, Urls.YBD, params);
			// 获取bean
			newStudent = Bean.Json2ListBean(httpPost, NewStudent.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newStudent;
	}
	

	/**
	 * @param appContext
	 * @param userid
	 * @param usertype 用户类型
	 * @param key  查询关键字
	 * @param page 分页页码
	 * @return
	 */
	public static List<NewStudent> getNewStudentSearchInfo(AppContext appContext, int userid,int usertype,String key, int page) {
		// Same request and fallback shape as getYBDstatistisc, with the search keyword added. The
		// keyword is sent as given, including null.
		List<NewStudent> newStudent = new ArrayList<NewStudent>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pwd", "YOUR_API_PASSWORD");
		params.put("uid", userid);
		params.put("keyword", key);
		params.put("page", page);
		params.put("usertype", usertype);
		try {
			String httpPost = UNet.httpPost(appContext, Urls.NEWSTUDENTSEARCH,
					params);
			// 获取bean
			newStudent = Bean.Json2ListBean(httpPost, NewStudent.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newStudent;
	}
	
	// 更改学生报到的状态
	/**
	 * @param appContext
	 * @param tzsbh
	 * @param usertype
	 * @param uid  用户id
	 * @param id
	 * @return
	 * 服务器返回的状态码，出错时为-1
	 */
	public static int updateReportState(AppContext appContext, String tzsbh,int usertype,int uid,String id){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pwd", "YOUR_API_PASSWORD");
		params.put("uid", uid);
		params.put("id", id);
		params.put("tzsbh", tzsbh);
		params.put("usertype", usertype);
		// Starting with "" makes a failed request fall through to parseInt(""), which throws and
		// leaves rescode at -1.
		String httpPost="";
		try {
			httpPost = UNet.httpPost(appContext, Urls.UPDATEREPORT, params);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply must be bare integer text. "1" gives 1, but " 1" or "ok" make parseInt throw,
		// and the silent catch keeps -1.
		int rescode=-1;
		try {
			rescode=Integer.parseInt(httpPost);
		} catch (Exception e) {
			
		}	
		return rescode;
	}
	
	
	
	// 获取学生信息
	/**
	 * @param appContext
	 * @param uid
	 * @param id
	 * @param usertype
	 * @return
	 */
	public static NewStudent getNewStudentById(AppContext appContext,int uid, String id,int usertype) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pwd", "YOUR_API_PASSWORD");
		params.put("uid", uid);	
		params.put("id", id);
		params.put("usertype", usertype);
		// This blank instance is never returned as is. It is overwritten either by the parsed bean
		// or by null when anything throws.
		NewStudent newStudent=new NewStudent();
		try {
			String httpPost = UNet.httpPost(appContext, Urls.GETXSXX,params);
			newStudent = Bean.Json2bean(httpPost, NewStudent.class);
		} catch (Exception e) {
			newStudent=null;
			e.printStackTrace();
		}
		
		return newStudent;
	}
	
	//各个个人信息
	public static NewStudent getNewStudentgrxxById(AppContext appContext, int id, int usertype){
		// Unlike getNewStudentById, no uid is sent here, only the record id and user type. Any
		// failure returns null.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pwd", "YOUR_API_PASSWORD");
		params.put("id", id);
	    params.put("usertype", usertype);
		NewStudent newStudent=new NewStudent();
			try {
				String httpPost = UNet.httpPost(appContext, Urls.GETGRXX,params);
				newStudent = Bean.Json2bean(httpPost, NewStudent.class);
			} catch (Exception e) {
				newStudent=null;
				e.printStackTrace();
			}
		return newStudent;
	}
	
	
	
	
	//获取已报到和未报到人数           返回如:"已报到18/未报到28"
	public static String getReportNum(AppContext appContext, int uid) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pwd", "YOUR_API_PASSWORD");
		params.put("uid", uid);
		String jsonReportNum="";
		String httpPost="";
		try {
			// The reply must be a JSON object holding both "ybd" and "wbd". getString throws if
			// either is missing, and the catch then returns "".
			httpPost = UNet.httpPost(appContext, Urls.REPORTNUM,params);
			JSONObject jsonObject = new JSONObject(httpPost);
			String ybd = jsonObject.getString("ybd");
			String wbd = jsonObject.getString("wbd");
			// Only both-empty gives "". If just one is empty it still appears blank, e.g. ybd "18"
			// with wbd "" gives "已报到18/未报到". getString also turns numeric JSON values into text,
			// so 18 and "18" print the same.
			if (UString.isEmpty(wbd)&&UString.isEmpty(ybd)) {
				jsonReportNum = "";
			} else {
				jsonReportNum = "已报到"+ybd+"/未报到"+wbd;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonReportNum;
	}

	/**
	 * @param appContext
	 * @param userName
	 * @param pwd
	 * @return
	 * 登录
	 */
	public static User Login(AppContext appContext, String userName, String pwd) {
		// Clearing the stored session id first means the login request does not carry the previous
		// user's session.
		UNet.setSessid(null);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("card", userName);
		params.put("pwd", pwd);
		User user = null;
		try {
			String httpPost = UNet.httpPost(appContext, Urls.LOGIN, params);
			JsonParser parser = new JsonParser();
			// The reply must be an object with "userinfo", "channel" and "subscribe". If
			// "userinfo" is absent, fromJson gives null, the next line throws, and the method
			// returns null.
			JsonObject jsonObj = parser.parse(httpPost).getAsJsonObject();
			user = new Gson().fromJson(jsonObj.get("userinfo"), User.class);
			List<Channel> user_channel = Bean.Json2ListBean(
					jsonObj.get("channel"), Channel.class);
			// If anything from here on throws, the partly built user is still returned. The
			// preferences, setUser and JPush steps below may then not have run.
			user.getChannels().addAll(user_channel);
			List<Subscribe> subscribes = Bean.Json2ListBean(
					jsonObj.get("subscribe"), Subscribe.class);
			user.getSubscribes().addAll(subscribes);
			// The login name and a logged-in flag ("islogout" = "false") are written only after
			// the reply has been parsed into the user.
			AppContext.saveStringPreferencese(appContext.getBaseContext(),
					"samonlog", "user", userName);
			AppContext.saveStringPreferencese(appContext.getBaseContext(),
					"samonloginstate", "islogout", "false");
			appContext.setUser(user);

			// 向JPush注册用户关注的tags
			Set<String> tags = new HashSet<String>();
			for (int i = 0; i < subscribes.size(); i++) {
				tags.add("channel_" + subscribes.get(i).getId());
			}
			Set<String> filterValidTags = JPushInterface.filterValidTags(tags);
			JPushInterface.setTags(appContext, filterValidTags, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * @param appContext
	 * @param sign
	 * @param page
	 * @param pageSize
	 * @return
	 * 获取通讯录
	 */
	public static List<User> getPhonebook(AppContext appContext, String sign,
			int page, int pageSize) {
		List<User> user_list = new ArrayList<User>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", sign);
		params.put("page", page);
		params.put("pagesize", pageSize);
		// The cache key covers only page and page size, e.g. page 2, size 10 gives
		// "Phonebook_2_10". Because the name filter is not in the key, only unfiltered lookups
		// (empty sign) read or write the cache.
		String key = "Phonebook_" + page + "_" + pageSize;
		try {
			// A null sign throws here. The outer catch then returns null.
			if (sign.equals("")) {
				// The cache is tried when offline, when isReadDataCache(key) is true, or when
				// isCacheDataFailure(key) is false.
				if (!appContext.isNetworkConnected()
						|| appContext.isReadDataCache(key)
						|| !appContext.isCacheDataFailure(key)) {
					User users = (User) appContext.readObject(key);
					// A missing or empty cached list falls through to a network request instead of
					// returning nothing.
					if (users != null && users.getUser_list().size() > 0) {
						user_list = users.getUser_list();
						return user_list;
					}
				}
			}
			String phoneBook_str = UNet.httpPost(appContext,
					Urls.CORRESPONDINGLIST, params);
			JSONArray ja = new JSONArray(phoneBook_str);
			for (int i = 0; i < ja.length(); i++) {
				User us = Bean.Json2bean(ja.get(i).toString(), User.class);
				user_list.add(us);
			}

			if (sign.equals("")) {
				// The list is stored inside a holder User through setUser_list. The cast holds
				// because user_list was created as an ArrayList on this path.
				User sauser = new User();
				sauser.setUser_list((ArrayList<User>) user_list);

				appContext.saveObject(sauser, key);
			}
			return user_list;
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e("API getPhonebook", e1.toString());
			// Any failure, including a bad reply, returns null rather than an empty list, so
			// callers must check for null.
			return null;
		}
	}

	// 获取欢迎页面
	public static Welcome getWelcomeJpg(AppContext appContext) {
		Welcome welcome;
		try {
			// No parameters are sent. If the body parses to null, the next line throws and the
			// catch returns null.
			String httpPost = UNet.httpPost(appContext, Urls.WELCOMEINFO, null);
			welcome = new Gson().fromJson(httpPost, Welcome.class);
			// A reply without version_jpg counts as no welcome image.
			if (welcome.getVersion_jpg()==null) {
				return null;
			}
		} catch (Exception e) {
			welcome = null;
			e.printStackTrace();
		}

		return welcome;
	}

	/**
	 * @param appContext
	 * @param subscribe_group_id
	 * @param page
	 * @param pageSize
	 * @return
	 * 获取订阅信息列表
	 */
	public static ArrayList<Subscribe> getSubscribesList(AppContext appContext,
			int subscribe_group_id, int page, int pageSize) {
		// On failure this empty list is returned.
		List<Subscribe> sub = new ArrayList<Subscribe>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupid", subscribe_group_id);
		params.put("page", page);
		params.put("pagesize", pageSize);

		try {
			String httpPost = UNet.httpPost(appContext, Urls.SUBSCRIBE_LIST,
					params);
			sub = Bean.Json2ListBean(httpPost, Subscribe.class);
		} catch (Exception e) {

			e.printStackTrace();
		}

		return (ArrayList<Subscribe>) sub;
	}

	/**
	 * @param appContext
	 * @return
	 * 获取所有公共服务的列表
	 */
	public static ArrayList<Subscribe> getPublicSubscribesList(
			AppContext appContext) {
		String key = "public_subscribe";
		List<Subscribe> sub;
		try {
			String httpPost = UNet.httpPost(appContext,
					Urls.PUBLIC_SUBSCRIBE_LIST, null);
			// The reply is parsed twice: once into beans, and once as a raw array to read each
			// entry's "lastmesg". The two are matched by index, so bean order must follow array
			// order.
			sub = Bean.Json2ListBean(httpPost, Subscribe.class);

			JSONArray ja = new JSONArray(httpPost);

			for (int i = 0; i < ja.length(); i++) {
				// getString returns a nested object as its JSON text, which is then parsed into a
				// Message. A missing "lastmesg" throws and switches to the cached list.
				String latmsg = ja.getJSONObject(i).getString("lastmesg");
				Message msg = Bean.Json2bean(latmsg, Message.class);
				sub.get(i).setLastmesg(msg);
			}

			// The list is saved only after every entry got its last message, so the cache holds
			// only fully built lists.
			appContext.saveObject((ArrayList<Subscribe>) sub, key);

		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the last saved list is returned. If nothing was ever saved, the
			// result is an empty list, never null.
			sub = (List<Subscribe>) appContext.readObject(key);

			if (sub == null)
				sub = new ArrayList<Subscribe>();
		}

		return (ArrayList<Subscribe>) sub;
	}

	// 删除收件箱Email
	/**
	 * @param appContext
	 * @param mailid
	 * @return
	 */
	public static boolean deleteInBoxEmail(AppContext appContext, int mailid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mailid", mailid);
		try {
			String result = UNet.httpPost(appContext,
					Urls.DELETE_INBOXMAIL, params);
			// Success means the reply is exactly "1". Only AppException is caught, so a
			// RuntimeException from the call reaches the caller.
			if ("1".equals(result)) {
				return true;
			}
		} catch (AppException e) {

			e.printStackTrace();
		}
		return false;
	}

	// 新生更改报到状态为以报到
	/**
	 * @param appContext
	 * @param id
	 * @return
	 */
	public static boolean newStudentReport(AppContext appContext, int id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("pwd", "YOUR_API_PASSWORD");
		try {
			String result = UNet.httpPost(appContext,
					Urls.NEWSTUDENTREPORT, params);
			// Same rule as the mailbox deletes: true only on a reply of exactly "1".
			if ("1".equals(result)) {
				return true;
			}
		} catch (AppException e) {

			e.printStackTrace();
		}
		return false;
	}

	// 删除发件箱Email
	/**
	 * @param appContext
	 * @param mailid
	 * @return
	 */
	public static boolean deleteOutBoxEmail(AppContext appContext, int mailid) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mailid", mailid);
		try {
			String result = UNet.httpPost(appContext,
					Urls.DELETE_OUTBOXMAIL, params);
			// Same rule as deleteInBoxEmail, against the outbox endpoint.
			if ("1".equals(result)) {
				return true;
			}
		} catch (AppException e) {

			e.printStackTrace();
		}
		return false;

	}

	// 修改订阅信息（增加,取消）
	/**
	 * @param appContext
	 * @param subscribe
	 * @param type
	 * @return false when the request failed
	 */
	public static boolean upSubscribe(AppContext appContext, Subscribe subscribe,
			int type) {

		try {
			// The reply body is ignored. Any call that returns without AppException counts as
			// success, and the id and type are appended to Urls.SUBSCRIPTION with "&".
			UNet.httpGet(appContext, Urls.SUBSCRIPTION
					+ "&id=" + subscribe.getId() + "&type=" + type);

			// 修改user的设置
			User user = appContext.getLoginUser();
			// The logged-in user must exist. A null here throws a NullPointerException, which is
			// not caught, because only AppException is handled.
			ArrayList<Subscribe> userSubscribe = user.getSubscribes();

			// Type 0 removes the first subscription with a matching id, and type 1 appends the
			// given one without checking for an existing entry. Any other type leaves the list
			// unchanged but still resyncs the tags.
			if (type == 0) {
				for (int i = 0; i < userSubscribe.size(); i++) {
					if (userSubscribe.get(i).getId() == subscribe.getId()) {
						user.getSubscribes().remove(i);
						appContext.setUser(user);
						break;
					}
				}
			} else if (type == 1) {
				user.getSubscribes().add(subscribe);
				appContext.setUser(user);
			}

			// 对JPush进行操作
			Set<String> tags = new HashSet<String>();
			List<Subscribe> subscribes = user.getSubscribes();
			for (int i = 0; i < subscribes.size(); i++) {
				tags.add("channel_" + subscribes.get(i).getId());
			}
			Set<String> filterValidTags = JPushInterface.filterValidTags(tags);
			JPushInterface.setTags(appContext, filterValidTags, null);
			return true;
		} catch (AppException e) {

			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @param context
	 * @param date
	 * @return 得到当天日期的主页信息
	 */
	public static List<Message> getTodatMessage(Context context, String date) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("date", date);
		List<Message> messages = new ArrayList<Message>();
		try {
			// The context must be the AppContext itself. Any other Context fails the cast, which
			// is caught, and the method returns an empty list.
			String httpPost = UNet.httpPost((AppContext) context,
					Urls.GETTODATMSG, params);
			messages = Bean.Json2ListBean(httpPost, Message.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This also covers Json2ListBean returning null.
		if (messages == null)
			messages = new ArrayList<Message>();
		return messages;
	}

	// 所有订阅列表
	/**
	 * @param context
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static List<Message> getAllSubscribeMessage(Context context,int page, int pageSize) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("pagesize", pageSize);
		List<Message> messages = new ArrayList<Message>();
		try {
			String httpPost = UNet.httpPost((AppContext) context, Urls.ALLSUBSCRIBE, params);
			messages = Bean.Json2ListBean(httpPost, Message.class);
			 ((AppContext)context).saveObject((Serializable)messages, "allmessage="+page);

		} catch (Exception e) {
			 // On any failure the cached copy of the same page is used. If none exists, the null
			 // check below turns it into an empty list.
			 messages = (List<Message>) ((AppContext)context).readObject("allmessage="+page);
			e.printStackTrace();
		}
		if (messages == null){
			messages = new ArrayList<Message>();
		}
		return messages;
	}

	// 通过名称来搜索订阅信息
	/**
	 * @param context
	 * @param name
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static List<Subscribe> searchSubscribe(AppContext context,
			String name, int page, int pageSize) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("pagesize", pageSize);
		params.put("name", name);
		// On failure this empty list is returned.
		List<Subscribe> subscribes = new ArrayList<Subscribe>();
		try {
			String httpPost = UNet.httpPost(context, Urls.SUBSCRIBESEARCH,
					params);
			subscribes = Bean.Json2ListBean(httpPost, Subscribe.class);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return subscribes;
	}

	// 订阅组
	/**
	 * @param context
	 * @return
	 */
	public static List<SubscribeGroup> getSubscribeGroup(AppContext context) {
		List<SubscribeGroup> groups = new ArrayList<SubscribeGroup>();
		try {
			String httpPost = UNet.httpPost(context, Urls.SUBSCRIBEGROUP, null);
			JsonParser parser = new JsonParser();
			// The reply must be an array of groups, each with a "channels" array. Each channel is
			// parsed as a SubscribeGroup and added to its group's sub-list.
			JsonElement jsonEl = parser.parse(httpPost);
			JsonArray jsonArray = jsonEl.getAsJsonArray();
			for (int i = 0; i < jsonArray.size(); i++) {
				SubscribeGroup group = new Gson().fromJson(jsonArray.get(i)
						.toString(), SubscribeGroup.class);
				JsonArray channelsArray = jsonArray.get(i).getAsJsonObject()
						.getAsJsonArray("channels");
				for (int j = 0; j < channelsArray.size(); j++) {
					SubscribeGroup channels = new Gson().fromJson(channelsArray
							.get(j).getAsJsonObject(), SubscribeGroup.class);
					group.getSubGroup().add(channels);
				}
				groups.add(group);
			}

			// 添加全部字段
			for (int i = 0; i < groups.size(); i++) {
				// Every group whose name equals this literal gets an extra sub-entry "全部" with id
				// -1 appended at the end of its channels. A group with a null name would throw
				// here.
				if (groups.get(i).getGroup_name().equals("分类")) {
					SubscribeGroup allGroup = new SubscribeGroup();
					allGroup.setGroup_name("全部");
					allGroup.setGroup_id(-1);
					groups.get(i).getSubGroup().add(allGroup);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return groups;
	}

	// 获取且按照类型分类查看消息列表
	/**
	 * @param context
	 * @param page
	 * @param pageSize
	 * @param type
	 * @return
	 */
	public static ArrayList<Message> getSubscribeMessageInType(
			Context context, int page, int pageSize, int type) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("pagesize", pageSize);
		params.put("type", type);
		List<Message> messages = new ArrayList<Message>();
		try {
			// Same endpoint as getSubscribeMessage, but filtered by "type". Only AppException is
			// caught, so a failed context cast reaches the caller.
			String httpPost = UNet.httpPost((AppContext) context,
					Urls.SUBSCRIBE_INFO, params);
			messages = Bean.Json2ListBean(httpPost, Message.class);

		} catch (AppException e) {

			e.printStackTrace();
		}
		return (ArrayList<Message>) messages;

	}

	// 获取对应的消息列表
	/**
	 * @param context
	 * @param subscribeinfoid
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static List<Message> getSubscribeMessage(Context context,
			int subscribeinfoid, int page, int pageSize) {
		// A local database is used to mark messages the user has already opened.
		DbHelper dbHelper = new DbHelper(context);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("pagesize", pageSize);
		params.put("subscribeinfoid", subscribeinfoid);
		List<Message> messages = new ArrayList<Message>();
		try {
			String httpPost = UNet.httpPost((AppContext) context,
					Urls.SUBSCRIBE_INFO, params);
			messages = Bean.Json2ListBean(httpPost, Message.class);

			for (int i = 0; i < messages.size(); i++) {
				// A message is looked up by its subscribe_info_id as text. Any matching row sets
				// msg_isRead to 1, otherwise the parsed value stays. Each cursor is closed before
				// the next lookup.
				Cursor c = dbHelper.select(messages.get(i)
						.getSubscribe_info_id() + "");

				if (c.moveToFirst()) {
					messages.get(i).setMsg_isRead(1);
				}
				c.close();
			}
			((AppContext) context.getApplicationContext()).saveObject(
					(Serializable) messages, subscribeinfoid + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messages;

	}

	// 获取消息目录的内容
	/**
	 * @param context
	 * @param subscribeinfoid  订阅信息的id
	 * @return
	 */
	public static Message getSubscribeMessageContent(Context context,
			int subscribeinfoid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("subscribeinfoid", subscribeinfoid);
		Message message = new Message();
		try {
			String httpPost = UNet.httpPost((AppContext) context,
					Urls.SUBSCRIBEMESSAGE, params);
			JSONArray msgJson = new JSONArray(httpPost);
			// The reply is an array, and each element overwrites message, so the last one wins. An
			// empty array returns the blank Message, and any failure returns null.
			for (int i = 0; i < msgJson.length(); i++) {
				message = Bean.Json2bean(msgJson.getJSONObject(i),
						Message.class);
			}
			return message;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	// 获取收件箱邮件列表
	/**
	 * @param appContext
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static ArrayList<Email> getInBoxEmails(AppContext appContext,
			int page, int pageSize) {
		ArrayList<Email> emails = new ArrayList<Email>();
		Email email = new Email();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("pagesize", pageSize);

		try {
			String httpPost = UNet.httpPost(appContext, Urls.INBOX_LIST, params);
			JSONArray array = new JSONArray(httpPost);
			// Elements are parsed one at a time. If one fails, the emails added before it are
			// still returned.
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				email = Bean.Json2bean(jsonObject, Email.class);
				emails.add(email);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return emails;
	}

	/**
	 * @param appContext
	 * @param mailid
	 * @return 通过邮件的id来获取邮件的具体信息
	 */
	public static Email getInBoxContent(AppContext appContext, int mailid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mailid", mailid);
		Email email = null;
		try {
			String httpPost = UNet.httpPost(appContext, Urls.INBOX_CONTENT,
					params);
			// Null is returned when the request or Email.parse throws.
			email = Email.parse(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return email;
	}

	/**
	 * @param appContext
	 * @param page
	 * @param pageSize
	 * @return 获取发件箱邮件
	 */
	public static ArrayList<Email> getOutBoxEmails(AppContext appContext,
			int page, int pageSize) {
		ArrayList<Email> emails = new ArrayList<Email>();
		Email email = new Email();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("pagesize", pageSize);

		try {
			String httpPost = UNet.httpPost(appContext, Urls.OUTBOX_LIST,
					params);
			JSONArray array = new JSONArray(httpPost);
			// Same partial-list behaviour as getInBoxEmails, against the outbox endpoint.
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				email = Bean.Json2bean(jsonObject, Email.class);
				emails.add(email);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return emails;
	}

	/**
	 * @param appContext
	 * @param mailid
	 * @return 通过id来获取发件箱邮件
	 */
	public static Email getOutBoxContent(AppContext appContext, int mailid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mailid", mailid);
		Email email = null;
		try {
			String httpPost = UNet.httpPost(appContext, Urls.OUTBOX_CONTENT,
					params);
			// Null is returned when the request or Email.parse throws.
			email = Email.parse(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return email;
	}

	// 创建一个新的Email
	/**
	 * @param appContext
	 * @param mailtitle
	 * @param mailcontent
	 * @param sendUid
	 * @param fileList
	 * @return
	 */
	public static boolean createNewEmail(AppContext appContext,
			String mailtitle, String mailcontent, List<Integer> sendUid,
			List<File> fileList) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mailtitle", mailtitle);
		params.put("mailcontent", mailcontent);
		// Recipients go as indexed fields, e.g. ids [5, 9] give addresseeid[0]=5 and
		// addresseeid[1]=9. A null list throws outside the try.
		for (int i = 0; i < sendUid.size(); i++) {
			params.put("addresseeid[" + i + "]", sendUid.get(i));
		}

		Map<String, File> files = new HashMap<String, File>();
		// Attachments are named file[0], file[1] and so on, in list order.
		for (int i = 0; i < fileList.size(); i++) {
			files.put("file[" + i + "]", fileList.get(i));
		}
		try {
			String result = UNet.httpPost(appContext, Urls.CREATE_EMAIL,
					params, files);
			// Only a reply of exactly "1" counts as sent.
			if ("1".equals(result))
				return true;
		} catch (AppException e) {

			e.printStackTrace();
		}
		return false;
	}

	// 修改个人信息
	/**
	 * @param appContext
	 * @param phone
	 * @param icon
	 * @return
	 */
	public static boolean setMyInfo(AppContext appContext, String phone,
			File icon) {
		Map<String, Object> params = new HashMap<String, Object>();
		// A null phone or icon sends a null map to UNet instead of an empty one.
		if (phone == null) {
			params = null;
		} else
			params.put("phone", phone);

		Map<String, File> icons = new HashMap<String, File>();
		if (icon == null) {
			icons = null;
		} else
			icons.put("img", icon);
		try {
			UNet.httpPost(appContext, Urls.UPLOAD_HEAD_IMG, params, icons);

			// The cached user's phone is updated only after the request returns without
			// AppException. The reply content is not checked, and a missing logged-in user throws
			// uncaught.
			User user = appContext.getLoginUser();
			if (phone != null)
				user.setUser_phone(phone);

			return true;
		} catch (AppException e) {

			e.printStackTrace();
		}

		return false;
	}

	/**
	 * @param appContext
	 * @param key 收件箱和发件箱的id
	 * @param type 公告时
	 * @return 得到服务器端邮件信息
	 */
	public static List<MessageFile> getServerFile(AppContext appContext, int key , int type) {
		List<MessageFile> messageFiles = new ArrayList<MessageFile>();
		MessageFile file = new MessageFile();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key", key);
		params.put("type", type);
		try {
			// key and type are sent unchanged. Elements that parse before a failure are still
			// returned.
			String httpPost = UNet.httpPost(appContext, Urls.MESSAGEFILE,params);
			JSONArray ja=new JSONArray(httpPost);  
			for (int i = 0; i < ja.length(); i++) {    	
				file = Bean.Json2bean(ja.getJSONObject(i).toString(), MessageFile.class);
				messageFiles.add(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageFiles;
	}

	// 查询学生信息
	/**
	 * @param appContext
	 * @param name
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static List<User> getStudentInfo(AppContext appContext,
			String name, int page, int pageSize) {
		List<User> studentInfos = new ArrayList<User>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("xsname", name);
		params.put("page", page);
		params.put("pagesize", pageSize);
		try {
			String httpPost = UNet.httpPost(appContext,
					Urls.QUERY_STUDENTINFO, params);
			// Each array element becomes a User. If parsing stops partway, the users parsed so far
			// are returned.
			JSONArray ja = new JSONArray(httpPost);
			for (int i = 0; i < ja.length(); i++) {
				User user = new User();
				JSONObject jsonObject = ja.getJSONObject(i);
				user = Bean.Json2bean(jsonObject, User.class);
				studentInfos.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return studentInfos;
	}

	// 教务公告列表
	/**
	 * @param appContext
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static ArrayList<Notice> getNoticesList(AppContext appContext,
			int page, int pageSize) {
		ArrayList<Notice> notices = new ArrayList<Notice>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("pagesize", pageSize);

		try {
			String httpPost = UNet.httpPost(appContext,
					Urls.ANNOUNCEMENT_LIST, params);
			JSONArray ja = new JSONArray(httpPost);

			for (int i = 0; i < ja.length(); i++) {
				Notice notice = Bean.Json2bean(ja.get(i).toString(),
						Notice.class);
				notices.add(notice);
			}
			// The list is returned only after every element has parsed. Any failure returns null,
			// not an empty or partial list.
			return notices;
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e("getNotices", e1.toString());
		}

		return null;
	}

	/**
	 * @param appContext
	 * @param noticeid
	 * @return
	 * 获取公告详细内容
	 */
	public static Notice getNoticesContent(AppContext appContext, int noticeid) {
		Notice notice = new Notice();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("noticeid", noticeid);
		try {
			String httpPost = UNet.httpPost(appContext,
					Urls.ANNOUNCEMENT_CONTENT, params);
			JSONObject jo = new JSONObject(httpPost);
			notice = Bean.Json2bean(jo, Notice.class);
			// "file" must hold a string of JSON array text, because of the String cast. A real
			// array or a missing field throws, and the notice is returned without its files.
			JSONArray file = new JSONArray((String) jo.get("file"));
			for (int i = 0; i < file.length(); i++) {
				MessageFile mf = Bean.Json2bean(file.get(i).toString(),
						MessageFile.class);
				notice.getFiles().add(mf);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		// If the reply could not be parsed at all, the blank Notice created at the start is
		// returned, never null.
		return notice;
	}

	// 学工通知列表
	/**
	 * @param appContext
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static ArrayList<SchoolNotice> getSchoolNoticesList(
			AppContext appContext, int page, int pageSize) {
		ArrayList<SchoolNotice> notices = new ArrayList<SchoolNotice>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("pagesize", pageSize);
		try {
			String httpPost = UNet.httpPost(appContext,
					Urls.SCHOOL_NOTICES_LIST, params);
			JSONArray ja = new JSONArray(httpPost);
			for (int i = 0; i < ja.length(); i++) {
				SchoolNotice notice = Bean.Json2bean(ja.get(i).toString(),
						SchoolNotice.class);
				notices.add(notice);
			}
			// Same all-or-null rule as getNoticesList.
			return notices;
		} catch (Exception e1) {
			e1.printStackTrace();

			Log.e("getNotices", e1.toString());
		}
		return null;
	}

	/**
	 * @param appContext
	 * @param schoolid
	 * @return
	 * 获取学工通知详细内容
	 */
	public static SchoolNotice getSchoolNoticesContent(AppContext appContext,
			int schoolid) {
		SchoolNotice schoolnotice = new SchoolNotice();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("schoolid", schoolid);
		try {
			String httpPost = UNet.httpPost(appContext,
					Urls.SCHOOL_NOTICES_CONTENT, params);
			JSONArray array = new JSONArray(httpPost);
			// Only the last element of the reply array is kept. An empty array or a failure
			// returns the blank SchoolNotice.
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				schoolnotice = Bean.Json2bean(jsonObject, SchoolNotice.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return schoolnotice;
	}

	// 获取评论
	/**
	 * @param appContext
	 * @param page
	 * @param pagesize
	 * @param subscribe_info_id
	 * @return
	 * 得到评论列表
	 */
	public static List<Comment> getComments(AppContext appContext,
			int page, int pagesize, int subscribe_info_id) {
		List<Comment> comments = new ArrayList<Comment>();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("page", page);
			params.put("pagesize", pagesize);
			params.put("msgid", subscribe_info_id);
			String httpPost = UNet.httpPost(appContext, Urls.COMMENT, params);
			JsonParser parser = new JsonParser();
			JsonArray jsonArray = parser.parse(httpPost).getAsJsonArray();
			for (int i = 0; i < jsonArray.size(); i++) {
				JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
				Comment comment = new Gson().fromJson(jsonObject, Comment.class);
				// Each comment's "reply" array becomes its reply list. A comment without "reply"
				// throws, and the comments gathered so far are returned.
				JsonArray replys = jsonObject.get("reply")
						.getAsJsonArray();
				List<Reply> listReply = Bean.Json2ListBean(replys,
						Reply.class);
				comment.setComment_replys(listReply);

				comments.add(comment);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments;
	}

	// 添加评论
	/**
	 * @param appContext
	 * @param text
	 * @param subscribe_info_id
	 * @return
	 * 添加评论
	 */
	public static boolean addComment(AppContext appContext, String text,
			int subscribe_info_id) {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("text", text);
			params.put("msgid", subscribe_info_id);
			String httpPost = UNet.httpPost(appContext, Urls.ADD_COMMENT, params);
			// The reply must be JSON with a code field, and 1 means the comment was stored.
			Bean bean = Bean.Json2bean(httpPost, Bean.class);
			if (bean.getCode() == 1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 今日推荐
	/**
	 * @param appContext
	 * @return
	 */
	public static List<AD> getTodayAD(AppContext appContext) {
		List<AD> ads = new ArrayList<AD>();
		try {
			String httpPost = UNet.httpPost(appContext, Urls.GETTODATAD, null);
			// On failure the empty list is returned.
			ads = Bean.Json2ListBean(httpPost, AD.class);   
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ads;
	}

	// 发送一条消息
	/**
	 * @param appContext 应用上下文
	 * @param channel   
	 * @param title	消息的标题
	 * @param content 消息的内容
	 * @param icon	  消息的头像
	 * @param images  
	 * @param vido	
	 * @return
	 */
	public static boolean SendMessage(AppContext appContext, int channel,
			String title, String content, File icon, List<File> images,
			File vido) {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("channel", channel);
			params.put("title", title);
			params.put("content", content);
			Map<String, File> icons = new HashMap<String, File>();
			// Extra images are attached only when an icon is given. A null image list with an icon
			// throws, and the method returns false.
			if (icon != null) {
				icons.put("img", icon);

				if (images.size() > 0) {
					for (int i = 0; i < images.size(); i++) {
						icons.put("images[" + i + "]", images.get(i));
					}
				}
			}
			// The video is attached as "media" whether or not an icon was given. This overload
			// always sends a file map, possibly empty.
			if (vido != null) {
				icons.put("media", vido);
			}
			String httpPost = UNet.httpPost(appContext, Urls.SENDMESSAGE,
					params, icons);
			Bean bean = Bean.Json2bean(httpPost, Bean.class);
			if (bean.getCode() == 1) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 发送一条消息
	/**
	 * @param appContext
	 * @param channel
	 * @param title
	 * @param content
	 * @param icon
	 * @return
	 */
	public static boolean SendMessage(AppContext appContext, int channel,
			String title, String content, File icon) {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("channel", channel);
			params.put("title", title);
			params.put("content", content);
			Map<String, File> icons = new HashMap<String, File>();
			// Unlike the longer overload, no icon means a null file map rather than an empty one.
			if (icon == null) {
				icons = null;
			} else
				icons.put("img", icon);
			String httpPost = UNet.httpPost(appContext, Urls.SENDMESSAGE,
					params, icons);
			Bean bean = Bean.Json2bean(httpPost, Bean.class);
			if (bean.getCode() == 1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 获取点赞的消息
	/**
	 * @param appContext
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static List<Message> getLikeMessageList(AppContext appContext,
			int page, int pageSize) {
		List<Message> messages = new ArrayList<Message>();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("pagesize", pageSize);
		try {
			String httpPost = UNet.httpPost(appContext,
					Urls.LIKEMESSAGE_LIST, params);
			// On failure the empty list is returned.
			messages = Bean.Json2ListBean(httpPost, Message.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messages;
	}

	// 点赞消息，失败时以相反的类型重新请求一次
	/**
	 * @param appContext 当前应用的上下文
	 * @param type  
	 * @param msgid 点赞的消息id
	 * @return
	 */
	public static boolean LikeMessage(AppContext appContext, int type, int msgid) {
		boolean request = false;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", type);
			params.put("msgid", msgid);
			String httpPost = UNet.httpPost(appContext, Urls.LIKEMESSAGE, params);
			Bean bean = Bean.Json2bean(httpPost, Bean.class);
			// When the first reply's code is not 1, type 0 is retried as 1 and 1 as 0, and the
			// second reply decides the result. Any other type returns false with no retry.
			if (bean.getCode() == 1) {
				return true;
			} else if (type == 0 || type == 1) {
				params.put("type", 1 - type);
				httpPost = UNet.httpPost(appContext, Urls.LIKEMESSAGE, params);
				request = Bean.Json2bean(httpPost, Bean.class).getCode() == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	// 打赏
	/**
	 * @param appContext
	 * @param msgid  要点赞的消息id
	 * @return
	 */
	public static boolean addPraise(AppContext appContext, int msgid) {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("msgid", msgid);
			String httpPost = UNet.httpPost(appContext, Urls.PRAISE, params);
			// Code 1 in the JSON reply means success.
			Bean bean = Bean.Json2bean(httpPost, Bean.class);
			if (bean.getCode() == 1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 回复
	/**
	 * @param appContext
	 * @param commentid
	 * @param text
	 * @param buser
	 * @param busername
	 * @return
	 */
	public static boolean addReply(AppContext appContext, int commentid,
			String text, int buser, String busername) {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("text", text);
			params.put("busername", busername);
			params.put("commentid", commentid);
			params.put("buser", buser);
			String httpPost = UNet.httpPost(appContext, Urls.ADD_REPLY, params);
			// The reply target's id and name are sent alongside the comment id. Code 1 means the
			// reply was stored.
			Bean bean = Bean.Json2bean(httpPost, Bean.class);
			if (bean.getCode() == 1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 检查更新
	/**
	 * @param appContext
	 * @param version
	 * @param type
	 * @param apk
	 * @return
	 */
	public static boolean CheckUpDate(AppContext appContext, int version,
			int type, int apk) {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("version", version);
			params.put("type", type);
			params.put("apk", apk);
			String httpPost = UNet.httpPost(appContext, Urls.UPDATE_URL, params);
			// A bare "true" body is accepted before any JSON parsing. Otherwise the reply must be
			// JSON with code 1.
			if (httpPost != null && httpPost.equals("true")) {
				return true;
			}
			Bean bean = Bean.Json2bean(httpPost, Bean.class);
			if (bean.getCode() == 1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	// 获取应用中心的消息，优先读取缓存
	/**
	 * @param appContext  当前应用的上下文对象
	 * @param msgid	需要查看的消息的id
	 * @return	返回应用中心消息对象
	 */
	public static AppInfo getAppInfo(AppContext appContext,int msgid){
		String key = "appinfo_" + msgid;
		// A cached entry is returned with no freshness check, so once saved, an AppInfo is never
		// fetched again.
		AppInfo tem = (AppInfo)appContext.readObject(key);
		if(tem != null){
			return tem;
		}
		else{
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("msgid",msgid);
			AppInfo info = null;
			try
			{
				// This uses a GET with a parameter map. Only AppException is caught.
				String result = UNet.httpGet(appContext, Urls.GET_APPINFO, params);
				info = AppInfo.Json2bean(result, AppInfo.class);
			}
			catch(AppException e)
			{
				e.printStackTrace();
			}
			
			// Only a successful result is saved, so a failed lookup returns null and is retried on
			// the next call.
			if(info != null)appContext.saveObject(info, key);
			
			return info;
		}
		
	}
}
