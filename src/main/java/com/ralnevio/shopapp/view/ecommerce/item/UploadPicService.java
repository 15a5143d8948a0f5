/*
 * Publishes a post in the background. With no pictures it sends the text straight away through
 * sendRequest; otherwise it uploads each picture with UploadPicUtilShare and sends the post once
 * every picture has a successful response. Upload callbacks become Messages on a Handler made in
 * onCreate, which runs on the main thread, so all the upload work and result parsing happen there.
 * At most two uploads start together, and each success starts the next one, tracked by index.
 * rawImages and thbImages gather the two URLs parsed from each response.
 */
package com.ralnevio.shopapp.view.ecommerce.item;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ralnevio.shopapp.chatsystem.utils.UploadPicUtilShare;
import com.ralnevio.shopapp.protobuf.sendRequest;
import com.ralnevio.shopapp.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadPicService extends IntentService implements UploadPicUtilShare.OnUploadProcessListener {
	
    protected static final int TO_UPLOAD_FILE = 11;
    protected static final int UPLOAD_FILE_DONE = 12;
    public static final int TO_SELECT_PHOTO = 13;
    private static final int UPLOAD_INIT_PROCESS = 14;
    private static final int UPLOAD_IN_PROCESS = 15;
    private static String requestURL = "http://www.upload-host.example/uploadify.php";

    /**
     * imageurls has no starting value and is set by each intent; the two result lists are cleared
     * per intent so results from an earlier post are not sent again.
     */
    private List<String> imageurls,rawImages = new ArrayList<String>();
    private String content;
    private List<String> thbImages = new ArrayList<String>();
    
    /**
     * Counts the uploads started; the next upload reads imageurls.get(index).
     */
    private int index;

	private Handler handler;

	private int maxCount = 0;
    
	public UploadPicService() {
		super("uploadPicThread");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                
                case TO_UPLOAD_FILE:
                	toUploadPic();
                    break;
                case UPLOAD_FILE_DONE:
                	if(msg.obj.toString().contains("http://")){
                		synchronized ("upload") {
                			if(index < imageurls.size()){
                				toUploadNextPic();
                				index++;
                			}
						}
                		rawImages.add(msg.obj.toString().substring(0, msg.obj.toString().indexOf("|")).trim());
                		thbImages.add(msg.obj.toString().substring(msg.obj.toString().indexOf("|")+1,msg.obj.toString().length()).trim());
                    	System.out.println("rawImage: " + msg.obj.toString().substring(0, msg.obj.toString().indexOf("|")));
                    	System.out.println("rawImage: " + msg.obj.toString().substring(msg.obj.toString().indexOf("|")+1,msg.obj.toString().length()));
                    	System.out.println("upload: 上传成功!");
                    	// The post is sent only when the number of successful responses equals the
                    	// number of picture paths.
                    	if(rawImages.size() == imageurls.size()){
                    		sendRequest.sendForumBBS(content, rawImages, thbImages);
                    		sendRequest.getForumBBS(0);
                    	}
                	}else{
                    	System.out.println("上传失败,请重新上传!");
                    	Toast.makeText(getApplicationContext(), "上传失败,请重新上传!", Toast.LENGTH_SHORT).show();
                	}
                	String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj+ "\n耗时：" + UploadPicUtilShare.getRequestTime() + "秒";
                    Log.i("info", result);
                    break;
                }
                super.handleMessage(msg);
            }
        };
	}

	/**
	 * Runs on the IntentService worker thread; with pictures it only posts TO_UPLOAD_FILE, so
	 * uploading starts on the handler's thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		content = intent.getStringExtra("content");
		imageurls = intent.getStringArrayListExtra("imageurls");
		rawImages.clear();
		thbImages.clear();
		if(imageurls == null || imageurls.size() == 0){
			sendRequest.sendForumBBS(content, rawImages, thbImages);
			sendRequest.getForumBBS(0);
		}else{
			handler.sendEmptyMessage(TO_UPLOAD_FILE);
		}
	}
	
	//上传多张图片，最多先同时上传两张
	private void toUploadPic() {
		// Resets the counters, then starts uploads for the first paths, stopping after two; with 5
		// paths, paths 0 and 1 start and index ends at 2, and with 1 path index ends at 1.
		final String fileKey = "Filedata";
		UploadPicUtilShare uploadUtil = UploadPicUtilShare.getInstance();
		uploadUtil.setOnUploadProcessListener(this); 
		Map<String, String> params = new HashMap<String, String>();
		params.put("account_id", String.valueOf((Constants.INDUSTRY_ID)));
		params.put("fr", "share_file");
		params.put("check", "nocheck");
		index = 0;
		maxCount = 0;
		for(String url : imageurls){
			index ++;
			uploadUtil.uploadFile(url, fileKey, requestURL, params);
			maxCount++;
			if(maxCount >= 2){
				break;
			}
		}
	}
	
	/**
	 * Uploads the path at the current index with the same key, URL and form fields as the first
	 * batch; the caller increments index afterwards.
	 */
	private void toUploadNextPic() {
		final String fileKey = "Filedata";
		UploadPicUtilShare uploadUtil = UploadPicUtilShare.getInstance();
		uploadUtil.setOnUploadProcessListener(this); 
		Map<String, String> params = new HashMap<String, String>();
		params.put("account_id", String.valueOf((Constants.INDUSTRY_ID)));
		params.put("fr", "share_file");
		params.put("check", "nocheck");
		uploadUtil.uploadFile(imageurls.get(index), fileKey, requestURL, params);
	}

	/**
	 * Passes the response code and body to the handler so the result is dealt with on its thread.
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
	}

	/**
	 * Progress and init messages are posted, but the handler has no case for them beyond the
	 * default handling.
	 */
	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
	}
}
