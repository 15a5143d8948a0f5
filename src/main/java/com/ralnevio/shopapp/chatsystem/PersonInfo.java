package com.ralnevio.shopapp.chatsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;

import com.chanceapp.guangjiewang.R;

public class PersonInfo extends Activity implements OnClickListener{

	private Button btn_base_back;
	private Button btn_base_right;
	private EditText et_modifyInfo;
	private String personInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personinfo);
		
		getIntentDatas();
		initViews();
		addListeners();
	}
	private void getIntentDatas() {
		personInfo=getIntent().getStringExtra("personInfo");
	}
	
	private void initViews() {
		btn_base_back=(Button) findViewById(R.id.btn_base_second_chatsystem_title_left);
		btn_base_right=(Button) findViewById(R.id.btn_base_second_chatsystem_title_right);
		btn_base_right.setVisibility(View.VISIBLE);
		et_modifyInfo=(EditText) findViewById(R.id.et_modifyInfo);
		et_modifyInfo.setText(personInfo);
		et_modifyInfo.setSelection(personInfo.length());
	}
	
	private void addListeners() {
		btn_base_back.setOnClickListener(this);
		btn_base_right.setOnClickListener(this);
		et_modifyInfo.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus&&et_modifyInfo.getText()!=null) {
					et_modifyInfo.getText().length();
					
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_base_second_chatsystem_title_left:
			finish();
			break;
		case R.id.btn_base_second_chatsystem_title_right:
			String modifyInfo = et_modifyInfo.getText().toString();
			Intent intent=new Intent();
			intent.putExtra("modified", modifyInfo);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		
	}

	
}
