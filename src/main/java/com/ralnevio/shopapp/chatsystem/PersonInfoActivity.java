/*
 * Shows the logged-in user's profile (name, phone, address, sex, avatar), lets each field be
 * edited and a new avatar be uploaded, then sends the updated profile to the server. initViews
 * reads the login answer from DataCache; if there is none it sends the user to LoginActivity.
 * Otherwise showPersonInfo fills the views from the "personinfo_data" preferences, or seeds them
 * from the login answer. Field edits come back through onActivityResult, and a camera or gallery
 * image sets picPath and goes through the handler to UploadPicUtil, whose callbacks drive the
 * progress bar and replace headImage. Saving sends an UpdataActor message; a
 * "com.updataActor.broadcast" confirmation then writes the fields back to preferences.
 */
package com.ralnevio.shopapp.chatsystem;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.chatsystem.utils.UploadPicUtil;
import com.ralnevio.shopapp.protobuf.ProtoBasis;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.view.ecommerce.ECMainContainerActivity;
import com.ralnevio.shopapp.view.ecommerce.LoginActivity;
import com.chanceapp.guangjiewang.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Description:我 页面
 */
public class PersonInfoActivity extends Fragment implements View.OnClickListener,
		UploadPicUtil.OnUploadProcessListener {

	/**
	 * Values of msg.what for the handler: TO_UPLOAD_FILE starts an upload, and the others carry
	 * the init, progress and done reports that the UploadPicUtil callbacks post.
	 */
	protected static final int TO_UPLOAD_FILE = 11;
	protected static final int UPLOAD_FILE_DONE = 12;
	public static final int TO_SELECT_PHOTO = 13;
	private static final int UPLOAD_INIT_PROCESS = 14;
	private static final int UPLOAD_IN_PROCESS = 15;
	/**
	 * Local file to upload, set by doPhoto for the camera or to sdcardTempFile's path for the
	 * gallery; null means there is no usable image. It is also decoded for the thumbnail once the
	 * upload succeeds.
	 */
	private String picPath = null;
	/**
	 * Upload endpoint handed to UploadPicUtil.uploadFile in toUploadPic.
	 */
	private static String requestURL = "http://www.uploads.example/uploadify.php";// 服务器地址
	// 顶部view
	private RelativeLayout top;
	private Button btn_left;
	private Button btn_middle;
	private File sdcardTempFile;
	// 用户信息修改view
	private RelativeLayout ll_me_icon;
	private ImageView iv_me_icon;
	private RelativeLayout rl_name;
	private RelativeLayout rl_phone;
	private RelativeLayout rl_address;
	private RelativeLayout rl_sex;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_address;
	private TextView tv_sex;
	private Button btn_save;
	private ListView lv_me;
	/**
	 * Avatar URL: loaded by showPersonInfo, replaced by the server's reply after an upload, sent
	 * by saveInfomation and persisted by the receiver.
	 */
	private String headImage = "";
	/**
	 * name, phone and address hold the values last loaded or sent; the save click refreshes them
	 * from the text views so the receiver persists exactly what was sent.
	 */
	private String name;
	private String phone;
	private String address;
	/**
	 * Enum value set only from the login answer or at save time; the displayed text is kept
	 * separately in sexText and tv_sex.
	 */
	private ProtoBasis.eSex sex;
	private int id;
	private boolean fromFriend = false;
	private LoginResult result;
	private FriendEntity friend;
	private ProgressBar pb_picUpload;
	/**
	 * Login answer taken from DataCache; null means the user is not logged in.
	 */
	private ProtoPlayer.AccountAnswer ansJoin;
	private SharedPreferences sp;
	private String sexText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.me_layout, null);

		// Temp file that the gallery picker and cropImage write the chosen image into; request
		// PICTURE_LIB later uploads from this path. The name carries this thread's running time in
		// milliseconds, e.g. tmp_pic_532.jpg.
		sdcardTempFile = new File(
				Environment.getExternalStorageDirectory(),

				"tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");

		// With no login answer initViews assigns no views, so addListener's first call throws; the
		// catch lets the view still be returned while the host activity finishes.
		try {
			initViews(v);
			addListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	@Override
	public void onStart() {
		// One receiver handles both the save confirmation and incoming chat pushes; it is
		// registered here and unregistered in onStop, so it only runs between those calls.
		IntentFilter intentFilter = new IntentFilter("com.updataActor.broadcast");
		intentFilter.addAction("com.push_chat_content.broadcast");
		getActivity().registerReceiver(updateBroadcastReceiver, intentFilter);
		super.onStart();
	}

	@Override
	public void onStop() {
		getActivity().unregisterReceiver(updateBroadcastReceiver);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results change nothing and start no upload.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// Codes 1 to 4 match the editors opened in onClick for name, phone, address and sex; each
		// returns the edited text under "modified". Only the text view changes, and the fields are
		// read from it at save time.
		case 1:
			tv_name.setText(data.getStringExtra("modified").toString());
			break;
		case 2:
			tv_phone.setText(data.getStringExtra("modified").toString());
			break;
		case 3:
			tv_address.setText(data.getStringExtra("modified").toString());
			break;
		case 4:
			tv_sex.setText(data.getStringExtra("modified").toString());
			break;
		// doPhoto turns photoUri (set in takePhoto) into a file path through MediaStore; it leaves
		// picPath null if the lookup fails or the file is not png/jpg.
		case CAMERA:
			doPhoto(requestCode, data);
			if (picPath != null) {
				handler.sendEmptyMessage(TO_UPLOAD_FILE);
			} else {
				Toast.makeText(getActivity(), "上传的文件路径出错",
						Toast.LENGTH_LONG).show();
			}
			break;
		case PICTURE_LIB:
			picPath = sdcardTempFile.getAbsolutePath();
			if (picPath != null) {
				handler.sendEmptyMessage(TO_UPLOAD_FILE);
			} else {
				Toast.makeText(getActivity(), "上传的文件路径出错",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 获取其他界面传过来的参数
	 */
	@SuppressWarnings("unused")
	private void getIntentDatas() {
		// Reads the host activity's "fromFriend" flag and serialized "friend" entity.
		fromFriend = getActivity().getIntent().getBooleanExtra("fromFriend",
				false);
		friend = (FriendEntity) getActivity().getIntent().getSerializableExtra(
				"friend");
	}

	/*
	 * 初始化界面相关view
	 */
	private void initViews(View v) {
		// "protubufJoin" holds the login answer and "isLogined" the LoginResult; only ansJoin
		// decides whether the user counts as logged in.
		ansJoin = (ProtoPlayer.AccountAnswer) DataCache.getInstance().get(
				"protubufJoin");
		result = (LoginResult) DataCache.getInstance().get(
				"isLogined");
		if (ansJoin == null) {
			// No login: show a toast, open LoginActivity and finish the host activity, skipping
			// all view lookups.
			Toast.makeText(getActivity(), "您还未登录，请先登录！", 1000).show();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
		} else {
			// ----------顶部按钮-------------------
			top = (RelativeLayout) v.findViewById(R.id.top);
			btn_left = (Button) v.findViewById(R.id.btn_base_title_left);
			btn_middle = (Button) v.findViewById(R.id.btn_base_title_middle);
			ll_me_icon = (RelativeLayout) v.findViewById(R.id.ll_me_icon);
			iv_me_icon = (ImageView) v.findViewById(R.id.iv_me_icon);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_phone = (TextView) v.findViewById(R.id.tv_phone);
			tv_address = (TextView) v.findViewById(R.id.tv_address);
			tv_sex = (TextView) v.findViewById(R.id.tv_sex);
			btn_save = (Button) v.findViewById(R.id.btn_save);
			btn_middle.setText("我");

			// Runs after the text views and iv_me_icon are found, because it writes into them.
			showPersonInfo();

			// 用户信息修改view
			rl_name = (RelativeLayout) v.findViewById(R.id.rl_name);
			rl_phone = (RelativeLayout) v.findViewById(R.id.rl_phone);
			rl_address = (RelativeLayout) v.findViewById(R.id.rl_address);
			rl_sex = (RelativeLayout) v.findViewById(R.id.rl_sex);
			pb_picUpload = (ProgressBar) v.findViewById(R.id.pb_picUpload);
		}

	}

	// 监听
	private void addListener() {
		btn_left.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		ll_me_icon.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		rl_sex.setOnClickListener(this);

	}

	/**
	 * 页面加载的时候显示出用户信息
	 */
	private void showPersonInfo() {
		sp = getActivity().getSharedPreferences("personinfo_data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

        // Once the "save" flag is set, preferences win over the login answer, so edits confirmed
        // by the broadcast are what later loads show.
        boolean finish = sp.getBoolean("save", false);
        if (finish) {
            headImage = sp.getString("headImage", "");
            name = sp.getString("name", "");
			phone = sp.getString("phone", "");
			address = sp.getString("address", "");
			sexText = sp.getString("sex", "");
        } else {
            headImage = ansJoin.getHeadImage();
            name = ansJoin.getName();
            phone = ansJoin.getPhoneNumber();
            address = ansJoin.getAddress();
            sex = ansJoin.getSex();
            // The enum's string is compared case-insensitively with "male": Male gives "男"; any
            // other value, including a null enum (which becomes "null"), gives "女".
            sexText = (String.valueOf(sex).trim()
                    .equalsIgnoreCase("male") == true) ? "男" : "女";
            editor.putBoolean("save", true);
            editor.putString("headImage", headImage);
            editor.putString("name", name);
            editor.putString("phone", phone);
            editor.putString("address", address);
            editor.putString("sex", sexText);
            editor.commit();
        }
		tv_name.setText(name);
		tv_phone.setText(phone);
		tv_address.setText(address);
		tv_sex.setText(sexText);
		// Puts the avatar URL in the application-wide MINE_ICON field and hands it with iv_me_icon
		// to ImageLoader.
		WiseSiteApplication.getContext().MINE_ICON = headImage;
		ImageLoader.getInstance().DisplayImage(
				new ImageLoader.Imager(headImage, iv_me_icon));

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Title, save and row views are registered in addListener; btn_camera, btn_picture and
		// btn_cancel belong to the SelectPicPopupWindow built with this fragment as listener.
		switch (v.getId()) {
		case R.id.btn_base_title_left:
			getActivity().finish();
			break;
		// popupWindow is created in the ll_me_icon case, which shows the popup holding these three
		// buttons.
		case R.id.btn_camera:
			takePhoto();
			popupWindow.dismiss();
			break;
		case R.id.btn_picture:
			Intent pictureIntent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// 从相册选图并裁剪，结果写入临时文件
			pictureIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// The picker crops to a 1:1, 200x200 image and writes it to sdcardTempFile, which case
			// PICTURE_LIB then uploads.
			pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(sdcardTempFile));
			
			pictureIntent.putExtra("crop", "true");

			// aspectX aspectY 是宽高的比例

			pictureIntent.putExtra("aspectX", 1);

			pictureIntent.putExtra("aspectY", 1);

			// outputX,outputY 是剪裁图片的宽高

			pictureIntent.putExtra("outputX", 200);

			pictureIntent.putExtra("outputY", 200);
			// The cropped image is handled in the PICTURE_LIB case of onActivityResult.
			startActivityForResult(pictureIntent, PICTURE_LIB);
			popupWindow.dismiss();
			break;
		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;
		case R.id.ll_me_icon:
			// A new popup is built on every tap and anchored bottom-center over the host
			// activity's me_layout view.
			popupWindow = new SelectPicPopupWindow(getActivity(), this);
			// 显示窗口
			popupWindow.showAtLocation(
					getActivity().findViewById(R.id.me_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			break;
		case R.id.rl_name:

			// Each row opens PersonInfo with the current text under "personInfo"; its request code
			// (1 to 4) picks the text view the result updates.
			Intent intentName = new Intent(getActivity(), PersonInfo.class);
			intentName
					.putExtra("personInfo", tv_name.getText().toString());
			startActivityForResult(intentName, 1);
			break;
		case R.id.rl_phone:
			Intent intentPhone = new Intent(getActivity(), PersonInfo.class);
			intentPhone.putExtra("personInfo", tv_phone.getText().toString());
			startActivityForResult(intentPhone, 2);
			break;
		case R.id.rl_address:
			Intent intentAddress = new Intent(getActivity(), PersonInfo.class);
			intentAddress.putExtra("personInfo", tv_address.getText()
					.toString());
			startActivityForResult(intentAddress, 3);
			break;
		case R.id.rl_sex:
			Intent intentSex = new Intent(getActivity(), PersonInfo.class);
			intentSex.putExtra("personInfo", tv_sex.getText()
					.toString());
			startActivityForResult(intentSex, 4);
			break;
		case R.id.btn_save:
			// Values come from the text views, so edits returned by the editors are included; "男"
			// maps to Male and any other text, such as "女", to Female.
			name = tv_name.getText().toString();
			phone = tv_phone.getText().toString();
			address = tv_address.getText().toString();
			sex = tv_sex.getText().toString().trim().equals("男") ? ProtoBasis.eSex.Male : ProtoBasis.eSex.Female;
			id = ansJoin.getUserId();
			saveInfomation();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存个人信息
	 */
	private void saveInfomation() {
		// The Instruction carries command Updata_ACTOR, the user id and the industry id; the Actor
		// carries the profile fields plus headImage, which is either the loaded URL or a newly
		// uploaded one. The command number, 0L and the serialized request go out on the chat
		// thread; success is reported later by the "com.updataActor.broadcast" broadcast.
		ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder()
				.setCmd(ProtoBasis.eCommand.Updata_ACTOR).setId(id)
				.setIndustryId(Constants.INDUSTRY_ID);
		ProtoPlayer.Actor.Builder actor = ProtoPlayer.Actor.newBuilder().setId(id).setName(name)
				.setAddress(address).setPhoneNumber(phone).setSex(sex)
				.setHeadImage(headImage);
		ProtoPlayer.UpdataActor.Builder req = ProtoPlayer.UpdataActor.newBuilder().setCmd(instruction)
				.setActor(actor);
		ECMainContainerActivity.getcThread().sendMessage(
				instruction.getCmd().getNumber(), 0L,
				req.build().toByteArray());
	}

	// handler处理照片上传
	private Handler handler = new Handler() {
		// The upload callbacks only post messages; every view change for an upload happens here.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadPic();
				break;
			case UPLOAD_INIT_PROCESS:
				// The total reported by initUpload becomes the bar's maximum, so later progress
				// values share its units.
				pb_picUpload.setVisibility(View.VISIBLE);
				pb_picUpload.setMax(msg.arg1);
				break;
			case UPLOAD_IN_PROCESS:
				pb_picUpload.setProgress(msg.arg1);
				break;
			case UPLOAD_FILE_DONE:
				if (msg.obj.toString().contains("http://")) {
					pb_picUpload.setVisibility(View.GONE);
					Bitmap bm = UploadPicUtil.getSmallBitmap(picPath);
					iv_me_icon.setImageBitmap(bm);
					// The new URL lives only in memory until the user presses save, hence the
					// toast asking them to save.
					headImage = msg.obj.toString();
					Toast.makeText(getActivity(), "上传成功,请保存!", Toast.LENGTH_SHORT)
							.show();
				} else {// msg.arg1 = responseCode; msg.obj = message;
					pb_picUpload.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "上传失败,请重新上传!",
							Toast.LENGTH_SHORT).show();
				}
				// Logs the response code, the reply and the elapsed seconds from
				// UploadPicUtil.getRequestTime.
				String result = "响应码：" + msg.arg1 + "\n" + "响应信息：" + msg.obj
						+ "\n" + "耗时：" + UploadPicUtil.getRequestTime()
						+ "秒";
				Log.i("info", result);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	SelectPicPopupWindow popupWindow;
	/**
	 * Request codes 100 and 101 keep image results apart from the field editors' codes 1 to 4 in
	 * onActivityResult.
	 */
	private static final int CAMERA = 100;
	private static final int PICTURE_LIB = 101;
	/**
	 * MediaStore row that takePhoto creates for the camera to write into; doPhoto queries it for
	 * the file path.
	 */
	private Uri photoUri;

	/**
	 * 个人信息保存成功后写入本地缓存
	 */
	public BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Save confirmed: persists the fields set at the save click plus headImage; sex is
			// stored as display text, which showPersonInfo reads back into sexText.
			if (intent.getAction().equals("com.updataActor.broadcast")) {

				Toast.makeText(context, "保存成功！", Toast.LENGTH_SHORT).show();

				SharedPreferences sharedPreference = getActivity()
						.getSharedPreferences("personinfo_data",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreference.edit();
				editor.putBoolean("save", true);
				editor.putString("headImage", headImage);
				editor.putString("name", name);
				editor.putString("address", address);
				editor.putString("phone", phone);
				editor.putString("sex", tv_sex.getText().toString().trim());
				editor.commit();

			} else { // 接收到push消息，修改会话页面显示状态
				// Any other action (a chat push) is passed on as "com.chat_changeread.broadcast".
				Intent readCountintent = new Intent("com.chat_changeread.broadcast");
				getActivity().sendBroadcast(readCountintent);
			}
		}
	};

	/*
	 * 提交图片至服务器
	 */
	private void toUploadPic() {
		// The listener is set before uploadFile so that the init, progress and done callbacks
		// reach this fragment; "Filedata" is the key the file is sent under, next to the listed
		// parameters.
		String fileKey = "Filedata";
		UploadPicUtil uploadUtil = UploadPicUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
		Map<String, String> params = new HashMap<String, String>();
		params.put("account_id", String.valueOf(Constants.INDUSTRY_ID));
		params.put("fr", "chat_icon");
		params.put("check", "nocheck");
		uploadUtil.uploadFile(picPath, fileKey, requestURL, params);
	}

	// 实现uploadUtil中的onUploadDone方法 利用handler更新UI
	@Override
	public void onUploadDone(int responseCode, String message) {
		// Packs the response code and reply text into an UPLOAD_FILE_DONE message, which the
		// handler reads back as arg1 and obj.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	// 上传中回调函数
	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	// 上传初始回调函数
	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	private void takePhoto() {
		// Only with external storage mounted: an empty MediaStore row is inserted to obtain a Uri
		// for the camera to write to.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			/**
			 * 
			 * 下面这句指定调用相机拍照后的照片存储的路径
			 * 
			 */

			ContentValues values = new ContentValues();

			photoUri = getActivity().getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

			startActivityForResult(intent, CAMERA);

		} else {

			Toast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();

		}

	}

	private void doPhoto(int requestCode, Intent data)

	{

		// For the gallery code the Uri comes from the result intent; for any other code the
		// photoUri saved by takePhoto is used.
		if (requestCode == PICTURE_LIB)

		// 从相册取图片，有些手机有异常情况，请注意

		{

			if (data == null) {

				Toast.makeText(getActivity(), "选择图片文件出错", Toast.LENGTH_LONG)
						.show();

				return;

			}

			photoUri = data.getData();

			if (photoUri == null) {

				Toast.makeText(getActivity(), "选择图片文件出错", Toast.LENGTH_LONG)
						.show();

				return;

			}

		}

		// Asks only for the DATA column, the file path, and reads it from the first row.
		String[] projection = {MediaStore.Images.Media.DATA};

		Cursor cursor = getActivity().managedQuery(photoUri, projection, null,
				null, null);
		picPath = null;

		if (cursor != null) {

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			cursor.moveToFirst();

			picPath = cursor.getString(column_index);

			// Below API 14 the cursor is closed here; otherwise it is left to the activity that
			// manages it.
			if (Build.VERSION.SDK_INT < 14) {

				cursor.close();

			}

		}

		Log.i("info", "imagePath = " + picPath);

		// A missing path or one with another extension triggers a toast and leaves picPath null, so
		// the caller uploads nothing.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {

		} else {

			Toast.makeText(getActivity(), "选择图片文件不正确", Toast.LENGTH_LONG)
					.show();
			picPath = null;

		}

	}

	/**
	 * Starts the system crop activity on uri for a square 300x300 JPEG written to sdcardTempFile;
	 * "return-data" false means the result intent carries no bitmap, so the image is read from the
	 * file. The result comes back under requestCode.
	 */
	public void cropImage(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是裁剪框宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪后生成图片大小
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("output", Uri.fromFile(sdcardTempFile));

		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);

		startActivityForResult(intent, requestCode);

	}

}
