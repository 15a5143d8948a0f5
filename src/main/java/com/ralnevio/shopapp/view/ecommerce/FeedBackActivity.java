/*
 * Feedback screen with a text box, a live count of remaining characters, and a send button that
 * uploads the text as a comment for the logged-in user. The counter starts at MAXLENGTH and
 * onTextChanged rewrites it on every edit. Sending checks for empty text, then for a cached login,
 * and either opens the login screen or uploads the text and clears the box.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.CommentUtils;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.Util;
import com.chanceapp.guangjiewang.R;

public class FeedBackActivity extends Activity implements View.OnClickListener,
                TextWatcher {

        /**
         * 文本框最多可输入的字符
         */
        private static final int MAXLENGTH = 140;
        private EditText mEditText;
        private TextView mTextView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                setContentView(R.layout.ec_more_feedback);
                ((TextView) findViewById(R.id.ec_title))
                                .setText(R.string.feedback);
                findViewById(R.id.ec_back).setOnClickListener(this);
                findViewById(R.id.title_send).setOnClickListener(this);
                mEditText = (EditText) findViewById(R.id.content);
                mEditText.addTextChangedListener(this);
                mTextView = (TextView) findViewById(R.id.length);
                // The counter starts at the full allowance because the box starts empty.
                mTextView.setText(MAXLENGTH + "");
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.ec_back:
                        finish();
                        break;
                case R.id.title_send:
                        // Text that is only whitespace counts as empty here, so the prompt is
                        // shown and nothing is sent.
                        String content = mEditText.getText().toString().trim();
                        if (Util.isEmpty(content)) {
                                Util.toast(FeedBackActivity.this, R.string.comment_content_null_msg);
                                return;
                        }

                        LoginResult result = (LoginResult) DataCache
                                        .getInstance().get("isLogined");
                        // Without a cached login the login screen opens and the typed text stays
                        // in the box, so it can be sent after logging in.
                        if (result == null) {
                                Intent intent = new Intent(FeedBackActivity.this,
                                                LoginActivity.class);
                                startActivity(intent);
                        } else {
                                // Text that passed the trimmed check above always passes this one;
                                // the upload sends the untrimmed text, spaces included.
                                if (Util.isEmpty(mEditText.getText().toString())) {
                                        Util.toast(FeedBackActivity.this,
                                                        R.string.content_is_null);
                                } else {
                                        // Feedback goes through the same comment uploader as item
                                        // comments, with id 0 and type 4.
                                        CommentUtils.CommentUploadData data = new CommentUtils.CommentUploadData(
                                                        0,
                                                        result.id,
                                                        result.userName,
                                                        mEditText.getText()
                                                                        .toString());
                                        CommentUtils.getInstance().uploadComment(
                                                        data, 4, null, this);
                                        mEditText.setText("");
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                        }
                        break;
                }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                // Remaining count is MAXLENGTH minus the current length; for example, 25
                // characters give 115.
                mTextView.setText((MAXLENGTH - s.length()) + "");
        }
}
