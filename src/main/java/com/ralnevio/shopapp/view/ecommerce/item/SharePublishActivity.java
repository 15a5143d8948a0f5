/*
 * Lets the user write a post from text plus pictures chosen in SelectImageActivity, then hands the
 * trimmed text and picture paths to UploadPicService and shows a progress dialog. The end of
 * publishing arrives as a "com.sendforums.broadcast" broadcast, which this activity listens for
 * from onCreate until onDestroy. On that broadcast it shows a success toast, submits a "share"
 * action to claim credits, finishes itself and dismisses the dialog. imageurls is the state the
 * steps share: the picker result replaces it, and publishing reads it.
 */
package com.ralnevio.shopapp.view.ecommerce.item;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.adapter.ShareImageAdapter;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;
import com.ralnevio.shopapp.protocol.action.ShareAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.protocol.result.ShareResult;
import com.ralnevio.shopapp.shareImage.SelectImageActivity;
import com.ralnevio.shopapp.utils.DataCache;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.List;

public class SharePublishActivity extends Activity implements View.OnClickListener{
	private ImageButton btn_back;
	private Button btn_publish_submit;
	private TextView tv_title;
	
	private EditText et_content;
	private RelativeLayout rl_add_pic;
	private ImageView img_add_pic;
	private GridView share_images;
	
	/**
	 * Starts empty and is replaced as a whole by each picker result; the publish check treats null
	 * or empty as no pictures.
	 */
	private List<String> imageurls = new ArrayList<String>();
	private static final int CAMERA = 100;
	private Uri photoUri;
	private String picPath = null;
	private static final int PICTURE_LIB = 101;
	
	private ProgressDialog mProgressDialog;
	private ProtoPlayer.AccountAnswer ansJoin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_publish_layout);
		
		// The receiver is registered before the views are built and unregistered only in
		// onDestroy, so the success broadcast is caught at any point while the activity exists.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sendforums.broadcast");
		registerReceiver(receiver, filter);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private void initViews() {
		ansJoin= (ProtoPlayer.AccountAnswer)DataCache.getInstance().get("protubufJoin");
		
		rl_add_pic = (RelativeLayout) findViewById(R.id.rl_add_pic);
		share_images = (GridView) findViewById(R.id.share_images);
		et_content = (EditText)findViewById(R.id.et_publish_text);
		
		tv_title = (TextView) findViewById(R.id.ec_title);
		tv_title.setText("写说说");
		btn_back=(ImageButton)findViewById(R.id.ec_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden using the focused view's window token before finishing,
				// so the keyboard does not stay open over the previous screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
		// The title bar's right button is made visible and relabelled so it works as the publish
		// button; both it and the add-picture area go to this class's onClick.
		btn_publish_submit = (Button) findViewById(R.id.ec_title_right);
		btn_publish_submit.setVisibility(View.VISIBLE);
		btn_publish_submit.setText("发表");
		btn_publish_submit.setOnClickListener(this);
		rl_add_pic.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, so a cancelled picker leaves the earlier selection
		// in place; a CAMERA result is ignored here.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case CAMERA:
				break;
			case PICTURE_LIB:
				//返回的图片的路径列表
				imageurls = data.getStringArrayListExtra("imageurls");
				if(imageurls != null && imageurls.size() != 0){
					TextView tv_hint = (TextView) findViewById(R.id.tv_add_pic);
					tv_hint.setText("继续添加...");
					share_images .setVisibility(View.VISIBLE);
					ShareImageAdapter adapter = new ShareImageAdapter(this,true);
					adapter.setItems(imageurls);
					share_images.setAdapter(adapter);
				}
				break;
			}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_title_right://发表
			String content = et_content.getText().toString().trim();
			// Publishing is refused only when the trimmed text is empty and there are no pictures;
			// text alone or pictures alone is enough.
			if((content.length() == 0 || content == null) && (imageurls == null || imageurls.size() == 0)){
				Toast.makeText(this, "请输入内容或添加图片", Toast.LENGTH_SHORT).show();
			}else{
				//启动一个服务进行分享发表
				Intent serviceIntent = new Intent(this, UploadPicService.class);
				Log.i("info", "content:" +content);
				serviceIntent.putExtra("content", content);
				// The cast holds because imageurls is always an ArrayList, both at first and as
				// returned by getStringArrayListExtra.
				serviceIntent.putExtra("imageurls", (ArrayList<String>)imageurls);
				startService(serviceIntent);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				showProgress();
			}
			break;
		case R.id.rl_add_pic://添加图片
			Intent intent = new Intent(this, SelectImageActivity.class);
			startActivityForResult(intent, PICTURE_LIB);
			break;
		}
	}
	
	/**
	 * One dialog is created and then reused. It is dismissed by the broadcast receiver or, failing
	 * that, by this timer after 16000 ms (16 s); any exception from dismiss, such as after the
	 * activity has gone, is swallowed.
	 */
	private void showProgress(){
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, "正在发表，请稍候...");
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 16000);
	}
	
	/**
	 * Runs only when external storage is mounted: it inserts an empty MediaStore image row so the
	 * camera writes into that URI, which is kept in photoUri for doPhoto.
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断内存卡
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, CAMERA);// 用户点击了从照相机获取
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * For a PICTURE_LIB result the URI comes from the intent; otherwise photoUri set by takePhoto
	 * is used. The DATA column gives the file path, which is accepted only if it ends in .png,
	 * .PNG, .jpg or .JPG, so for example "a.jpeg" gets the error toast.
	 */
	private void doPhoto(int requestCode, Intent data) {
		if (requestCode == PICTURE_LIB) // 从相册取图片
		{
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(photoUri, projection, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex);
			// A managedQuery cursor is closed by hand only below API level 14; on later levels it
			// is left to the activity.
			if (Build.VERSION.SDK_INT < 14)
				cursor.close();
		}
		Log.i("info", "imagePath = " + picPath);
		if (picPath != null && (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) 
		{
			
		} else {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The credits request is submitted before finish, and its listener still shows toasts
			// through this activity's context.
			if ("com.sendforums.broadcast".equals(action)) {
				Toast.makeText(SharePublishActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				getShareCredits();
				finish();
				mProgressDialog.dismiss();
			}
		}
	};
	
	/**
	 * Reads the logged-in user from DataCache key "isLogined" and submits a share action with that
	 * user's id and type "0". On flag 1 it shows the credits gained, but only when addCredicts is
	 * non-empty; any other flag shows the server's msg. Errors are ignored.
	 */
	private void getShareCredits(){
	    LoginResult loginResult = (LoginResult)DataCache.getInstance().get("isLogined");
	    ShareAction action = new ShareAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "share");
	    action.setUserId(String.valueOf(loginResult.id));
	    action.setType("0");
	    action.setActionListener(new SoapAction.ActionListener<ShareResult>() {
			@Override
			public void onSucceed(ShareResult result) {
				if(result.flag == 1){
					if(result.addCredicts != null && result.addCredicts.length() != 0){
						Toast.makeText(SharePublishActivity.this, "领取了"+result.addCredicts+getResources().getString(R.string.credits), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(SharePublishActivity.this, result.msg, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			@Override
			public void onError(int resultCode) {
			}
		});
	    ProtocolManager.getProtocolManager().submitAction(action);
	}
	
}
