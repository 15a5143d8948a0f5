/*
 * Sends a comment to the shop server as an "addcomment" SoapAction and reports the reply.
 * uploadComment copies the fields of a CommentUploadData, plus a separate type, into the JSON
 * params, and ProtocolManager submits the action. The reply is parsed into a CommentUpload and its
 * msg is toasted, and then the result or the error code is passed on to the caller's optional
 * listener.
 */
package com.ralnevio.shopapp.utils;

import android.content.Context;
import android.widget.Toast;

import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.CommentUpload;

/**
 * Sends a comment (type 1 goods, 3 news, 4 feedback...) to the shop server ("addcomment") and
 * shows its answer.
 */
public class CommentUtils {
	private static CommentUtils instance;

	/**
	 * Lazily creates the shared instance under the class lock.
	 */
	public static synchronized CommentUtils getInstance() {
		if (instance == null) {
			instance = new CommentUtils();
		}
		return instance;
	}

	/** The listener, when given, hears the reply as well. */
	public void uploadComment(CommentUploadData data, int type,
			final SoapAction.ActionListener<CommentUpload> listener, final Context context) {
		SoapAction<CommentUpload> action = new SoapAction<CommentUpload>(SoapAction.ACTION_TYPE.ACTION_COMMON,
				"addcomment") {
			@Override
			protected CommentUpload parseJson(String json) throws Exception {
				CommentUpload result = new CommentUpload();
				result.parseData(json);
				return result;
			}
		};
		action.addJsonParam("subjectId", data.subjectId);
		action.addJsonParam("userId", data.userId);
		action.addJsonParam("userName", data.userName);
		action.addJsonParam("content", data.content);
		// The type comes from a method argument rather than from CommentUploadData, so one data
		// object can be sent as different comment types.
		action.addJsonParam("type", type);
		action.setActionListener(new SoapAction.ActionListener<CommentUpload>() {
			@Override
			public void onSucceed(CommentUpload result) {
				Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
				// A null listener is allowed, and the toast still shows the server's msg.
				if (listener != null) {
					listener.onSucceed(result);
				}
			}

			@Override
			public void onError(int resultCode) {
				if (listener != null) {
					listener.onError(resultCode);
				}
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	public static class CommentUploadData {
		public int subjectId;
		public int userId;
		public String userName;
		public String content;

		public CommentUploadData(int subjectId, int userId, String userName, String content) {
			this.subjectId = subjectId;
			this.userId = userId;
			this.userName = userName;
			this.content = content;
		}
	}
}
