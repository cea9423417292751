/*
 * Holds app-wide constants: the app description text, the Weibo and WeChat login settings, and
 * SCOPE, which lists the Weibo permissions requested at authorisation as one comma-separated
 * string. Interface fields are implicitly public static final.
 */
package cn.rentafen.kuaixiyi.params;

/** 
 * 存放静态常量对象
 */
public interface Constants {
	

	String APP_CONTEXT = "快洗衣ＡＰＰ是提供24小时在线的专业洗衣服务平台，我们平台与各社区实体干洗店联手合作，吸引众多线下知名洗衣连锁店倾情加盟，让用户更多选择更多方便。洁净卫生的质量、细致贴心的服务，快洗衣ＡＰＰ为现代都市快节奏生活用户带来健康便捷的洗衣新模式。" +
			"用户只需打开快洗衣ＡＰＰ即可自由选择洗衣店与优惠价格，一键下单轻松方便，足不出户就能轻松解决衣物清洁、护理的烦恼，纵情享受洁净舒适的人生！";
	
	
	String APP_KEY      = "YOUR_WEIBO_APP_KEY";
	
	String APP_ID = "YOUR_WECHAT_APP_ID";
	
	String REDIRECT_URL = "http://www.sina.com";
	
	/**
	 * 微博授权申请的权限
	 */
	String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
			+"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+"follow_app_official_microblog," + "invitation_write";
}
