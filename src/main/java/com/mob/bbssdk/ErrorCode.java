/*
 * Integer status codes. The 9000x values are produced by the SDK itself for local failures, while
 * the rest, per their comments, describe replies from the forum server.
 */
package com.mob.bbssdk;

/**
 * Holds constants only. ApiRequester writes SDK_API_SUCCESS as the status of the JSON it builds
 * for uploads, so upload results and server replies reach parseResponse in the same shape.
 */
public class ErrorCode {

	// SDK 错误码
	public static final int SDK_API_TIMEOUT = 90000;
	/**
	 * ApiRequester reports this for every failure that is not a SocketTimeoutException, including
	 * an exception thrown by a success callback.
	 */
	public static final int SDK_API_ERROR = 90001;

	// 服务器返回码

	// 请求成功
	public static final int SDK_API_SUCCESS = 200;

	//用户登录过期，需要重新登录
	public static final int SDK_API_USER_EXPIRED = 111;

	public static final int SDK_API_ERROR_QUERY_NO_RESPONSE = 201;
	// 构建请求参数失败
	public static final int SDK_API_ERROR_PARSE_REQUEST = 302;

	// 未设置appkey
	public static final int SDK_API_ERROR_APPKEY_NOT_SET = 303;
	// 参数缺失
	public static final int SDK_API_ERROR_LACK_PARAM = 304;
	// 用户name和email为空
	public static final int SDK_API_ERROR_USER_AND_EMIAL_EMPTY = 305;
	// 未完成初始化
	public static final int SDK_API_ERROR_FORUM_INIT_INCOMPLETE = 306;

	// 参数错误
	public static final int SDK_API_ERROR_PARAM = 403;

	// 后端 服务器报错
	public static final int SDK_API_ERROR_FORUM_ERROR_TIPS = 405;

	// 服务器异常
	public static final int SDK_API_ERROR_FORUM_SERVICE = 406;

	// 请求成功但解析应答失败
	public static final int SDK_API_ERROR_PARSE_JSON = 408;

	public static final int SDK_API_ERROR_FORUM_SERVICE_NO_REPONSE = 499;
	// 后端 Server 直接返回抛异常， 服务器内部错误
	public static final int SDK_API_ERROR_SERVER_INNER = 500;

	// 用户名密码错误或者用户状态不对
	public static final int SDK_API_ERROR_USERNAME_PWD_OR_ERROR_STATUS = 601;

	// 无注册权限
	public static final int SDK_API_ERROR_CANNOT_REGISTER = 602;

	// 用户名或邮箱或密码无效或已存在
	public static final int SDK_API_ERROR_USERNAME_PWD_INVALID_OR_EXIST = 603;

	// 用户名或邮箱已被占用
	public static final int SDK_API_ERROR_USERNAME_EMAIL_TAKEN = 604;
	// 需要安全认证
	public static final int SDK_API_ERROR_NEED_SAFETY_VERIFICATION = 605;

	// 用户未激活，请先激活
	public static final int SDK_API_ERROR_USER_NOT_ACTIVATED = 606;
	// 发送激活邮件失败，请联系管理员
	public static final int SDK_API_ERROR_SEND_ACTIVATE_MAIL_FAILED = 607;
	// 需要审核
	public static final int SDK_API_ERROR_NEED_MANUAL_REVIEW = 608;
	// 不允许在该版块发帖，或不允许修改帖子
	public static final int SDK_API_ERROR_SEND_THREAD_NOT_ALLOWED = 609;
	// 不允许在该版块回帖，或不允许回复帖子
	public static final int SDK_API_ERROR_SEND_POST_NOT_ALLOWED = 610;
	// 用户资料更新失败
	public static final int SDK_API_ERROR_COMMIT_USER_INFO_FAILED = 611;
	// 无版块的读取权限
	public static final int SDK_API_ERROR_NO_READ_PERMISSION = 612;

	// 服务器异常
	public static final int SDK_API_ERROR_SERVER_EXCEPTION = 800;

	// 插件异常
	public static final int SDK_API_ERROR_PLUGIN_EXCEPTION = 801;

	// 上传图片失败
	public static final int SDK_API_ERROR_UPLOAD_IMG_FAILED = 80001;

}
