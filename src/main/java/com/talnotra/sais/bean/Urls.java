/*
 * Collects every server address the app calls as static strings, built by concatenation from a
 * protocol, the host and a path. Most endpoints are the api script URL plus an act query value,
 * while a second group points to a reg subdomain over HTTPS. The values are computed once, in
 * declaration order, when the class initializes.
 */
package com.talnotra.sais.bean;

public class Urls extends Bean {
	/**
	 * the httpprotocol
	 */
	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";
	/**
	 * the separator in the URL
	 */
	private static final String URL_SPLITTER = "/";

	private static final String URL_UNDERLINE = "_";
	/**
	 * the host name
	 */
	public static final String HOST = "campus.example";

	public static final String HTTPGET = "$_GET['fileid']";
	/**
	 * the api of host name
	 */
	public static final String URL_API_HOST = HTTP + HOST + URL_SPLITTER
			+ URL_SPLITTER + "index_api.php";

	public static final String UPDATE_URL = HTTP + HOST + URL_SPLITTER
			+ URL_SPLITTER + "index_api.php?act=CheckUpDate";

	/**
	 * the base url
	 */
	public static final String BASE_USRL = HTTP + HOST + URL_SPLITTER;

	/**
	 * Not final, unlike the constants above, and every act URL below reads it at class
	 * initialization. Reassigning APPURL later leaves LOGIN and the rest unchanged, and moving a
	 * field that uses it above this line would make that field start with null.
	 */
	public static String APPURL = URL_API_HOST;

	// 登录
	public static String LOGIN = APPURL + "?act=login";

	// 通知公告列表
	public static String ANNOUNCEMENT_LIST = APPURL + "?act=noticelist";
	// 公告内容
	public static String ANNOUNCEMENT_CONTENT = APPURL + "?act=noticeinfo";

	/**
	 * Ends with src= so an image address can be appended directly after it.
	 */
	public static String INTERCEPTIONIMAGEHOST = HTTP + HOST + URL_SPLITTER
			+ URL_SPLITTER + "timthumb.php?src=";
	// 获取个人信息
	public static String GETGRXX = HTTPS + "reg." + HOST + "/2015/"
			+ "api.php?act=grxx";
	// 获取学生详细信息
	public static String GETXSXX = HTTPS + "reg." + HOST + "/2015/"
			+ "api.php?act=xsxx";
	// 报到
	public static String UPDATEREPORT = HTTPS + "reg." + HOST + "/2015/"
			+ "api.php?act=update";
	// 报到人数统计
	public static String REPORTNUM = HTTPS + "reg." + HOST + "/2015/"
			+ "api.php?act=bdtj";
	// 新的学生查询中心
	public static String NEWSTUDENTSEARCH = HTTPS + "reg." + HOST + "/2015/"
			+ "api.php?act=cxxx";
	// 已报到
	public static String YBD = HTTPS + "reg." + HOST + "/2015/"
			+ "api.php?act=ybd";

	// 发件箱列表
	public static String OUTBOX_LIST = APPURL + "?act=mailoutboxlist";
	// 发件箱详情
	public static String OUTBOX_CONTENT = APPURL + "?act=mailoutboxinfo";
	// 邮箱列表
	public static String INBOX_LIST = APPURL + "?act=mailinboxlist";
	// 邮箱详情
	public static String INBOX_CONTENT = APPURL + "?act=mailinboxinfo";
	// 通讯薄列表
	public static String CORRESPONDINGLIST = APPURL + "?act=phonebook";
	// 写邮件
	public static String CREATE_EMAIL = APPURL + "?act=createnewmail";
	// 删除邮箱邮件
	public static String DELETE_INBOXMAIL = APPURL + "?act=delinmail";
	// 删除发件箱邮件
	public static String DELETE_OUTBOXMAIL = APPURL + "?act=deloutmail";

	public static String MESSAGEFILE = APPURL + "?act=getfile";

	public static String WELCOMEINFO = APPURL + "?act=welcome";

	public static String QUERY_STUDENTINFO = APPURL + "?act=studentbasicinfo";
	// 下载文件
	public static String DOWNLOAD = APPURL + "?act=downloadfile&fileid=";

	// 校园公告
	public static String SCHOOL_NOTICES_LIST = APPURL + "?act=schoolnoticelist";
	public static String SCHOOL_NOTICES_CONTENT = APPURL
			+ "?act=schoolnoticeinfo";

	/**
	 * Several act names below differ only by suffix, such as subscribeinfotwo here and
	 * subscribeinfoone in SUBSCRIBE_INFO, so each constant must keep its exact value.
	 */
	public static String SUBSCRIBEMESSAGE = APPURL + "?act=subscribeinfotwo";

	public static String SUBSCRIBE_LIST = APPURL + "?act=subscribelist";

	public static String SUBSCRIBE_GRIDE = APPURL + "?act=subscribetype";

	public static String PUBLIC_SUBSCRIBE_LIST = APPURL
			+ "?act=unchangesubscribelist";

	public static String SUBSCRIBE_INFO = APPURL + "?act=subscribeinfoone";

	public static String SUBSCRIPTION = APPURL + "?act=subscription";

	public static String SUBSCRIBEGROUP = APPURL + "?act=subscribegroup";

	public static String UPLOAD_HEAD_IMG = APPURL + "?act=saveimg";

	public static String SHOW_HEAD_IMG = APPURL + "?act=showimg";
	public static String ALLSUBSCRIBE = APPURL + "?act=allsubscribe";
	public static String GETTODATMSG = APPURL + "?act=getActivity";
	public static String GETTODATAD = APPURL + "?act=getAD";

	/**
	 * Points at the reg host over HTTPS but carries no act query, unlike the reg entries above it.
	 */
	public static String NEWSTUDENTREPORT = HTTPS + "reg." + HOST + "/2014/"
			+ "api.php";

	public static String SUBSCRIBESEARCH = APPURL + "?act=subscribesearch";

	/**
	 * These comment, reply and like endpoints follow the same APPURL plus act pattern. Their act
	 * values are mixed case, such as getComment and Praise, and are used exactly as written.
	 */
	public static String COMMENT = APPURL + "?act=getComment";
	public static String ADD_COMMENT = APPURL + "?act=comment";
	public static String ADD_REPLY = APPURL + "?act=reply";
	public static String LIKEMESSAGE = APPURL + "?act=likeMessage";
	public static String LIKEMESSAGE_LIST = APPURL + "?act=getLikeMessage";
	public static String PRAISE = APPURL + "?act=Praise";
	public static String SENDMESSAGE = APPURL + "?act=sendMessage";
	public static String GET_APPINFO = APPURL + "?act=getAppInfo";
}
