package com.ralnevio.shopapp.chatsystem;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.chanceapp.guangjiewang.R;

/**
 * The bottom menu for a new head picture: take a photo, pick one from the album, or cancel. The
 * three buttons report to the given listener. It holds its PopupWindow rather than being one, so
 * showAtLocation has the one View form.
 */
public class SelectPicPopupWindow {

	private final PopupWindow mWindow;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		View view = LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null);
		view.findViewById(R.id.btn_camera).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_picture).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
		mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
