package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import org.json.JSONObject;

/**
 * chklogin and register: {flag, info, msg}; on success (flag 1, info "500") msg holds the member
 * (id, userName, nickname, levelName, portraitImageUrl), otherwise the reason.
 */
public class LoginResult extends SoapResult {
	private static final long serialVersionUID = 1L;
	public int id;
	public int flag;
	public String info;
	public String msg;
	public String userName;
	public String nickname;
	public String levelNmae;
	public String portraitImageUrl;

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		flag = obj.getInt("flag");
		info = obj.optString("info");
		JSONObject user = obj.optJSONObject("msg");
		if (user == null) {
			msg = obj.optString("msg");
			return;
		}
		id = user.getInt("id");
		userName = user.optString("userName");
		nickname = user.optString("nickname");
		levelNmae = user.optString("levelName");
		portraitImageUrl = user.optString("portraitImageUrl");
	}
}
