/*
 * Lists the comments on one subject and lets a logged-in user post a new one. The subject id and
 * type come from the "info.entry" and "info.type" extras and go into a CommentAdapter, which loads
 * from its first page. Posting requires non-empty trimmed text and a LoginResult cached under
 * "isLogined", and a successful upload reloads the list.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralnevio.shopapp.adapter.CommentAdapter;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.CommentUpload;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.CommentUtils;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.Util;
import com.ralnevio.shopapp.widget.PullRefenceList;
import com.chanceapp.guangjiewang.R;

public class ECDetailCommentActivity extends Activity implements View.OnClickListener {

    private PullRefenceList mCommentListView;
    private int itemId;
    private int type;
    private CommentAdapter mCommentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_detail_comment_activity);
        Intent intent = getIntent();
        // Both extras default to -1 when absent, and the adapter is then asked for the comments of
        // subject -1.
        itemId = intent.getIntExtra("info.entry", -1);
        type = intent.getIntExtra("info.type", -1);
        ((TextView) findViewById(R.id.ec_title)).setText(R.string.comment_browse);
        findViewById(R.id.ec_back).setOnClickListener(this);
        findViewById(R.id.comment_submit).setOnClickListener(this);
        mCommentListView = (PullRefenceList) findViewById(R.id.comment_list);
        mCommentAdapter = new CommentAdapter(this);
        // The list view is attached before the subject and type are set, and loading comes last so
        // the request carries both.
        mCommentAdapter.setListView(mCommentListView);
        mCommentAdapter.setSubjectId(itemId);
        mCommentAdapter.setType(type);
        mCommentAdapter.moveToFristPage();
        mCommentAdapter.loadData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ec_back:
                finish();
                break;
            case R.id.comment_submit:
                String comment = ((TextView) findViewById(R.id.info_comment)).getText().toString().trim();
                // Empty text stops here before the login check, so no login screen opens for a
                // blank post.
                if (Util.isEmpty(comment)) {
                    Util.toast(this, R.string.comment_content_null_msg);
                    break;
                }
                LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
                if (lr == null) {
                    // The typed text stays in the field, because this break skips the clearing
                    // below.
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    break;
                }
                // The listener's onError is empty, so a failed upload leaves the list as it was.
                CommentUtils.getInstance().uploadComment(
                        new CommentUtils.CommentUploadData(itemId, lr.id, lr.userName, comment), type,
                        new SoapAction.ActionListener<CommentUpload>() {
                            @Override
                            public void onSucceed(CommentUpload result) {
                                // Reload from the first page once the comment is stored, so the
                                // list shows it.
                                mCommentAdapter.moveToFristPage();
                                mCommentAdapter.loadData();
                            }

                            @Override
                            public void onError(int resultCode) {
                            }
                        }, this);
                ((TextView) findViewById(R.id.info_comment)).setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

}
